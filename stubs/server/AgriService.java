// Stand-in for the Agri API host: lands, contracts and their lands, shares, the account's UAVs and devices, work records and their logs.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.CloudServer.GSON;
import static stubs.server.CloudServer.fail;
import static stubs.server.CloudServer.ok;

/**
 * Each change gets the next number of one counter; a sync page lists what changed after the
 * offset it is given, and the offset to ask for next (0 when nothing more is left).
 */
class AgriService {

    /** A land, a contract or a contract's land: its JSON, the number of its last change, deleted or not. */
    static final class Rec {
        /**
         * The JSON that list pages return. For a land it carries the container and field ids and
         * guids, name, area, centre and, for contract lands, the contract.
         */
        JsonObject item;
        /**
         * For a land, the geometry as last saved, with its guid and id replaced by the
         * container's. Contracts never set it, so it stays null for them.
         */
        JsonObject gis;
        /**
         * The counter value of the record's latest save or delete. Pages list the records whose
         * seq is above the offset asked for.
         */
        long seq;
        /**
         * Deleting only marks the record, so later pages can still report its guid under deletes.
         * Saving the same record again clears the mark.
         */
        boolean deleted;
    }

    /** A user's own lands, contracts and devices. */
    static final class Account {
        /**
         * Keyed by container guid, as saveLand puts them; a field guid finds a land only through a
         * scan.
         */
        final Map<String, Rec> lands = new LinkedHashMap<>();
        /**
         * Keyed by contract guid, which saveContract also writes into the contract's JSON.
         */
        final Map<String, Rec> contracts = new LinkedHashMap<>();
        /**
         * Filled through /admin/agri/uav, in arrival order; a second UAV with the same sn is
         * added, not merged.
         */
        final List<JsonObject> uavs = new ArrayList<>();
        /**
         * Replaced by /admin/agri/gs; until then it is null, and account detail answers JSON null.
         */
        JsonObject gs;
    }

    private final CloudServer server;
    /**
     * Shared by the lands, contracts and contract lands of every account, so the numbers in one
     * list have gaps. It starts at 0, so offset 0 covers every change.
     */
    private final AtomicLong seq = new AtomicLong();
    /**
     * Numeric ids for new lands and contracts; the first one made is 1001.
     */
    private final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** contract guid to its lands */
    final Map<String, Map<String, Rec>> contractLands = new LinkedHashMap<>();
    /** device id to serial number */
    final Map<String, String> devices = new LinkedHashMap<>();
    /**
     * Keyed by random id and read back without a token under /share/.
     */
    final Map<String, JsonObject> shares = new LinkedHashMap<>();
    /**
     * Work records keyed by guid; a record sent again with the same guid replaces the older one.
     */
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    /**
     * Log entries per record guid, appended across calls.
     */
    final Map<String, JsonArray> logs = new LinkedHashMap<>();
    /**
     * Operation reports in arrival order, each tagged with the sender's user guid.
     */
    final List<JsonObject> operations = new ArrayList<>();

    AgriService(CloudServer server) {
        this.server = server;
    }

