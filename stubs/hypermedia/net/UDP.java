// Stand-in for the hypermedia.net UDP library, which no registry serves: a small working
// replacement written from the sketch's calls alone, with only the members that it calls.
package hypermedia.net;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

public class UDP {
  final Object owner;
  final InetAddress address;
  final MulticastSocket socket;
  boolean joined;
  boolean logging;
  Thread listener;

  // A multicast group: bind the port and join the group. A local address: bind to that
  // address and port, and send multicast out of that address's interface.
  public UDP(Object owner, int port, String ip) {
    this.owner = owner;
    try {
      address = InetAddress.getByName(ip);
      socket = new MulticastSocket(null);
      socket.setReuseAddress(true);
      if (address.isMulticastAddress()) {
        socket.bind(new InetSocketAddress(port));
        socket.joinGroup(address);
        joined = true;
      } else {
        socket.bind(new InetSocketAddress(address, port));
        socket.setInterface(address);
      }
    } catch (IOException e) {
      throw new RuntimeException("UDP: cannot open " + ip + ":" + port, e);
    }
  }

  public void log(boolean on) {
    logging = on;
  }

  // Hands each datagram to the owner's public receive(byte[] data, String ip, int port).
  public void listen(boolean on) {
    if (!on) {
      if (listener != null) listener.interrupt();
      listener = null;
      return;
    }
    if (listener != null) return;
    final Method receive;
    try {
      receive = owner.getClass().getMethod("receive", byte[].class, String.class, int.class);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException("UDP: the owner has no receive(byte[], String, int)", e);
    }
    listener = new Thread(() -> {
      byte[] buffer = new byte[65535];
      while (!Thread.currentThread().isInterrupted()) {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          socket.receive(packet);
          byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
          String ip = packet.getAddress().getHostAddress();
          if (logging) System.out.println("UDP: received " + data.length + " bytes from " + ip + ":" + packet.getPort());
          receive.invoke(owner, data, ip, packet.getPort());
        } catch (Exception e) {
          if (socket.isClosed()) return;
          e.printStackTrace();
        }
      }
    }, "UDP listener");
    listener.setDaemon(true);
    listener.start();
  }

  public boolean isJoined() {
    return joined;
  }

  public boolean isMulticast() {
    return address.isMulticastAddress();
  }

  // Sends the bytes as they are, in one datagram.
  public boolean send(byte[] data, String ip, int port) {
    try {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
      if (logging) System.out.println("UDP: sent " + data.length + " bytes to " + ip + ":" + port);
      return true;
    } catch (IOException e) {
      System.err.println("UDP: cannot send to " + ip + ":" + port + ": " + e);
      return false;
    }
  }
}
