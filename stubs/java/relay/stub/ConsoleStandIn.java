/*
 * Stand-in of a PS5 on the home network, which these machines lack: a UDP responder on this
 * machine's loopback address, port 9302, that answers the console discovery probe (a datagram
 * starting "SRCH * HTTP/1.1") as the console does. "HTTP/1.1 200 Ok" means ready and
 * "HTTP/1.1 620 Server Standby" means standby; host-name, host-type and host-id lines follow, and
 * running-app-name when ready. Its name, state and running app are given when it is started.
 * The README's start and the tests bring one up, with remorelay.discoveryAddress pointing the
 * engine's probe here.
 */
package relay.stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class ConsoleStandIn implements Closeable {
    private final DatagramSocket socket;
    private final byte[] answer;

    private ConsoleStandIn(DatagramSocket socket, byte[] answer) {
        this.socket = socket;
        this.answer = answer;
    }

    /** Answers probes until closed; runningAppName is only sent by a ready console. */
    public static ConsoleStandIn start(String hostName, boolean ready, String runningAppName) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), RelayEngine.DISCOVERY_PORT));
        byte[] id = new byte[6];
        new SecureRandom().nextBytes(id);
        StringBuilder sb = new StringBuilder(ready ? "HTTP/1.1 200 Ok\n" : "HTTP/1.1 620 Server Standby\n");
        sb.append("host-name:").append(hostName).append('\n');
        sb.append("host-type:PS5\n");
        sb.append("host-id:");
        for (byte b : id) sb.append(String.format("%02X", b & 0xff));
        sb.append('\n');
        if (ready && runningAppName != null && !runningAppName.isEmpty()) {
            sb.append("running-app-name:").append(runningAppName).append('\n');
        }
        ConsoleStandIn console = new ConsoleStandIn(socket, sb.toString().getBytes(StandardCharsets.UTF_8));
        Thread thread = new Thread(console::serve, "console-stand-in");
        thread.setDaemon(true);
        thread.start();
        return console;
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String probe = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (probe.startsWith("SRCH * HTTP/1.1")) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // Closed, or a send that failed: the loop ends when the socket is closed.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