    /**
     * Synchronized, so each request runs alone against the plain maps above. The order of checks
     * matters: shares and admin calls come first, then the four tokenless calls, and only after
     * them is a token required.
     */
    synchronized CloudServer.Reply handle(CloudServer.Req r) {
        String p = r.path;
        if (p.startsWith("/share/")) {
            JsonObject share = shares.get(p.substring("/share/".length()));
            return share == null ? CloudServer.Reply.notFound() : CloudServer.Reply.json(share);
        }
        if (p.startsWith("/admin/agri/")) return admin(r, p.substring("/admin/agri/".length()));
        // calls that carry no token
        switch (p) {
            case "/agri/uav/sn": {
                // The serial number registered for this device id through /admin/agri/device.
                String sn = devices.get(r.param("device_id"));
                return sn == null ? fail(2001, "unknown device") : ok(sn);
            }
            case "/agri/device": {
                String sn = devices.get(r.param("id"));
                if (sn == null) return fail(2001, "unknown device");
                JsonObject d = new JsonObject();
                d.addProperty("id", r.param("id"));
                d.addProperty("sn", sn);
                return ok(d);
            }
            case "/agri/record/submit":
                return submitRecord(r);
            case "/agri/record/logs":
                return submitLogs(r);
        }
        String user = server.userOf(r);
        if (user == null) return fail(4301, "invalid token");
        // A valid token without an account yet gets an empty one, so a new user sees no lands or
        // contracts rather than an error.
        Account account = accounts.computeIfAbsent(user, k -> new Account());
        switch (p) {
            case "/agri/account/detail": {
                JsonObject o = new JsonObject();
                o.add("uavs", GSON.toJsonTree(account.uavs));
                o.add("gs", account.gs);
                return ok(o);
            }
            case "/agri/uav/rename":
                // Only the caller's own UAVs are searched, and the first one whose sn matches is
                // renamed.
                for (JsonObject uav : account.uavs) {
                    if (r.param("sn").equals(str(uav, "sn"))) {
                        uav.addProperty("name", r.param("name"));
                        return ok(null);
                    }
                }
                return fail(2001, "no such uav");
            case "/agri/operation/record": {
                JsonObject o = new JsonObject();
                o.addProperty("user_guid", user);
                // A parameter that was not sent is stored as JSON null.
                for (String key : new String[]{"type", "sn", "remark", "timestamp"}) o.addProperty(key, r.param(key));
                operations.add(o);
                return ok(null);
            }
            case "/agri/contracts":
                return contractPage(account, r.json().getAsJsonObject());
            case "/agri/contract/save":
                return saveContract(account, user, r.json().getAsJsonObject());
            case "/agri/contract/delete": {
                // Only the contract is marked; its lands stay in contractLands as they are. The
                // new seq puts its guid under deletes in the next contract page.
                Rec c = account.contracts.get(r.param("guid"));
                if (c == null || c.deleted) return fail(2001, "no such contract");
                c.deleted = true;
                c.seq = seq.incrementAndGet();
                return ok(null);
            }
            case "/agri/contract/lands": {
                Rec c = account.contracts.get(r.param("contract_guid"));
                if (c == null || c.deleted) return fail(2001, "no such contract");
                // The page comes from this contract's land map, with offsets in the shared seq.
                JsonObject page = landPage(lands(r.param("contract_guid")), r.param("offset"), r.param("limit"));
                page.add("contract_id", c.item.get("id"));
                return ok(page);
            }
            case "/agri/contract/land":
                return detail(findContractLand(account, r.param("guid")));
            case "/agri/contract/land/save": {
                Rec c = account.contracts.get(r.param("contract_guid"));
                if (c == null || c.deleted) return fail(2001, "no such contract");
                // saveLand copies contract_id and contract_uid from the contract's JSON into the
                // land.
                return saveLand(lands(str(c.item, "guid")), r.json().getAsJsonObject(), c.item);
            }
            case "/agri/contract/land/delete": {
                JsonArray deleted = new JsonArray();
                // Each guid is looked up across all of the user's contracts. Guids not found or
                // already deleted are left out, so the answer lists only what this call deleted.
                for (JsonElement guid : r.json().getAsJsonArray()) {
                    Rec land = findContractLand(account, guid.getAsString());
                    if (land != null) {
                        land.deleted = true;
                        land.seq = seq.incrementAndGet();
                        deleted.add(guid);
                    }
                }
                return ok(deleted);
            }
            case "/agri/contract/land/add":
            case "/agri/contract/land/bind":
                return addToContract(account, r.json().getAsJsonObject(), p.endsWith("/add"));
            case "/agri/contract/land/unbind": {
                JsonObject body = r.json().getAsJsonObject();
                // Only the named contract's lands are searched. For an unknown guid, lands() makes
                // an empty map, and nothing is removed.
                Map<String, Rec> target = lands(str(body, "contract_guid"));
                JsonArray removed = new JsonArray();
                for (JsonElement guid : body.getAsJsonArray("fields")) {
                    Rec land = target.get(guid.getAsString());
                    if (land != null && !land.deleted) {
                        land.deleted = true;
                        land.seq = seq.incrementAndGet();
                        removed.add(guid);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("fields", removed);
                return ok(o);
            }
            case "/agri/contract/land/personal": {
                JsonObject body = r.json().getAsJsonObject();
                // The target account is created if it does not exist yet.
                Account owner = accounts.computeIfAbsent(str(body, "user_uid"), k -> new Account());
                JsonArray saved = new JsonArray();
                for (JsonElement guid : body.getAsJsonArray("fields")) {
                    Rec land = findContractLand(account, guid.getAsString());
                    // A missing guid ends the call, but the lands before it in the list are
                    // already copied.
                    if (land == null) return fail(2001, "no such land " + guid.getAsString());
                    JsonObject copy = land.gis.deepCopy();
                    // A blank guid makes saveLand create a new land in the owner's list instead of
                    // overwriting one.
                    copy.addProperty("guid", "");
                    saveLand(owner.lands, copy, null);
                    saved.add(guid);
                }
                return ok(saved);
            }
            case "/agri/share": {
                // The id is random, so each share call creates a new entry, even for the same
                // guids.
                String id = UUID.randomUUID().toString();
                JsonObject share = new JsonObject();
                share.addProperty("type", r.param("type"));
                share.add("guids", CloudServer.GSON.fromJson(r.param("guids"), JsonArray.class));
                share.addProperty("user_guid", user);
                shares.put(id, share);
                // The link points back at this server's /share/ path, which is answered without a
                // token.
                return ok(server.url() + "share/" + id);
            }
            case "/agri/lands":
                return ok(landPage(account.lands, r.param("offset"), r.param("limit")));
            case "/agri/land/detail":
                // Looks up by container guid only; a field guid gives 2001.
                return detail(account.lands.get(r.param("guid")));
            case "/agri/land": {
                // Matches container_field_id while scanning in insertion order and skipping
                // deleted lands.
                long id = Long.parseLong(r.param("id"));
                for (Rec land : account.lands.values()) {
                    if (!land.deleted && land.item.get("container_field_id").getAsLong() == id) return ok(land.gis);
                }
                return fail(2001, "no such land");
            }
            case "/agri/land/save":
                return saveLand(account.lands, r.json().getAsJsonObject(), null);
            case "/agri/land/delete": {
                JsonArray deleted = new JsonArray();
                for (JsonElement guid : r.json().getAsJsonArray()) {
                    Rec land = account.lands.get(guid.getAsString());
                    // Unknown and already deleted guids are skipped and not echoed back.
                    if (land != null && !land.deleted) {
                        land.deleted = true;
                        land.seq = seq.incrementAndGet();
                        deleted.add(guid);
                    }
                }
                return ok(deleted);
            }
        }
        return CloudServer.Reply.notFound();
    }

    /**
     * Creates and keeps an empty map the first time a contract guid is seen, so callers never get
     * null.
     */
    private Map<String, Rec> lands(String contractGuid) {
        return contractLands.computeIfAbsent(contractGuid, k -> new LinkedHashMap<>());
    }

    private Rec findContractLand(Account account, String guid) {
        // Goes through contracts in insertion order, including ones marked deleted; the first live
        // land under that key wins.
        for (String contract : account.contracts.keySet()) {
            Rec land = lands(contract).get(guid);
            if (land != null && !land.deleted) return land;
        }
        return null;
    }

    /**
     * Answers the stored geometry under field, carrying the container guid and id that saveLand
     * put in it.
     */
    private CloudServer.Reply detail(Rec land) {
        if (land == null || land.deleted) return fail(2001, "no such land");
        JsonObject o = new JsonObject();
        o.add("field", land.gis);
        return ok(o);
    }

    /**
     * Creates or updates a land from its geometry. The land's guid, when known, names the land to
     * update (as its container guid or its field guid); otherwise a new land is made, keeping the
     * guid as its field guid.
     */
    CloudServer.Reply saveLand(Map<String, Rec> into, JsonObject gis, JsonObject contract) {
        String guid = str(gis, "guid");
        // First by key, which is the container guid. Then by field guid, in a scan with no break,
        // so the last live match wins.
        Rec land = into.get(guid);
        if (land == null) {
            for (Rec each : into.values()) {
                if (!each.deleted && guid.equals(str(each.item, "field_guid"))) land = each;
            }
        }
        // For a new land, one id serves as both container id and field id, and the map key is a
        // fresh container guid.
        if (land == null) {
            land = new Rec();
            land.item = new JsonObject();
            long id = ids.incrementAndGet();
            String container = UUID.randomUUID().toString();
            land.item.addProperty("container_field_id", id);
            land.item.addProperty("container_field_guid", container);
            land.item.addProperty("field_id", id);
            // A guid that was sent becomes the field guid, so a later save with it finds this land
            // again; an empty guid gets a random one.
            land.item.addProperty("field_guid", guid.isEmpty() ? UUID.randomUUID().toString() : guid);
            into.put(container, land);
        }
        String container = str(land.item, "container_field_guid");
        JsonObject item = land.item;
        // Fields missing from the geometry become empty text or 0 through str and num. The
        // geometry's bounds_area_size is stored as bound_area_size.
        item.addProperty("name", str(gis, "name"));
        item.addProperty("type", num(gis, "type"));
        item.addProperty("source", num(gis, "source"));
        item.addProperty("bound_area_size", num(gis, "bounds_area_size"));
        item.addProperty("create_at", num(gis, "create_at").longValue());
        long now = System.currentTimeMillis();
        // Seconds, and milliseconds times ten. For example, now = 12345 gives update_at 12 and
        // update_microts 123450.
        item.addProperty("update_at", now / 1000);
        item.addProperty("update_microts", now * 10);
        item.addProperty("area_id", 0);
        item.addProperty("area_name", "");
        item.addProperty("city_id", 0);
        item.addProperty("city_name", "");
        item.addProperty("province_id", 0);
        item.addProperty("province_name", "");
        // The centre is the plain mean of the first boundary's points. For example, (10, 20) and
        // (12, 22) give centre (11, 21) and bound_count 2. Without a boundary the count is 0 and
        // the centre is (0, 0).
        double lat = 0, lng = 0;
        int count = 0;
        JsonArray bounds = gis.getAsJsonArray("bounds");
        if (bounds != null && bounds.size() > 0) {
            for (JsonElement point : bounds.get(0).getAsJsonObject().getAsJsonArray("points")) {
                lat += num(point.getAsJsonObject(), "lat").doubleValue();
                lng += num(point.getAsJsonObject(), "lng").doubleValue();
                count++;
            }
        }
        item.addProperty("bound_count", count);
        item.addProperty("center_lat", count == 0 ? 0 : lat / count);
        item.addProperty("center_lng", count == 0 ? 0 : lng / count);
        // Only contract lands carry the contract's id and guid.
        if (contract != null) {
            item.add("contract_id", contract.get("id"));
            item.addProperty("contract_uid", str(contract, "guid"));
        }
        // Stored as a copy, so later changes to the request object leave the store as it is. Its
        // guid becomes the container guid, which detail and /agri/land answer.
        land.gis = gis.deepCopy();
        land.gis.addProperty("guid", container);
        land.gis.add("id", item.get("container_field_id"));
        // Saving revives a deleted land and moves it to the end of the change order.
        land.deleted = false;
        land.seq = seq.incrementAndGet();
        JsonObject saved = new JsonObject();
        saved.add("container_field_id", item.get("container_field_id"));
        saved.addProperty("container_field_guid", container);
        return ok(saved);
    }

    /** The changes after offset, at most limit of them, oldest first. */
    private JsonObject landPage(Map<String, Rec> lands, String offsetText, String limitText) {
        // Without an offset every change is listed; without a limit, up to 20.
        long offset = offsetText == null ? 0 : Long.parseLong(offsetText);
        int limit = limitText == null ? 20 : Integer.parseInt(limitText);
        List<Rec> changed = changedAfter(lands, offset);
        JsonArray items = new JsonArray();
        JsonArray deletes = new JsonArray();
        // Example: changes with seq 4, 7 and 9, limit 2, and 9 deleted. Items hold 4 and 7,
        // remain_count is 2 and next_offset is 7. Asking again from 7 gives 9 under deletes,
        // remain_count 0 and next_offset 0.
        int taken = Math.min(limit, changed.size());
        int remain = 0;
        for (int i = 0; i < changed.size(); i++) {
            Rec land = changed.get(i);
            // Counts every live record after the offset, including those on this page, not only
            // those left for later pages.
            if (!land.deleted) remain++;
            if (i >= taken) continue;
            // Deleted lands are reported by container guid.
            if (land.deleted) deletes.add(str(land.item, "container_field_guid"));
            else items.add(land.item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("deletes", deletes);
        page.addProperty("remain_count", remain);
        // 0 marks the end; otherwise this is the seq of the last record on the page.
        page.addProperty("next_offset", taken < changed.size() ? changed.get(taken - 1).seq : 0);
        return page;
    }

    private CloudServer.Reply contractPage(Account account, JsonObject request) {
        // Pages hold a fixed 20 contracts; a negative or missing position reads as 0.
        long position = Math.max(0, num(request, "position").longValue());
        List<Rec> changed = changedAfter(account.contracts, position);
        int taken = Math.min(20, changed.size());
        JsonArray data = new JsonArray();
        JsonArray deletes = new JsonArray();
        for (Rec c : changed.subList(0, taken)) {
            if (c.deleted) deletes.add(str(c.item, "guid"));
            else data.add(c.item);
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("deletes", deletes);
        // Same rule as landPage: the seq of the last contract taken when more remain, else 0.
        page.addProperty("position", taken < changed.size() ? changed.get(taken - 1).seq : 0);
        return ok(page);
    }

    private CloudServer.Reply saveContract(Account account, String user, JsonObject body) {
        String guid = str(body, "guid");
        // An empty or unknown guid creates a contract with a fresh random guid, and the guid sent
        // is not kept.
        Rec c = guid.isEmpty() ? null : account.contracts.get(guid);
        if (c == null) {
            c = new Rec();
            guid = UUID.randomUUID().toString();
            body.addProperty("id", ids.incrementAndGet());
            account.contracts.put(guid, c);
        } else {
            // An update keeps the stored numeric id; the rest of the JSON is replaced by the body
            // as sent.
            body.add("id", c.item.get("id"));
        }
        body.addProperty("guid", guid);
        // Without a user_uid, the contract belongs to the caller.
        if (str(body, "user_uid").isEmpty()) body.addProperty("user_uid", user);
        long now = System.currentTimeMillis();
        body.addProperty("update_microts", now * 10);
        double survey = 0;
        // survey_area_size sums the live lands' bound_area_size at save time. Later land changes
        // leave it as it is until the contract is saved again.
        for (Rec land : lands(guid).values()) {
            if (!land.deleted) survey += num(land.item, "bound_area_size").doubleValue();
        }
        body.addProperty("survey_area_size", survey);
        // spray_area_size is kept as sent, or set to 0 when absent.
        if (!body.has("spray_area_size")) body.addProperty("spray_area_size", 0.0);
        // The body itself becomes both the stored item and the reply.
        c.item = body;
        c.deleted = false;
        c.seq = seq.incrementAndGet();
        return ok(body);
    }

    /** Copies the user's own lands (by field or container guid) into a contract. */
    private CloudServer.Reply addToContract(Account account, JsonObject body, boolean list) {
        String contractGuid = str(body, "contract_guid");
        Rec c = account.contracts.get(contractGuid);
        if (c == null || c.deleted) return fail(2001, "no such contract");
        // Uses field_guids when present, else fields.
        JsonArray guids = body.has("field_guids") ? body.getAsJsonArray("field_guids") : body.getAsJsonArray("fields");
        JsonArray added = new JsonArray();
        JsonArray addedGuids = new JsonArray();
        for (JsonElement g : guids) {
            String guid = g.getAsString();
            // Looks up by container guid first, then by field guid. This scan includes deleted
            // lands and keeps the last match, and a deleted result is refused below.
            Rec own = account.lands.get(guid);
            if (own == null) {
                for (Rec each : account.lands.values()) {
                    if (guid.equals(str(each.item, "field_guid"))) own = each;
                }
            }
            // Fails on the first unknown land, while the lands before it stay copied into the
            // contract.
            if (own == null || own.deleted) return fail(2001, "no such land " + guid);
            JsonObject copy = own.gis.deepCopy();
            // A blank guid makes every add a new contract land, so adding the same land twice
            // gives two copies.
            copy.addProperty("guid", "");
            // saveLandData unwraps the ok envelope to reach container_field_guid.
            JsonObject saved = (JsonObject) GSON.toJsonTree(saveLandData(lands(contractGuid), copy, c.item));
            JsonObject bean = new JsonObject();
            bean.addProperty("field_guid", guid);
            bean.add("container_field_guid", saved.get("container_field_guid"));
            added.add(bean);
            addedGuids.add(guid);
        }
        // /add answers pairs of field guid and container guid; /bind answers only the guids.
        if (list) return ok(added);
        JsonObject o = new JsonObject();
        o.add("fields", addedGuids);
        return ok(o);
    }

    private JsonElement saveLandData(Map<String, Rec> into, JsonObject gis, JsonObject contract) {
        CloudServer.Reply reply = saveLand(into, gis, contract);
        // Reads saveLand's reply bytes back as JSON, because saveLand only returns a Reply.
        JsonObject envelope = GSON.fromJson(new String(reply.bytes, java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
        return envelope.get("data");
    }

    private CloudServer.Reply submitRecord(CloudServer.Req r) {
        // The record arrives as JSON text in the record parameter.
        JsonObject record = GSON.fromJson(r.param("record"), JsonObject.class);
        if (record == null) return fail(4001, "no record");
        // A record without a guid is stored under a random key, and its JSON stays without a guid.
        String guid = record.has("guid") ? str(record, "guid") : UUID.randomUUID().toString();
        // the upload service's client sends no team headers: such a record is in the user's own workspace, ""
        record.addProperty("workspace", r.header("workspace") == null ? "" : r.header("workspace"));
        // Without a team-guid header, JSON null is stored.
        record.addProperty("team", r.header("team-guid"));
        records.put(guid, record);
        return ok(null);
    }

    private CloudServer.Reply submitLogs(CloudServer.Req r) {
        // Logs arrive as JSON text that holds the record guid and an array of entries.
        JsonObject pack = GSON.fromJson(r.param("logs"), JsonObject.class);
        if (pack == null || !pack.has("guid")) return fail(4001, "no logs");
        JsonArray into = logs.computeIfAbsent(str(pack, "guid"), k -> new JsonArray());
        // Entries are appended to what earlier calls sent for the guid; a pack without logs only
        // creates the empty list.
        if (pack.has("logs")) into.addAll(pack.getAsJsonArray("logs"));
        return ok(null);
    }

    /** What only other systems make: a user's UAVs and ground station, devices; and a read-back of records. */
    private CloudServer.Reply admin(CloudServer.Req r, String what) {
        switch (what) {
            case "uav": {
                JsonObject uav = r.json().getAsJsonObject();
                // Keyed by the user parameter as a user guid; the account is created when missing,
                // and each call adds one more UAV.
                accounts.computeIfAbsent(r.param("user"), k -> new Account()).uavs.add(uav);
                return ok(uav);
            }
            case "gs": {
                accounts.computeIfAbsent(r.param("user"), k -> new Account()).gs = r.json().getAsJsonObject();
                return ok(null);
            }
            case "device":
                // A later call with the same id replaces the serial number.
                devices.put(r.param("id"), r.param("sn"));
                return ok(null);
            case "records": {
                JsonObject o = new JsonObject();
                // The whole stores are returned, not paged.
                o.add("records", GSON.toJsonTree(records));
                o.add("logs", GSON.toJsonTree(logs));
                o.add("operations", GSON.toJsonTree(operations));
                return ok(o);
            }
        }
        return CloudServer.Reply.notFound();
    }

    /**
     * Takes records strictly after the offset, sorted by seq; the maps are keyed, so each record
     * appears once.
     */
    private static List<Rec> changedAfter(Map<String, Rec> recs, long offset) {
        List<Rec> changed = new ArrayList<>();
        for (Rec rec : recs.values()) {
            if (rec.seq > offset) changed.add(rec);
        }
        changed.sort(Comparator.comparingLong(a -> a.seq));
        return changed;
    }

    /**
     * Missing or JSON null gives an empty string; numbers come back as their text.
     */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Missing or JSON null gives the Integer 0, so longValue and doubleValue still work on it.
     */
    static Number num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsNumber();
    }
}
