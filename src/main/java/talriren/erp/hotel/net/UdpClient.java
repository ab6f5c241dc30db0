package talriren.erp.hotel.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class UdpClient {
    /**
     * Shared by every client and flipped by OwnerPlugin. The receive loop and the ping timer both
     * stop once it is false; the receive loop also stops once the socket is closed.
     */
    public static boolean isConnected = false;
    private DatagramSocket socket;
    private OnReceive onReceive;

    /**
     * 初始化socket
     */
    public UdpClient(OnReceive onReceive) throws SocketException {
        // Port 0 lets the system pick any free local port. Pings, replies and incoming messages
        // all use this one socket.
        socket = new DatagramSocket(0);
        this.onReceive = onReceive;
    }


    /**
     * 发送消息给服务器
     */
    public void send(byte[] bytes) {
        try {
            socket.send(UdpServerConfig.getSendPacket(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendReply(String messageId) {
        try {
            socket.send(UdpServerConfig.getReplyPacket(messageId.getBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环接收服务端数据, 子线程中一直接收
     */
    public void receive() {
        // The packet and its 1024-byte buffer are reused for every receive, so longer datagrams
        // are cut to 1024 bytes.
        byte[] receiveByte = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(receiveByte, receiveByte.length);
        while (isConnected && !socket.isClosed()) {
            try {
                socket.receive(receivePacket);
                // Checked again because receive() blocks. Clearing the flag while it waits only
                // takes effect once the next datagram arrives.
                if (isConnected) {
                    // 接收数据传入handler
                    String receiveMessage = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength(), StandardCharsets.UTF_8);
                    onReceive.handler(receiveMessage);
                } else {
                    // 已取消连接将不再接收
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭socket, 阻塞中的 receive 随之结束
     */
    public void close() {
        socket.close();
    }

    public interface OnReceive {
        void handler(String receiveMessage);
    }
}
