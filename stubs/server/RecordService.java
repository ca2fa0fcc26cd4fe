// Stand-in for the work-record host: a user's work days, contracts, fields and flights, made from the records and logs the app submitted.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static stubs.server.AgriService.num;
import static stubs.server.AgriService.str;
import static stubs.server.CloudServer.fail;
import static stubs.server.CloudServer.ok;

/**
 * Every answer is computed from the records of /agri/record/submit (create_at in seconds,
 * summary.area_size in m²) and their logs of /agri/record/logs, grouped by UTC day, contract and
 * land; lands (their bounds and obstacles) and contracts come from what the app saved. A day is named by its first second
 * (date_timestamp); the day list is paged newest first, PAGE_SIZE days a page, after the cursor
 * start_time.
 */
class RecordService {

    static final int PAGE_SIZE = 20;
    private static final long DAY = 24 * 3600;

    private final CloudServer server;

    RecordService(CloudServer server) {
        this.server = server;
    }

    CloudServer.Reply handle(CloudServer.Req r) {
        String user = server.userOf(r);
        if (user == null) return fail(4301, "invalid token");
        AgriService agri = server.agri;
        synchronized (agri) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject record : agri.records.values()) {
                if (user.equals(str(record, "user_guid"))) mine.add(record);
            }
            mine.sort((a, b) -> Long.compare(createAt(a), createAt(b)));
            switch (r.path) {
                case "/record/days":
                    return days(mine, r.param("start_time"));
                case "/record/profile":
                    return profile(user, mine);
                case "/record/day/contracts":
                    return contracts(agri, user, onDay(mine, r.param("date_timestamp")));
                case "/record/day/contract/lands":
                    return lands(agri, user, onDay(mine, r.param("date_timestamp")), r.param("contract_uid"));
                case "/record/day/land/records":
                    return landRecords(onDay(mine, r.param("date_timestamp")), r.param("land_guid"));
                case "/record/detail":
                    for (JsonObject record : mine) {
                        if (str(record, "guid").equals(r.param("guid"))) return ok(record);
                    }
                    return fail(2001, "no such record");
                case "/record/device/log":
                    return deviceLog(agri, mine, r.param("guid"));
            }
        }
        return CloudServer.Reply.notFound();
    }

    private static long createAt(JsonObject record) {
        return num(record, "create_at").longValue();
    }

    private static long dayOf(JsonObject record) {
        return createAt(record) / DAY * DAY;
    }

    private static double area(JsonObject record) {
        JsonElement summary = record.get("summary");
        return summary != null && summary.isJsonObject() ? num(summary.getAsJsonObject(), "area_size").doubleValue() : 0;
    }

    private static List<JsonObject> onDay(List<JsonObject> records, String day) {
        List<JsonObject> out = new ArrayList<>();
        if (day == null) return out;
        long start = Long.parseLong(day);
        for (JsonObject record : records) {
            if (dayOf(record) == start) out.add(record);
        }
        return out;
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private CloudServer.Reply days(List<JsonObject> records, String cursor) {
        long before = cursor == null || cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
        Map<Long, JsonObject> days = new LinkedHashMap<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i);
            long day = dayOf(record);
            JsonObject o = days.get(day);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("id", (int) (day / DAY));
                o.addProperty("guid", "day-" + day);
                o.addProperty("date_timestamp", day);
                o.addProperty("date", format("yyyy-MM-dd", day));
                o.addProperty("area_size", 0.0);
                days.put(day, o);
            }
            o.addProperty("area_size", o.get("area_size").getAsDouble() + area(record));
            o.addProperty("start_time", createAt(record));
        }
        JsonArray page = new JsonArray();
        for (JsonObject o : days.values()) {
            if (o.get("start_time").getAsLong() < before && page.size() < PAGE_SIZE) page.add(o);
        }
        return ok(page);
    }

    private CloudServer.Reply profile(String user, List<JsonObject> records) {
        double area = 0;
        for (JsonObject record : records) area += area(record);
        JsonObject o = new JsonObject();
        o.addProperty("id", Math.abs(user.hashCode()));
        o.addProperty("name", server.users.getOrDefault(user, ""));
        o.addProperty("grade", "");
        o.addProperty("avatar", "");
        o.addProperty("area_size", area);
        o.addProperty("years", records.isEmpty() ? 0 : (System.currentTimeMillis() / 1000 - createAt(records.get(0))) / (365.0 * DAY));
        o.addProperty("flights", records.size());
        return ok(o);
    }

    private CloudServer.Reply contracts(AgriService agri, String user, List<JsonObject> records) {
        AgriService.Account account = agri.accounts.get(user);
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject record : records) {
            String guid = str(record, "contract_guid");
            JsonObject o = out.get(guid);
            if (o == null) {
                AgriService.Rec c = account == null ? null : account.contracts.get(guid);
                JsonObject item = c == null ? new JsonObject() : c.item;
                o = new JsonObject();
                o.addProperty("guid", guid);
                o.addProperty("contract_uid", guid);
                for (String key : new String[]{"name", "address", "crop", "description"}) o.addProperty(key, str(item, key));
                o.addProperty("create_time", format("yyyy-MM-dd HH:mm:ss", createAt(record)));
                o.addProperty("area_size", 0.0);
                o.addProperty("spray_count", 0);
                o.addProperty("survey_area_size", 0.0);
                o.addProperty("survey_spray_count", 0);
                out.put(guid, o);
            }
            o.addProperty("area_size", o.get("area_size").getAsDouble() + area(record));
            o.addProperty("spray_count", o.get("spray_count").getAsInt() + 1);
        }
        return ok(new ArrayList<>(out.values()));
    }

    /** A saved land by its container or field guid: its GIS JSON (name, type, bounds, barriers). */
    private static JsonObject findLand(AgriService agri, String user, String contract, String guid) {
        List<Map<String, AgriService.Rec>> places = new ArrayList<>();
        if (agri.contractLands.containsKey(contract)) places.add(agri.contractLands.get(contract));
        AgriService.Account account = agri.accounts.get(user);
        if (account != null) places.add(account.lands);
        for (Map<String, AgriService.Rec> lands : places) {
            for (Map.Entry<String, AgriService.Rec> e : lands.entrySet()) {
                AgriService.Rec land = e.getValue();
                if (!land.deleted && (e.getKey().equals(guid) || guid.equals(str(land.item, "field_guid")))) return land.gis;
            }
        }
        return null;
    }

    private static JsonArray points(JsonElement bound) {
        JsonArray out = new JsonArray();
        if (bound == null || !bound.isJsonObject() || !bound.getAsJsonObject().has("points")) return out;
        for (JsonElement p : bound.getAsJsonObject().getAsJsonArray("points")) {
            JsonObject point = new JsonObject();
            point.add("lat", p.getAsJsonObject().get("lat"));
            point.add("lng", p.getAsJsonObject().get("lng"));
            out.add(point);
        }
        return out;
    }

    private CloudServer.Reply lands(AgriService agri, String user, List<JsonObject> records, String contract) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject record : records) {
            if (!str(record, "contract_guid").equals(contract == null ? "" : contract)) continue;
            String guid = str(record, "land_guid");
            JsonObject o = out.get(guid);
            if (o == null) {
                JsonObject gis = findLand(agri, user, str(record, "contract_guid"), guid);
                o = new JsonObject();
                o.add("id", record.get("land_id"));
                o.addProperty("guid", guid);
                o.addProperty("name", gis == null ? "" : str(gis, "name"));
                o.addProperty("type", gis == null ? num(record, "land_type").intValue() : num(gis, "type").intValue());
                o.addProperty("area_size", 0.0);
                o.addProperty("bound_area_size", gis == null ? 0.0 : num(gis, "bounds_area_size").doubleValue());
                JsonArray bounds = gis == null ? null : gis.getAsJsonArray("bounds");
                o.add("bound", points(bounds == null || bounds.size() == 0 ? null : bounds.get(0)));
                JsonArray barriers = new JsonArray();
                JsonArray obstacles = gis == null ? null : gis.getAsJsonArray("obstacles");
                if (obstacles != null) {
                    for (JsonElement b : obstacles) {
                        JsonObject barrier = new JsonObject();
                        barrier.add("points", points(b));
                        barriers.add(barrier);
                    }
                }
                o.add("barriers", barriers);
                out.put(guid, o);
            }
            o.addProperty("area_size", o.get("area_size").getAsDouble() + area(record));
        }
        JsonArray lands = new JsonArray();
        for (JsonObject o : out.values()) {
            double whole = o.remove("bound_area_size").getAsDouble();
            o.addProperty("scale", whole <= 0 ? 0 : Math.min(100, o.get("area_size").getAsDouble() * 100 / whole));
            lands.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("lands", lands);
        return ok(o);
    }

    private CloudServer.Reply landRecords(List<JsonObject> records, String land) {
        JsonArray out = new JsonArray();
        for (JsonObject record : records) {
            if (!str(record, "land_guid").equals(land == null ? "" : land)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("guid", str(record, "guid"));
            JsonElement uav = record.get("uav");
            o.addProperty("eq_model", uav != null && uav.isJsonObject() ? str(uav.getAsJsonObject(), "sn") : "");
            o.addProperty("start_time", format("HH:mm:ss", createAt(record)));
            JsonArray logs = server.agri.logs.get(str(record, "guid"));
            long seconds = 0;
            if (logs != null && logs.size() > 1) {
                seconds = (num(logs.get(logs.size() - 1).getAsJsonObject(), "timestamp").longValue()
                        - num(logs.get(0).getAsJsonObject(), "timestamp").longValue()) / 1000;
            }
            o.addProperty("flight_time", String.valueOf(seconds));
            out.add(o);
        }
        return ok(out);
    }

    /** The record's logs as samples: positions in degrees x 10^7, heights and speeds x 100, heading x 10. */
    private CloudServer.Reply deviceLog(AgriService agri, List<JsonObject> mine, String guid) {
        boolean own = false;
        for (JsonObject record : mine) own |= str(record, "guid").equals(guid);
        if (!own) return fail(2001, "no such record");
        JsonArray samples = new JsonArray();
        JsonArray logs = agri.logs.get(guid);
        if (logs != null) {
            for (JsonElement e : logs) {
                JsonObject log = e.getAsJsonObject();
                JsonObject f = new JsonObject();
                f.addProperty("current_latitude", Math.round(num(log, "lat").doubleValue() * 1e7));
                f.addProperty("current_longitude", Math.round(num(log, "lng").doubleValue() * 1e7));
                f.addProperty("current_height", Math.round(num(log, "alt").doubleValue() * 100));
                f.addProperty("current_absolute_height", Math.round(num(log, "alt").doubleValue() * 100));
                f.addProperty("current_heading", Math.round(num(log, "heading").doubleValue() * 10));
                f.addProperty("fix_mode", num(log, "fix_mode").intValue());
                f.addProperty("flight_mode", num(log, "flight_mode").intValue());
                f.addProperty("flight_status", num(log, "fc_status").intValue());
                f.addProperty("sensor_state", num(log, "fc_sensor_status").intValue());
                f.addProperty("diff_age", num(log, "rtk_diff").intValue());
                JsonObject sample = new JsonObject();
                sample.add("fields", f);
                sample.add("timestamp", log.get("timestamp"));
                samples.add(sample);
            }
        }
        JsonObject o = new JsonObject();
        o.add("fields", samples);
        return ok(o);
    }
}
