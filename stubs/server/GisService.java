// Stand-in for the GIS host: request signatures, survey tasks, DSM elevations and tiles, AI land-recognition tasks.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.server.AgriService.num;
import static stubs.server.AgriService.str;
import static stubs.server.CloudServer.fail;
import static stubs.server.CloudServer.ok;

/**
 * Every GIS request must be signed: clientId, noise, timestamp and signature on the query, where
 * signature is the hex SHA-1 of timestamp, noise and the client's secret joined as text. The
 * terrain is a fixed smooth surface, elevation(lat, lng), so every elevation answer is computed
 * from the points asked about. A recognition task runs for RECOGNITION_MS after it is made; a
 * "land" task then finds its drawn area as two lands, the halves either side of a cut across the
 * longer side of the area's bounding box, each with its centre line.
 */
class GisService {

    static final long RECOGNITION_MS = 3000;

    /** clientId to secret */
    final Map<String, String> clients = new ConcurrentHashMap<>();
    /** user guid to survey tasks, and to AI tasks by name */
    private final Map<String, List<JsonObject>> surveys = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> aiTasks = new LinkedHashMap<>();
    private final CloudServer server;

    GisService(CloudServer server) {
        this.server = server;
    }

    /** The terrain: metres above sea level at a position. */
    static double elevation(double lat, double lng) {
        return 100 + 30 * Math.sin(Math.toRadians(lat * 200)) * Math.cos(Math.toRadians(lng * 200));
    }

    synchronized CloudServer.Reply handle(CloudServer.Req r) throws Exception {
        if (r.path.startsWith("/admin/gis/")) return admin(r);
        if (r.path.equals("/data/tile.shtml")) return orthophotoTile(r);
        String denied = checkSignature(r);
        if (denied != null) return new CloudServer.Reply(403, "text/plain", denied.getBytes(StandardCharsets.UTF_8));
        String act = r.param("act");
        switch (r.path) {
            case "/uav/task.shtml":
                return "spread".equals(act) ? taskList(r.param("userUuid")) : taskDetail(r);
            case "/data/dsm.shtml":
                return dsm(r, act);
            case "/aiTrain/recognition/task/build":
            case "/aiTrain/recognition/task/v1/build":
                return buildAiTask(r.json().getAsJsonObject());
            case "/aiTrain/recognition/task/list": {
                JsonObject o = new JsonObject();
                JsonArray tasks = new JsonArray();
                String today = day(System.currentTimeMillis());
                for (JsonObject t : ai(r.param("userUuid")).values()) {
                    if (day(t.get("createTime").getAsLong()).equals(today)) tasks.add(progress(t));
                }
                o.add("tasks", tasks);
                return ok(o);
            }
            case "/aiTrain/recognition/task/data": {
                JsonObject t = ai(r.param("userUuid")).get(r.param("taskName"));
                return t == null ? fail(2001, "no such task") : ok(taskLands(progress(t)));
            }
            case "/aiTrain/recognition/task/remove":
                return ai(r.param("userUuid")).remove(r.param("taskName")) == null
                        ? fail(2001, "no such task") : ok(null);
        }
        return CloudServer.Reply.notFound();
    }

    /** null when the request is signed by a known client, else why not. */
    String checkSignature(CloudServer.Req r) throws Exception {
        String secret = clients.get(String.valueOf(r.param("clientId")));
        if (secret == null) return "unknown client";
        String expected = sha1(r.param("timestamp") + r.param("noise") + secret);
        return expected.equals(r.param("signature")) ? null : "bad signature";
    }

