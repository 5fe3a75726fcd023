// Stub server: official requirements (paged list, one, its html page, sign-up) and the buyers'
// submitted requirements, which join the same list. entry is the asking user's own sign-up.
package muse.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class RequirementRoutes {

    static void register(StubServer s) {
        s.route("GET", "/api/v1/requirements", req -> {
            JsonObject me = req.me();
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : s.table("requirements")) list.add(0, shown(s, e.getAsJsonObject(), me));
            return StubServer.page(list, req.qi("page", 1), req.qi("limit", 30));
        });
        s.route("GET", "/api/v1/requirements/(\\d+)", req -> shown(s, requirement(s, req), req.me()));
        s.route("GET", "/api/v1/html/requirements/(\\d+)/", req -> {
            JsonObject me = AccountRoutes.userOf(s, "bearer " + req.headers.get("access-token"));
            if (me == null) throw new StubServer.Fail(401, "Need Login");
            JsonObject r = requirement(s, req);
            return "<html><body><h3>" + AccountRoutes.str(r, "name") + "</h3><p>需求方: " + AccountRoutes.str(r, "owner")
                    + "</p><p>" + String.valueOf(AccountRoutes.str(r, "desc")) + "</p></body></html>";
        });
        s.route("POST", "/api/v1/requirements/(\\d+)/entry", req -> {
            JsonObject me = req.me(), r = requirement(s, req);
            if (r.get("close_entry_at").getAsLong() < System.currentTimeMillis() / 1000)
                throw new StubServer.Fail(400, "报名已截止");
            JsonObject entry = entry(s, r, me);
            if (entry == null) {
                entry = new JsonObject();
                entry.add("requirement_id", r.get("requirement_id"));
                entry.add("user_id", me.get("user_id"));
                s.table("requirement_entries").add(entry);
            }
            entry.addProperty("price", Double.parseDouble(req.q("price")));
            entry.addProperty("number", Integer.parseInt(req.q("number")));
            return shown(s, r, me);
        });
        s.route("POST", "/api/v1/requirements", req -> {
            JsonObject me = req.me(), r = new JsonObject();
            r.addProperty("requirement_id", s.nextId("requirements", "requirement_id"));
            r.add("user_id", me.get("user_id"));
            for (String key : new String[]{"category", "sub_category", "owner", "price", "desc"}) r.addProperty(key, req.q(key));
            r.addProperty("name", req.q("desc"));
            r.addProperty("close_entry_at", Long.parseLong(req.q("deadline")));
            r.add("cover", JsonParser.parseString(req.q("extra")).getAsJsonObject().get("files"));
            s.table("requirements").add(r);
            return r;
        });
    }

    private static JsonObject requirement(StubServer s, StubServer.Req req) {
        JsonObject r = s.find("requirements", "requirement_id", Long.parseLong(req.p(1)));
        if (r == null) throw new StubServer.Fail(404, "需求不存在");
        return r;
    }

    private static JsonObject entry(StubServer s, JsonObject r, JsonObject me) {
        for (JsonElement e : s.table("requirement_entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("requirement_id").equals(r.get("requirement_id")) && entry.get("user_id").equals(me.get("user_id"))) return entry;
        }
        return null;
    }

    private static JsonObject shown(StubServer s, JsonObject r, JsonObject me) {
        JsonObject copy = r.deepCopy();
        JsonObject entry = entry(s, r, me);
        if (entry != null) copy.add("entry", entry);
        return copy;
    }
}
