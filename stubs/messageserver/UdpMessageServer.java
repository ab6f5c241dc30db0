// Stand-in for the hotel's UDP message server, which can't be had here: a small working server for
// loopback runs. Start: java stubs/messageserver/UdpMessageServer.java PING_PORT REPLY_PORT MESSAGES_FILE
// It prints each ping (the client's uuid and the sender's address), answers it with the next line
// of MESSAGES_FILE (one JSON message a line) while lines last, and prints each acknowledgement
// (a MessageId) that reaches REPLY_PORT. It runs until it is stopped.
package messageserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

public class UdpMessageServer {

    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket pings = new DatagramSocket(Integer.parseInt(args[0]), loopback);
        DatagramSocket replies = new DatagramSocket(Integer.parseInt(args[1]), loopback);
        Iterator<String> messages = Files.readAllLines(Paths.get(args[2])).stream()
                .filter(line -> !line.isBlank()).iterator();
        System.out.println("listening on " + loopback.getHostAddress() + ": pings " + args[0] + ", replies " + args[1]);

        Thread acknowledgements = new Thread(() -> {
            while (true) {
                System.out.println("ack " + receive(replies).text);
            }
        });
        acknowledgements.setDaemon(true);
        acknowledgements.start();

        while (true) {
            Received ping = receive(pings);
            System.out.println("ping " + ping.text + " from " + ping.packet.getSocketAddress());
            if (messages.hasNext()) {
                byte[] message = messages.next().getBytes(StandardCharsets.UTF_8);
                pings.send(new DatagramPacket(message, message.length, ping.packet.getSocketAddress()));
            }
        }
    }

    private static Received receive(DatagramSocket socket) {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        try {
            socket.receive(packet);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new Received(packet, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
    }

    private static class Received {
        final DatagramPacket packet;
        final String text;

        Received(DatagramPacket packet, String text) {
            this.packet = packet;
            this.text = text;
        }
    }
}
