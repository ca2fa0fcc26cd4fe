// Stand-in for a CORS (network RTK) caster: a small NTRIP v1 caster on loopback that relays what its sources send to the users of their mount points.
package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NTRIP v1: a source logs in with "SOURCE password /MOUNT" and its bytes go to every user of that
 * mount point; a user asks "GET /MOUNT" with basic authentication of an account and gets "ICY 200
 * OK" then the stream, and may send GGA lines (the last one is kept); "GET /" or an unknown mount
 * point gets the source table of the mounted sources; a wrong account gets 401.
 */
public class NtripCaster {
    private final ServerSocket server;
    private final String sourcePassword;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, List<OutputStream>> mounts = new ConcurrentHashMap<>();
    /** The last GGA line a user of each mount point sent. */
    public final Map<String, String> gga = new ConcurrentHashMap<>();

    public NtripCaster(int port, String sourcePassword) throws IOException {
        this.sourcePassword = sourcePassword;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public NtripCaster account(String user, String password) {
        accounts.put(user, password);
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public NtripCaster start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "ntrip-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ntrip-caster");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        for (List<OutputStream> users : mounts.values()) {
            for (OutputStream out : users) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String request = readLine(in);
            String auth = "";
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.startsWith("Authorization: Basic ")) auth = line.substring(21).trim();
                if (line.startsWith("Ntrip-GGA: ")) gga.put(mountOf(request), line.substring(11));
            }
            String[] parts = request.split(" ");
            if (parts.length >= 3 && parts[0].equals("SOURCE")) {
                if (!parts[1].equals(sourcePassword)) {
                    write(out, "ERROR - Bad Password\r\n");
                    return;
                }
                String mount = parts[2].replaceFirst("^/", "");
                List<OutputStream> users = mounts.computeIfAbsent(mount, k -> new CopyOnWriteArrayList<>());
                write(out, "ICY 200 OK\r\n");
                byte[] buffer = new byte[2048];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    for (OutputStream user : users) {
                        try {
                            user.write(buffer, 0, n);
                            user.flush();
                        } catch (IOException e) {
                            users.remove(user);
                        }
                    }
                }
                mounts.remove(mount);
            } else if (parts.length >= 2 && parts[0].equals("GET")) {
                String mount = mountOf(request);
                if (!authorized(auth)) {
                    write(out, "HTTP/1.0 401 Unauthorized\r\n\r\n");
                } else if (!mounts.containsKey(mount)) {
                    StringBuilder table = new StringBuilder();
                    for (String m : mounts.keySet()) {
                        table.append("STR;").append(m).append(";").append(m).append(";RTCM 3.2;;2;GPS;STUB;CHN;0;0;1;0;stub;none;B;N;0;\r\n");
                    }
                    write(out, "SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\n" + table + "ENDSOURCETABLE\r\n");
                } else {
                    write(out, "ICY 200 OK\r\n");
                    mounts.get(mount).add(out);
                    // the user's GGA lines, until it hangs up
                    while (true) {
                        String line = readLine(in);
                        if (line.startsWith("$")) gga.put(mount, line);
                    }
                }
            }
        } catch (IOException ignore) {
        }
    }

    private boolean authorized(String basic) {
        try {
            String[] userPassword = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8).split(":", 2);
            return userPassword.length == 2 && userPassword[1].equals(accounts.get(userPassword[0]));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String mountOf(String request) {
        String[] parts = request.split(" ");
        return parts.length >= 2 ? parts[1].replaceFirst("^/", "") : "";
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** One line without its CR LF; throws at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.write(c);
        }
        return line.toString("US-ASCII");
    }
}
