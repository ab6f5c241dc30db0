/*
 * Keeps the client uuid, server host and two ports in static fields shared by the whole process,
 * and builds datagrams from them. Pings and pushed messages use the send port; acknowledgements of
 * received messages use the reply port.
 */
package talriren.erp.hotel.net;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpServerConfig {
    private static String host = "127.0.0.1";
    private static int port = 0;
    private static int replyPort = 0;
    static String uuid = "";

    /**
     * Called by startUdpService before UdpService starts; the values are stored as given, with no
     * checks.
     */
    public static void reset(String clientUuid, String ipAddress, int sendPort, int revPort) {
        uuid = clientUuid;
        host = ipAddress;
        port = sendPort;
        replyPort = revPort;
    }

    /**
     * The host name is resolved again for every packet built.
     */
    private static InetAddress getHost() {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    static DatagramPacket getSendPacket(byte[] bytes) {
        return new DatagramPacket(bytes, bytes.length, getHost(), port);
    }

    static DatagramPacket getReplyPacket(byte[] bytes) {
        return new DatagramPacket(bytes, bytes.length, getHost(), replyPort);
    }
}
