// Stand-in for the no-fly service: the no-fly areas in pages and each user's whitelist.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /nofly/areas?page=N (from 1) answers {version, pages, areas} with PAGE_SIZE areas a page;
 * GET /nofly/whitelist?accessId=ID answers that user's entries. The areas and entries come in
 * through POST /admin/nofly/area (an area; it gets the next id and the version goes up) and
 * POST /admin/nofly/white?accessId=ID (an entry {areaId, startDate, endDate}).
 */
class NoFlyService {

    static final int PAGE_SIZE = 50;

    private final List<JsonObject> areas = new ArrayList<>();
    private final Map<String, JsonArray> whitelists = new LinkedHashMap<>();
    private int version;
    private long nextId = 1;

    synchronized CloudServer.Reply handle(CloudServer.Req r) {
        switch (r.path) {
            case "/nofly/areas": {
                int page = Integer.parseInt(r.param("page") == null ? "1" : r.param("page"));
                int pages = (areas.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(areas.size(), page * PAGE_SIZE); i++) {
                    list.add(areas.get(i));
                }
                JsonObject o = new JsonObject();
                o.addProperty("version", version);
                o.addProperty("pages", pages);
                o.add("areas", list);
                return CloudServer.Reply.json(o);
            }
            case "/nofly/whitelist": {
                String accessId = r.param("accessId");
                if (accessId == null) return new CloudServer.Reply(400, "text/plain", new byte[0]);
                JsonArray list = whitelists.get(accessId);
                return CloudServer.Reply.json(list == null ? new JsonArray() : list);
            }
            case "/admin/nofly/area": {
                JsonObject area = r.json().getAsJsonObject();
                area.addProperty("id", nextId++);
                areas.add(area);
                version++;
                return CloudServer.Reply.json(area);
            }
            case "/admin/nofly/white": {
                JsonElement entry = r.json();
                whitelists.computeIfAbsent(r.param("accessId"), k -> new JsonArray()).add(entry);
                return CloudServer.Reply.json(entry);
            }
            default:
                return CloudServer.Reply.notFound();
        }
    }
}