    static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, digest));
    }

    private CloudServer.Reply taskList(String user) {
        JsonObject o = new JsonObject();
        JsonArray tasks = new JsonArray();
        double area = 0;
        for (JsonObject t : surveys.getOrDefault(user, new ArrayList<>())) {
            JsonObject item = new JsonObject();
            item.add("name", t.get("taskName"));
            item.add("uuid", t.get("taskUuid"));
            item.add("createTime", t.get("createTime"));
            item.add("location_x", t.get("location_x"));
            item.add("location_y", t.get("location_y"));
            tasks.add(item);
            area += num(t, "area").doubleValue();
        }
        o.addProperty("completeAmount", tasks.size());
        o.addProperty("completeArea", area);
        o.add("tasks", tasks);
        return ok(o);
    }

    private CloudServer.Reply taskDetail(CloudServer.Req r) {
        for (JsonObject t : surveys.getOrDefault(r.param("userUuid"), new ArrayList<>())) {
            if (str(t, "taskUuid").equals(r.param("taskUuid"))) return ok(t);
        }
        return fail(2001, "no such task");
    }

    private CloudServer.Reply dsm(CloudServer.Req r, String act) throws Exception {
        switch (String.valueOf(act)) {
            case "getElevation": {
                JsonArray data = new JsonArray();
                for (JsonElement p : r.json().getAsJsonArray()) {
                    JsonObject o = p.getAsJsonObject();
                    data.add(elevation(num(o, "lat").doubleValue(), num(o, "lng").doubleValue()));
                }
                return ok(data);
            }
            case "statExtendElevation": {
                JsonObject o = new JsonObject();
                o.addProperty("max", maxElevation(r.json().getAsJsonArray()));
                return ok(o);
            }
            case "getMaxElevation": {
                JsonArray data = new JsonArray();
                for (JsonElement polygon : r.json().getAsJsonArray()) {
                    data.add(maxElevation(polygon.getAsJsonObject().getAsJsonArray("points")));
                }
                return ok(data);
            }
            case "tile":
                return new CloudServer.Reply(200, "application/octet-stream", Tiles.dsmTile(
                        Integer.parseInt(r.param("z")), Integer.parseInt(r.param("x")), Integer.parseInt(r.param("y"))));
        }
        return fail(4001, "unknown act " + act);
    }

    /** The highest elevation over an area: at its vertices and at a 20 x 20 grid inside it. */
    static double maxElevation(JsonArray points) {
        int n = points.size();
        double[] lat = new double[n];
        double[] lng = new double[n];
        double max = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            JsonObject p = points.get(i).getAsJsonObject();
            lat[i] = num(p, "lat").doubleValue();
            lng[i] = num(p, "lng").doubleValue();
            max = Math.max(max, elevation(lat[i], lng[i]));
            minLat = Math.min(minLat, lat[i]);
            maxLat = Math.max(maxLat, lat[i]);
            minLng = Math.min(minLng, lng[i]);
            maxLng = Math.max(maxLng, lng[i]);
        }
        for (int a = 0; n > 2 && a <= 20; a++) {
            for (int b = 0; b <= 20; b++) {
                double y = minLat + (maxLat - minLat) * a / 20;
                double x = minLng + (maxLng - minLng) * b / 20;
                if (inside(lat, lng, y, x)) max = Math.max(max, elevation(y, x));
            }
        }
        return max;
    }

    private static boolean inside(double[] lat, double[] lng, double y, double x) {
        boolean in = false;
        for (int i = 0, j = lat.length - 1; i < lat.length; j = i++) {
            if ((lat[i] > y) != (lat[j] > y) && x < (lng[j] - lng[i]) * (y - lat[i]) / (lat[j] - lat[i]) + lng[i]) in = !in;
        }
        return in;
    }

    private Map<String, JsonObject> ai(String user) {
        return aiTasks.computeIfAbsent(String.valueOf(user), k -> new LinkedHashMap<>());
    }

    private CloudServer.Reply buildAiTask(JsonObject request) {
        String extent = str(request, "extent");
        if (!extent.startsWith("POLYGON")) return fail(4001, "extent must be a WKT polygon");
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        Map<String, JsonObject> tasks = ai(str(request, "userUuid"));
        String name = "AI" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + "-" + (tasks.size() + 1);
        t.addProperty("taskUuid", UUID.randomUUID().toString());
        t.addProperty("taskName", name);
        t.addProperty("extent", extent);
        t.addProperty("recognitionType", str(request, "recognitionType"));
        t.addProperty("userUuid", str(request, "userUuid"));
        t.addProperty("userName", str(request, "userName"));
        t.addProperty("createTime", now);
        tasks.put(name, t);
        return ok(progress(t));
    }

    /** Sets a task's status, description and progress from the time since it was made. */
    private static JsonObject progress(JsonObject t) {
        double progress = Math.min(1.0, (System.currentTimeMillis() - t.get("createTime").getAsLong()) / (double) RECOGNITION_MS);
        boolean done = progress >= 1.0;
        t.addProperty("status", done ? 4 : 1);
        t.addProperty("statusDesc", done ? "finished" : "running");
        t.addProperty("progress", progress);
        return t;
    }

    private static JsonObject taskLands(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"taskUuid", "taskName", "extent", "status", "progress"}) o.add(key, t.get(key));
        o.add("errorCode", null);
        JsonArray lands = new JsonArray();
        if (t.get("status").getAsInt() == 4 && "land".equals(str(t, "recognitionType"))) {
            List<double[]> ring = ring(str(t, "extent"));
            // the area is cut in two across the longer side of its bounding box: one land each side of the cut
            double[] box = box(ring);
            int axis = (box[2] - box[0]) * Math.cos(Math.toRadians(box[1])) >= box[3] - box[1] ? 0 : 1;
            double cut = (box[axis] + box[axis + 2]) / 2;
            for (boolean below : new boolean[]{true, false}) {
                List<double[]> part = clip(ring, axis, cut, below);
                if (part.size() < 3) continue;
                String extent = wkt("POLYGON ((", part, part.get(0)) + ")";
                double[] c = centroid(extent);
                JsonObject land = new JsonObject();
                land.addProperty("id", lands.size() + 1);
                land.addProperty("extent", extent);
                land.addProperty("center", centreLine(part, elevation(c[0], c[1])));
                land.addProperty("altitude", elevation(c[0], c[1]));
                land.add("obstacle", new JsonArray());
                lands.add(land);
            }
        }
        o.add("land", lands);
        return o;
    }

    /** A WKT polygon's outer ring as {lng, lat} vertices, without the closing repeat of the first. */
    private static List<double[]> ring(String wkt) {
        List<double[]> ring = new ArrayList<>();
        for (String p : wkt.substring(wkt.indexOf("((") + 2, wkt.indexOf(")")).split(",")) {
            String[] xy = p.trim().split("\\s+");
            ring.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
        }
        if (ring.size() > 1 && Arrays.equals(ring.get(0), ring.get(ring.size() - 1))) ring.remove(ring.size() - 1);
        return ring;
    }

    /** {min lng, min lat, max lng, max lat} of the vertices. */
    private static double[] box(List<double[]> ring) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] p : ring) {
            for (int a = 0; a < 2; a++) {
                box[a] = Math.min(box[a], p[a]);
                box[a + 2] = Math.max(box[a + 2], p[a]);
            }
        }
        return box;
    }

    /** The part of the ring at or below the line coordinate[axis] = cut (else above it), clipped edge by edge. */
    private static List<double[]> clip(List<double[]> ring, int axis, double cut, boolean below) {
        List<double[]> part = new ArrayList<>();
        for (int i = 0; i < ring.size(); i++) {
            double[] a = ring.get(i), b = ring.get((i + 1) % ring.size());
            boolean aIn = (a[axis] <= cut) == below, bIn = (b[axis] <= cut) == below;
            if (aIn) part.add(a);
            if (aIn != bIn) {
                double f = (cut - a[axis]) / (b[axis] - a[axis]);
                part.add(new double[]{a[0] + f * (b[0] - a[0]), a[1] + f * (b[1] - a[1])});
            }
        }
        return part;
    }

    /** A land's centre line: through the middle of its bounding box along the box's longer side, at the given altitude. */
    private static String centreLine(List<double[]> part, double altitude) {
        double[] box = box(part);
        double midLng = (box[0] + box[2]) / 2, midLat = (box[1] + box[3]) / 2;
        boolean alongLng = (box[2] - box[0]) * Math.cos(Math.toRadians(midLat)) >= box[3] - box[1];
        List<double[]> line = alongLng
                ? Arrays.asList(new double[]{box[0], midLat, altitude}, new double[]{box[2], midLat, altitude})
                : Arrays.asList(new double[]{midLng, box[1], altitude}, new double[]{midLng, box[3], altitude});
        return wkt("LINESTRING (", line, null);
    }

    /** head, then the points as "x y[ z]" joined by commas, then last (if any), then ")". */
    private static String wkt(String head, List<double[]> points, double[] last) {
        StringBuilder text = new StringBuilder(head);
        List<double[]> all = new ArrayList<>(points);
        if (last != null) all.add(last);
        for (double[] p : all) {
            if (text.length() > head.length()) text.append(", ");
            for (int i = 0; i < p.length; i++) text.append(i == 0 ? "" : " ").append(p[i]);
        }
        return text.append(")").toString();
    }

    /**
     * An orthophoto (act=dom) tile of the user's survey tasks: signed with the tile signature
     * sha1(timestamp, timestamp, noise, secret) whose noise (0 to 65534) is not sent, so every noise
     * is tried; answered only where the tile overlaps the bounds of one of the user's tasks.
     */
    private CloudServer.Reply orthophotoTile(CloudServer.Req r) throws Exception {
        String secret = clients.get(String.valueOf(r.param("clientId")));
        boolean signed = false;
        for (int noise = 0; secret != null && !signed && noise < 65535; noise++) {
            signed = sha1(r.param("timestamp") + r.param("timestamp") + noise + secret).equals(r.param("signature"));
        }
        if (!signed) return new CloudServer.Reply(403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
        int z = Integer.parseInt(r.param("z")), x = Integer.parseInt(r.param("x")), y = Integer.parseInt(r.param("y"));
        double north = tileLat(y, z), south = tileLat(y + 1, z);
        double west = x * 360.0 / (1 << z) - 180, east = (x + 1) * 360.0 / (1 << z) - 180;
        for (JsonObject t : surveys.getOrDefault(r.param("userUuid"), new ArrayList<>())) {
            if (t.has("extent") && overlaps(str(t, "extent"), south, north, west, east)) {
                return new CloudServer.Reply(200, "image/png", Tiles.mapTile(z, x, y));
            }
        }
        return CloudServer.Reply.notFound();
    }

    private static double tileLat(int y, int z) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / (1 << z))));
    }

    /** Whether the bounding box of a WKT polygon overlaps the box south..north, west..east. */
    private static boolean overlaps(String wkt, double south, double north, double west, double east) {
        String body = wkt.substring(wkt.indexOf("((") + 2, wkt.indexOf("))"));
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (String p : body.split(",")) {
            String[] xy = p.trim().split("\\s+");
            double px = Double.parseDouble(xy[0]), py = Double.parseDouble(xy[1]);
            minLng = Math.min(minLng, px);
            maxLng = Math.max(maxLng, px);
            minLat = Math.min(minLat, py);
            maxLat = Math.max(maxLat, py);
        }
        return minLat <= north && maxLat >= south && minLng <= east && maxLng >= west;
    }

    /** The mean of a WKT polygon's vertices, as {lat, lng}. */
    private static double[] centroid(String wkt) {
        String body = wkt.substring(wkt.indexOf("((") + 2, wkt.indexOf("))"));
        double lat = 0, lng = 0;
        String[] points = body.split(",");
        for (String p : points) {
            String[] xy = p.trim().split("\\s+");
            lng += Double.parseDouble(xy[0]);
            lat += Double.parseDouble(xy[1]);
        }
        return new double[]{lat / points.length, lng / points.length};
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    /** A survey task, as the survey drones' processing would publish it for a user. */
    private CloudServer.Reply admin(CloudServer.Req r) {
        if (!r.path.equals("/admin/gis/task")) return CloudServer.Reply.notFound();
        JsonObject t = r.json().getAsJsonObject();
        t.addProperty("taskUuid", UUID.randomUUID().toString());
        if (!t.has("createTime")) t.addProperty("createTime", System.currentTimeMillis());
        JsonArray users = new JsonArray();
        JsonObject target = new JsonObject();
        target.addProperty("userUuid", r.param("user"));
        target.addProperty("userName", server.users.getOrDefault(r.param("user"), ""));
        users.add(target);
        t.add("targetUsers", users);
        surveys.computeIfAbsent(r.param("user"), k -> new ArrayList<>()).add(t);
        return ok(t);
    }
}
