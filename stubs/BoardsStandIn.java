// Stand-in for the thermostat and light boards, Ethernet devices that no machine here has:
// it joins 224.0.0.1 on ports 51000 (lights) and 51001 (thermostat) and prints each packet
// decoded; for each line "ADC STATE" on standard input it sends a reading to 224.0.0.1:51002.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class BoardsStandIn {

  public static void main(String[] args) throws IOException {
    InetAddress group = InetAddress.getByName("224.0.0.1");
    listen(group, 51000);
    listen(group, 51001);
    MulticastSocket sender = new MulticastSocket();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      try {
        String[] words = line.trim().split("\\s+");
        int adc = Integer.parseInt(words[0]), state = Integer.parseInt(words[1]);
        byte[] reading = {0x03, (byte) adc, (byte) (adc >> 8), (byte) state};
        sender.send(new DatagramPacket(reading, reading.length, group, 51002));
        System.out.println("sent reading: ADC " + adc + ", state " + state);
      } catch (RuntimeException e) {
        System.out.println("type: ADC STATE");
      }
    }
  }

  static void listen(InetAddress group, int port) throws IOException {
    MulticastSocket socket = new MulticastSocket(port);
    socket.joinGroup(group);
    new Thread(() -> {
      byte[] buffer = new byte[1500];
      while (true) {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          socket.receive(packet);
        } catch (IOException e) {
          return;
        }
        byte[] b = packet.getData();
        if (port == 51000 && packet.getLength() == 7)
          System.out.println("light " + b[4] + ": dimmer " + word(b, 2));
        else if (port == 51001 && packet.getLength() == 11)
          System.out.println("thermostat: set point " + word(b, 3) + ", low limit " + word(b, 5) + ", high limit " + word(b, 7));
        else
          System.out.println("port " + port + ": " + packet.getLength() + " bytes not understood");
      }
    }).start();
  }

  static int word(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
  }
}
