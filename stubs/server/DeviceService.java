// Stand-in for the RTK station, firmware (center, flight controller, files), app-update, log-upload (repository and upload host), configuration-store, AMap POI, prescription-map and map-tile hosts.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.AgriService.num;
import static stubs.server.AgriService.str;
import static stubs.server.CloudServer.fail;
import static stubs.server.CloudServer.ok;

/**
 * Stations, firmware, configuration objects and places are put in through /admin/ and answered
 * from there. A prescription map is computed over the asked-for range from the terrain surface:
 * one weight per cell of a 16 x 16 grid.
 */
class DeviceService {

    private final CloudServer server;
    private final List<JsonObject> stations = new ArrayList<>();
    /** "mtkey/hardware" to firmware entry, aircraft to its flight-controller release */
    private final Map<String, JsonObject> firmware = new LinkedHashMap<>();
    private final Map<String, JsonObject> fcFirmware = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** configuration object uuid to its versions, oldest first */
    private final Map<String, List<String>> cvs = new LinkedHashMap<>();
    private final List<JsonObject> pois = new ArrayList<>();
    private final Map<String, JsonObject> prescriptions = new LinkedHashMap<>();
    /** package name to its newest release */
    private final Map<String, JsonObject> releases = new LinkedHashMap<>();
    /** log repository: resource name to resource, upload token to file name, and the links handed to the cloud */
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, String> uploadTokens = new LinkedHashMap<>();
    final List<String> sentLogs = new ArrayList<>();

    DeviceService(CloudServer server) {
        this.server = server;
    }

