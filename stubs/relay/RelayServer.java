/*
 * Stand-in for the remote-access relay server that the app joins: TLS on 127.0.0.1 with the
 * self-signed key beside this file (relay.p12, password 123456), one JSON object a line.
 * {"type":"join","channel":K,...} puts a client into channel K and is answered with
 * {"type":"channel_joined","channel":K}; every other line of a joined client is printed and goes
 * to the other clients of its channel. Run from the project's root:
 * java stubs/relay/RelayServer.java PORT
 */
package relay;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RelayServer implements Closeable {
    private static final String KEY_FILE = "stubs/relay/relay.p12";
    private static final char[] PASSWORD = "123456".toCharArray();
    private static final Pattern JOIN = Pattern.compile("\"type\"\\s*:\\s*\"join\"");
    private static final Pattern CHANNEL =
            Pattern.compile("\"channel\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final ServerSocket server;
    /** Each joined client's writer, with the channel it joined (its JSON text). */
    private final Map<Writer, String> channels = new ConcurrentHashMap<>();

    /** Listens on the port of 127.0.0.1, or on a free one for port 0. */
    public RelayServer(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_FILE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread serving = new Thread(() -> serve(client), "relay client");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Writer out = null;
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(
                     new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                Matcher channel = CHANNEL.matcher(line);
                if (JOIN.matcher(line).find() && channel.find()) {
                    channels.put(out, channel.group(1));
                    send(out, "{\"type\":\"channel_joined\",\"channel\":" + channel.group(1) + "}");
                } else if (channels.containsKey(out)) {
                    String joined = channels.get(out);
                    for (Map.Entry<Writer, String> other : channels.entrySet()) {
                        if (other.getKey() != out && other.getValue().equals(joined)) {
                            send(other.getKey(), line);
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("client gone: " + e.getMessage());
        } finally {
            if (out != null) {
                channels.remove(out);
            }
        }
    }

    private static void send(Writer out, String line) {
        synchronized (out) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                System.out.println("cannot send: " + e.getMessage());
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        RelayServer relay = new RelayServer(Integer.parseInt(args[0]));
        System.out.println("relay listening on 127.0.0.1:" + relay.getPort());
        Thread.currentThread().join();
    }
}
