package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TV receiver (a device, not rebuilt): a telnet-like text server on this machine.
 * It asks "Name:" and "Password:", accepts the pair it was started with (another pair closes the
 * session), then prompts "COMBO>" after the login and after every line. It keeps a channel and a
 * power state: "prog N" tunes N, "chup"/"chdn" step the channel, "power" toggles the power, "stat"
 * answers a line ending " : N =" with the channel; an empty or unknown line only prompts again.
 *
 * Start: java stubs/servers/standin/Receiver.java [user] [password] [port] (defaults admin admin 23)
 */
public class Receiver implements Closeable {
    private static final String PROMPT = "COMBO>";

    private final String user;
    private final String password;
    private final ServerSocket serverSocket;
    private volatile int channel = 1;
    private volatile boolean powerOn = true;
    private final AtomicInteger sessions = new AtomicInteger();

    public Receiver(String user, String password, int port) throws IOException {
        this.user = user;
        this.password = password;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        Thread acceptor = new Thread(this::accept, "receiver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 23;
        new Receiver(args.length > 0 ? args[0] : "admin", args.length > 1 ? args[1] : "admin", port);
        System.out.println("receiver stand-in listening on port " + port);
        Thread.currentThread().join(); // serves until the process is stopped
    }

    public int getChannel() {
        return channel;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /** The number of logged-in sessions that are still open. */
    public int getSessions() {
        return sessions.get();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "receiver-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            send(out, "Name:");
            String name = readLine(in);
            send(out, "Password:");
            String pass = readLine(in);
            if (!user.equals(name) || !password.equals(pass)) {
                send(out, "\r\nLogin incorrect\r\n");
                return;
            }
            sessions.incrementAndGet();
            try {
                send(out, "\r\n" + PROMPT);
                String line;
                while ((line = readLine(in)) != null) {
                    String answer = execute(line.trim());
                    send(out, "\r\n" + (answer == null ? "" : answer + "\r\n") + PROMPT);
                }
            } finally {
                sessions.decrementAndGet();
            }
        } catch (IOException e) {
            // the client left
        }
    }

    /** Carries out one command and answers the line to print before the prompt, or null. */
    private synchronized String execute(String command) {
        if (command.startsWith("prog")) {
            String digits = command.substring(4).trim().replaceAll("\\D.*", "");
            if (!digits.isEmpty()) {
                channel = Integer.parseInt(digits);
            }
        } else if (command.equals("chup")) {
            channel++;
        } else if (command.equals("chdn") && channel > 1) {
            channel--;
        } else if (command.equals("power")) {
            powerOn = !powerOn;
        } else if (command.equals("stat")) {
            return "power " + (powerOn ? "on" : "off") + ", channel : " + channel + " =";
        }
        return null;
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Reads one line without its CR, LF or NUL; null once the client has left. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r' && b != 0) {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }
}
