/*
 * Talks to an NTRIP caster over one plain socket that the instance keeps between calls. Every
 * request goes through open(), which drops any earlier connection, sends the text from
 * buildRequest and reads the caster's status line before the caller reads any body. requestSource
 * reads the table and then closes the socket itself. requestRTCM leaves the socket open, and the
 * caller must call close() once it stops reading the stream. parseSource and buildGGA are
 * stateless helpers: one turns a source table into mount point names, the other turns a position
 * into the line that sendGGA or the Ntrip-GGA header carries.
 */
package com.xa.kit.widget.xrtk.cors.util;

import android.util.Base64;

import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An NTRIP (v1) client over a socket: asks a caster for its source table, or for one mount
 * point's RTCM stream with basic authentication, and sends the rover's GGA position to it.
 */
public class NtripHelper {
    /**
     * Used both as the connect timeout and as the read timeout, so a caster that goes silent for
     * this long makes a blocked read throw instead of hanging.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private final String host;
    private final int port;
    /**
     * Shared by open, sendGGA and close; close() nulls all three fields, so a stream handed out
     * earlier stops working once the socket is closed.
     */
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public NtripHelper(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads the caster's whole source table (the text up to ENDSOURCETABLE or the end of the
     * stream).
     */
    public String requestSource(String user, String password) throws IOException, AuthorizeFailException {
        // An empty mount point makes the request line "GET / HTTP/1.0", which asks for the source
        // table instead of a stream.
        open("", user, password, null);
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            // Stops on end of stream or when the accumulated text has the end marker; checking the
            // whole buffer finds the marker even when it is split across two reads.
            while ((n = input.read(buffer)) > 0) {
                table.write(buffer, 0, n);
                if (table.toString("UTF-8").contains("ENDSOURCETABLE")) {
                    break;
                }
            }
        } finally {
            // The socket is closed even when a read times out, and the exception still reaches the
            // caller.
            close();
        }
        return table.toString("UTF-8");
    }

    /**
     * Asks for the mount point's stream; once the caster answers "ICY 200 OK" the returned stream
     * gives the RTCM bytes.
     */
    public InputStream requestRTCM(String mountPoint, String user, String password, String gga)
            throws IOException, AuthorizeFailException {
        // The socket stays open after this returns; the caller reads RTCM from the stream and ends
        // the link with close().
        open(mountPoint, user, password, gga);
        return input;
    }

    public void sendGGA(String gga) throws IOException {
        // Reads the field once into a local, so a close() after the null check cannot turn the
        // write into a null dereference; writing to a closed stream still throws IOException.
        OutputStream out = output;
        if (out != null) {
            out.write((gga + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public void close() {
        // Fields are cleared before the socket is closed, and close errors are swallowed, so
        // calling this twice or on a never-opened helper does nothing.
        Socket s = socket;
        socket = null;
        input = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void open(String mountPoint, String user, String password, String gga)
            throws IOException, AuthorizeFailException {
        close();
        Socket s = new Socket();
        // Stored before connect so that close() during a slow connect has a socket to close.
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setSoTimeout(CONNECT_TIMEOUT);
            input = s.getInputStream();
            output = s.getOutputStream();
            output.write(buildRequest(mountPoint, user, password, gga).getBytes(StandardCharsets.US_ASCII));
            output.flush();
            // Only the status line is read here; for an "ICY 200 OK" answer the RTCM bytes start
            // right after it.
            String status = readLine(input);
            // Matches "401" anywhere in the line, e.g. "HTTP/1.1 401 Unauthorized", and reports it
            // as an authorization failure.
            if (status.contains("401")) {
                close();
                throw new AuthorizeFailException(status);
            }
            if (status.startsWith("SOURCETABLE") || status.startsWith("HTTP/")) {
                // headers of a source table (or an HTTP caster) end with an empty line
                String line;
                do {
                    // readLine returns an empty string at end of stream too, so this loop also
                    // ends if the caster closes during the headers.
                    line = readLine(input);
                } while (!line.isEmpty());
                // A header block answered with anything but 200, such as "HTTP/1.1 404 Not Found",
                // ends the request with the status line as the message.
                if (!status.contains("200")) {
                    close();
                    throw new IOException(status);
                }
            } else if (!status.startsWith("ICY 200")) {
                close();
                // An empty status means the stream ended before any byte came.
                throw new IOException(status.isEmpty() ? "no answer" : status);
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public static String buildRequest(String mountPoint, String user, String password, String gga) {
        // NO_WRAP keeps the Base64 text on one line, which it must be inside a single header.
        String auth = Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StringBuilder request = new StringBuilder()
                .append("GET /").append(mountPoint == null ? "" : mountPoint).append(" HTTP/1.0\r\n")
                .append("User-Agent: NTRIP XRTKClient/1.0\r\n")
                .append("Accept: */*\r\n")
                .append("Connection: close\r\n")
                .append("Authorization: Basic ").append(auth).append("\r\n");
        // The position header is sent only with a non-empty GGA line; without it the caster gets
        // no position until sendGGA.
        if (gga != null && !gga.isEmpty()) {
            request.append("Ntrip-GGA: ").append(gga).append("\r\n");
        }
        // The blank line ends the request headers.
        return request.append("\r\n").toString();
    }

    /**
     * The mount points of a source table: the second field of each STR line.
     */
    public static List<String> parseSource(String source) {
        List<String> mountPoints = new ArrayList<>();
        if (source == null) {
            return mountPoints;
        }
        // Accepts both CRLF and LF line ends. Example: "STR;MOUNT1;..." gives "MOUNT1", while
        // "STR;" splits to a single field (trailing empty fields are dropped) and is skipped.
        for (String line : source.split("\r?\n")) {
            String[] fields = line.trim().split(";");
            if (fields.length > 1 && "STR".equals(fields[0]) && !fields[1].isEmpty()) {
                mountPoints.add(fields[1]);
            }
        }
        return mountPoints;
    }

    /**
     * A GGA sentence telling a position in degrees (a single-point fix), with its checksum.
     */
    public static String buildGGA(double latitude, double longitude, long timeMillis) {
        // Seconds into the day of the epoch time. Example: 3,723,000 ms gives 3723 s, which is
        // formatted as "010203.00".
        long seconds = (timeMillis / 1000) % 86400;
        String time = String.format(Locale.US, "%02d%02d%02d.00", seconds / 3600, seconds / 60 % 60, seconds % 60);
        double lat = Math.abs(latitude);
        double lng = Math.abs(longitude);
        // Degrees followed by decimal minutes: latitude 31.5 becomes "3130.00000" N, and longitude
        // -121.25 becomes "12115.00000" W. The fix quality, satellite count, HDOP and altitudes
        // are fixed values.
        String body = String.format(Locale.US, "GPGGA,%s,%02d%08.5f,%s,%03d%08.5f,%s,1,12,1.0,0.0,M,0.0,M,,",
                time, (int) lat, (lat - (int) lat) * 60, latitude < 0 ? "S" : "N",
                (int) lng, (lng - (int) lng) * 60, longitude < 0 ? "W" : "E");
        int checksum = 0;
        // The checksum is the XOR of every character between "$" and "*", printed as two
        // upper-case hex digits.
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return String.format(Locale.US, "$%s*%02X", body, checksum);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Each byte becomes one char and CR is dropped, so both CRLF and LF lines come back
        // without their ending.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
