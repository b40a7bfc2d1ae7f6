import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import processing.core.PApplet;

// The sketch, started once for all tests the way its main starts it, with MULTICAST_IP pointed
// at this machine and twitter4j at a Twitter stand-in of its own.
public class Sketch extends HomeAutomation_GUI {
  static Sketch running;
  static TwitterStandIn twitter;

  {
    MULTICAST_IP = "127.0.0.1";
    running = this;
  }

  static synchronized Sketch launch() throws Exception {
    if (twitter == null) {
      twitter = new TwitterStandIn(0);
      System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.server.getAddress().getPort() + "/1.1/");
      PApplet.main(new String[] {"Sketch"});
      while (running == null || running.frameCount < 3) Thread.sleep(50);
    }
    return running;
  }

  // Holds the mouse pressed at (x, y) for a while, as a user's drag would, then lets go.
  void press(int x, int y) throws InterruptedException {
    mouseX = x;
    mouseY = y;
    mousePressed = true;
    Thread.sleep(300);
    mousePressed = false;
    mouseX = 0;
    mouseY = 0;
  }

  static DatagramSocket listen(int port) throws Exception {
    DatagramSocket socket = new DatagramSocket(null);
    socket.setReuseAddress(true);
    socket.bind(new InetSocketAddress("127.0.0.1", port));
    return socket;
  }

  // The next datagram within the time, or null.
  static byte[] next(DatagramSocket socket, int millis) throws Exception {
    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
    socket.setSoTimeout(millis);
    try {
      socket.receive(packet);
    } catch (SocketTimeoutException e) {
      return null;
    }
    return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
  }

  static void sendReading(int... bytes) throws Exception {
    byte[] data = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 51002));
    }
    Thread.sleep(300);
  }
}