    synchronized CloudServer.Reply handle(CloudServer.Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/admin/")) return admin(r, p.substring("/admin/".length()));
        if (p.startsWith("/tiles/")) {
            // a layer's prefix may come first (road/z/x/y.png, satellite/z/x/y.jpg): the last three parts are the tile
            String[] zxy = p.substring("/tiles/".length()).replaceAll("\\.(png|jpg)$", "").split("/");
            int n = zxy.length;
            return new CloudServer.Reply(200, "image/png",
                    Tiles.mapTile(Integer.parseInt(zxy[n - 3]), Integer.parseInt(zxy[n - 2]), Integer.parseInt(zxy[n - 1])));
        }
        if (p.startsWith("/files/")) {
            byte[] bytes = files.get(p.substring("/files/".length()));
            return bytes == null ? CloudServer.Reply.notFound() : new CloudServer.Reply(200, "application/octet-stream", bytes);
        }
        if (p.startsWith("/prescriptionMap/")) return prescription(r, p.substring("/prescriptionMap/".length()));
        switch (p) {
            case "/app/update": {
                JsonObject release = releases.get(r.param("package"));
                return ok(release);
            }
            case "/resource/query": {
                JsonObject res = resources.get(r.param("name"));
                return repository(res == null ? 404 : 200, res);
            }
            case "/resource/add": {
                JsonObject res = new JsonObject();
                res.addProperty("r_name", r.param("name"));
                res.addProperty("r_uuid", UUID.randomUUID().toString());
                res.addProperty("id", resources.size() + 1);
                resources.put(r.param("name"), res);
                return repository(200, res);
            }
            case "/repository/file/info": {
                String token = UUID.randomUUID().toString();
                uploadTokens.put(token, r.param("file"));
                JsonObject info = new JsonObject();
                info.addProperty("token", token);
                info.addProperty("link", server.url() + "files/" + r.param("file"));
                return repository(200, info);
            }
            case "/repository/file/add": {
                JsonObject res = resources.get(r.param("name"));
                if (res == null || !str(res, "r_uuid").equals(r.param("r_uuid"))) return repository(404, null);
                if (!files.containsKey(r.param("file"))) return repository(404, null);
                JsonArray list = res.has("files") ? res.getAsJsonArray("files") : new JsonArray();
                list.add(r.param("link"));
                res.add("files", list);
                return repository(200, null);
            }
            case "/cloud/log":
                if (!r.param("link").startsWith(server.url() + "files/")) return fail(404, "no such file");
                sentLogs.add(r.param("link"));
                return ok(null);
            case "/":
            case "/upload": {
                Map<String, byte[]> form = multipart(r);
                String name = uploadTokens.remove(new String(form.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8));
                String key = new String(form.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
                if (name == null || !name.equals(key) || !form.containsKey("file")) {
                    return new CloudServer.Reply(401, "text/plain", "bad upload token".getBytes(StandardCharsets.UTF_8));
                }
                files.put(key, form.get("file"));
                return ok(null);
            }
            case "/rtk/stations": {
                double lat = Double.parseDouble(r.param("lat"));
                double lng = Double.parseDouble(r.param("lng"));
                double radius = Double.parseDouble(r.param("radius"));
                JsonArray near = new JsonArray();
                for (JsonObject s : stations) {
                    if (distance(lat, lng, num(s, "lat").doubleValue(), num(s, "lng").doubleValue()) <= radius) near.add(s);
                }
                return ok(near);
            }
            case "/rtk/station":
                for (JsonObject s : stations) {
                    if (str(s, "station_id").equals(r.param("station_id"))) {
                        JsonObject info = new JsonObject();
                        info.add("station_id", s.get("station_id"));
                        info.add("name", s.get("name"));
                        info.add("latitude", s.get("lat"));
                        info.add("longitude", s.get("lng"));
                        info.add("altitude", s.get("alt"));
                        for (String key : new String[]{"coolect_type", "satellite_number", "sim_rssi", "sim_state", "voltage"}) {
                            info.addProperty(key, num(s, key));
                        }
                        return ok(info);
                    }
                }
                return fail(404, "no such station");
            case "/firmware/query": {
                JsonArray data = new JsonArray();
                for (JsonElement q : r.json().getAsJsonArray()) {
                    JsonObject query = q.getAsJsonObject();
                    JsonObject entry = firmware.get(num(query, "mtkey").intValue() + "/" + str(query, "hardware"));
                    if (entry != null) data.add(entry);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", 200);
                o.add("data", data);
                return CloudServer.Reply.json(o);
            }
            case "/firmware/fc": {
                JsonObject release = fcFirmware.get(r.param("aircraft"));
                if (release == null) return CloudServer.Reply.notFound();
                return CloudServer.Reply.text("VERSION:v" + str(release, "version") + "\r\n"
                        + "FIRMWARE:" + str(release, "firmware") + "\r\n"
                        + "USER_CONFIG:" + str(release, "user_config") + "\r\n"
                        + "DESCRIPTION:" + str(release, "description") + "\r\n");
            }
            case "/cvs/code": {
                List<String> versions = cvs.get(r.param("uuid"));
                if (versions == null) return fail(404, "no such object");
                JsonObject code = new JsonObject();
                code.addProperty("cvs_code", versions.size());
                return ok(code);
            }
            case "/cvs/object": {
                List<String> versions = cvs.get(r.param("uuid"));
                int code = Integer.parseInt(r.param("code"));
                if (versions == null || code < 1 || code > versions.size()) return fail(404, "no such version");
                JsonObject object = new JsonObject();
                object.addProperty("cvs_code", code);
                object.addProperty("value", versions.get(code - 1));
                return ok(object);
            }
            // Only a substring match on each stored place's name is made, and the key, city and
            // paging parameters are ignored, so every match comes back in one reply. The AMap text
            // search differs: it rejects a request without a valid key and returns its results
            // page by page.
            case "/v3/place/text": {
                JsonArray found = new JsonArray();
                String keywords = String.valueOf(r.param("keywords"));
                for (JsonObject poi : pois) {
                    if (str(poi, "name").contains(keywords)) found.add(poi);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", "1");
                o.addProperty("info", "OK");
                o.addProperty("count", String.valueOf(found.size()));
                o.add("pois", found);
                return CloudServer.Reply.json(o);
            }
        }
        return CloudServer.Reply.notFound();
    }

    /** The log repository's envelope: {StatusCode, StatusMsg, Data}. */
    private static CloudServer.Reply repository(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", code);
        o.addProperty("StatusMsg", code == 200 ? "ok" : "not found");
        o.add("Data", data);
        return CloudServer.Reply.json(o);
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(CloudServer.Req r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(mark))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private CloudServer.Reply prescription(CloudServer.Req r, String what) {
        switch (what) {
            case "algorithmMapping/list": {
                JsonArray list = new JsonArray();
                for (String name : new String[]{"cvi", "hsv", "ndvi"}) {
                    JsonObject a = new JsonObject();
                    a.addProperty("visualAlgorithm", name);
                    a.addProperty("name", name.toUpperCase());
                    list.add(a);
                }
                return ok(list);
            }
            case "cvi/createImage": {
                JsonObject req = r.json().getAsJsonObject();
                String key = UUID.randomUUID().toString();
                files.put(key + ".png", pngOf(req));
                JsonObject data = new JsonObject();
                data.add("visualAlgorithm", req.get("visualAlgorithm"));
                data.addProperty("key", key);
                data.addProperty("url", server.url() + "files/" + key + ".png");
                return ok(data);
            }
            case "cvi/createPrescriptionMap": {
                JsonObject req = r.json().getAsJsonObject();
                String uuid = UUID.randomUUID().toString();
                prescriptions.put(uuid, req);
                JsonObject data = new JsonObject();
                data.addProperty("uuid", uuid);
                return ok(data);
            }
            case "searchFromUuid": {
                JsonObject req = r.json().getAsJsonObject();
                JsonObject made = prescriptions.get(str(req, "uuid"));
                if (made == null) return fail(404, "no such prescription map");
                return new CloudServer.Reply(200, "application/octet-stream",
                        prescriptionMap(str(made, "visualAlgorithm"), req.getAsJsonArray("searchDataRange")));
            }
        }
        return CloudServer.Reply.notFound();
    }

    private static byte[] pngOf(JsonObject req) {
        try {
            return Tiles.png(java.awt.Color.GREEN.darker());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * The binary prescription map: a 256-byte little-endian header (version, origin and end corner,
     * size, four 16-byte names, date, resolution, weight statistics, rows, columns), then one float
     * weight per cell, row by row from the origin.
     */
    static byte[] prescriptionMap(String algorithm, JsonArray range) {
        double minX = range.get(0).getAsDouble(), maxX = range.get(1).getAsDouble();
        double minY = range.get(2).getAsDouble(), maxY = range.get(3).getAsDouble();
        int rows = 16, columns = 16;
        float[] weights = new float[rows * columns];
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, sum = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                double lat = maxY - (maxY - minY) * (row + 0.5) / rows;
                double lng = minX + (maxX - minX) * (col + 0.5) / columns;
                float w = (float) ((GisService.elevation(lat, lng) - 70) / 60);
                weights[row * columns + col] = w;
                min = Math.min(min, w);
                max = Math.max(max, w);
                sum += w;
            }
        }
        ByteBuffer b = ByteBuffer.allocate(256 + 4 * weights.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putFloat(1f);
        b.putDouble(minX).putDouble(maxY).putDouble(maxX).putDouble(minY);
        b.putFloat(0f).putFloat(0f);
        for (String name : new String[]{"stub", "weight", algorithm, "grid"}) {
            byte[] field = new byte[16];
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, field, 0, Math.min(16, text.length));
            b.put(field);
        }
        b.putLong(System.currentTimeMillis() / 1000);
        b.putDouble(0.0);
        b.putFloat(-1f).putFloat(max).putFloat(min).putFloat(sum / weights.length);
        b.putInt(rows).putInt(columns);
        b.position(256);
        for (float w : weights) b.putFloat(w);
        return b.array();
    }

    private CloudServer.Reply admin(CloudServer.Req r, String what) throws Exception {
        switch (what) {
            case "rtk/station":
                stations.add(r.json().getAsJsonObject());
                return ok(null);
            case "firmware": {
                JsonObject f = r.json().getAsJsonObject();
                byte[] bytes = Base64.getDecoder().decode(str(f, "content"));
                String name = "m" + num(f, "mtkey").intValue() + "-" + str(f, "versionCode") + ".fw";
                files.put(name, bytes);
                JsonObject info = new JsonObject();
                info.add("versionCode", f.get("versionCode"));
                info.addProperty("fileLink", server.url() + "files/" + name);
                info.addProperty("fileMd5", md5(bytes));
                info.addProperty("firmwareReleaseNote", str(f, "releaseNote"));
                JsonObject entry = new JsonObject();
                entry.add("mtkey", f.get("mtkey"));
                entry.add("hardware", f.get("hardware"));
                entry.add("firmwareInfo", info);
                firmware.put(num(f, "mtkey").intValue() + "/" + str(f, "hardware"), entry);
                return ok(entry);
            }
            case "firmware/fc":
                fcFirmware.put(r.param("aircraft"), r.json().getAsJsonObject());
                return ok(null);
            case "cvs":
                cvs.computeIfAbsent(r.param("uuid"), k -> new ArrayList<>()).add(new String(r.body, StandardCharsets.UTF_8));
                return ok(null);
            case "app/release": {
                JsonObject release = r.json().getAsJsonObject();
                String fileName = str(release, "fileName");
                files.put(fileName, Base64.getDecoder().decode(str(release, "content")));
                release.remove("content");
                release.addProperty("downloadlink", server.url() + "files/" + fileName);
                releases.put(r.param("package"), release);
                return ok(release);
            }
            case "poi":
                pois.add(r.json().getAsJsonObject());
                return ok(null);
        }
        return CloudServer.Reply.notFound();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Metres between two positions on a sphere of the Earth's radius. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
