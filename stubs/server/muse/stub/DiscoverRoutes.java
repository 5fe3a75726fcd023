// Stub server: the discover area (services feed and search, service detail and delete,
// collections, designers and designer search), answered from the "services", "collections" and
// "users" tables.
package muse.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class DiscoverRoutes {

    static void register(StubServer s) {
        s.route("GET", "/api/v1/services/recommends", req ->
                shownPage(s, req, sorted(all(s, "services", o -> true), "weight")));
        s.route("GET", "/api/v1/services", req -> {
            String category = req.q("category"), sub = req.q("sub_category"), q = req.q("q"), completeIn = req.q("complete_in");
            boolean urgent = "true".equals(req.q("urgent"));
            List<JsonElement> list = all(s, "services", o -> (category == null || category.equals(AccountRoutes.str(o, "category")))
                    && (sub == null || sub.equals(AccountRoutes.str(o, "sub_category")))
                    && (!urgent || o.has("extra") && o.getAsJsonObject("extra").has("urgent"))
                    && (completeIn == null || within(hours(o), completeIn))
                    && (q == null || contains(AccountRoutes.str(o, "name"), q) || o.has("tags") && contains(o.get("tags").toString(), q)));
            return shownPage(s, req, sorted(list, req.q("sort") == null ? "weight" : req.q("sort")));
        });
        s.route("GET", "/api/v2/services/(\\d+)", req -> shown(s, service(s, req.p(1)), req.user));
        s.route("DELETE", "/api/v1/services/(\\d+)", req -> {
            JsonObject service = service(s, req.p(1));
            if (service.get("user_id").getAsLong() != req.me().get("user_id").getAsLong()) throw new StubServer.Fail(403, "无权删除");
            s.table("services").remove(service);
            for (Iterator<JsonElement> it = s.table("collections").iterator(); it.hasNext(); ) {
                if (req.p(1).equals(AccountRoutes.str(it.next().getAsJsonObject(), "service_id"))) it.remove();
            }
            return new JsonObject();
        });
        s.route("POST", "/api/v1/collections/(\\d+)", req -> {
            long me = req.me().get("user_id").getAsLong();
            service(s, req.p(1));
            if (collection(s, me, req.p(1)) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("user_id", me);
                c.addProperty("service_id", req.p(1));
                c.addProperty("created_at", System.currentTimeMillis() / 1000);
                s.table("collections").add(c);
            }
            return new JsonObject();
        });
        s.route("DELETE", "/api/v1/collections/(\\d+)", req -> {
            JsonObject c = collection(s, req.me().get("user_id").getAsLong(), req.p(1));
            if (c == null) throw new StubServer.Fail(404, "未收藏");
            s.table("collections").remove(c);
            return new JsonObject();
        });
        s.route("GET", "/api/v1/users/(\\d+)/collections", req -> {
            long user = Long.parseLong(req.p(1));
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : s.table("collections")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_id").getAsLong() == user) list.add(0, service(s, AccountRoutes.str(c, "service_id")));
            }
            return shownPage(s, req, list);
        });
        s.route("GET", "/api/v1/designers/recommends", req ->
                designerPage(req, sorted(all(s, "users", DiscoverRoutes::designer), "order_count")));
        s.route("GET", "/api/v1/designers", req -> {
            String major = req.q("major"), q = req.q("q");
            List<JsonElement> list = all(s, "users", o -> designer(o)
                    && (major == null || o.has("category") && o.getAsJsonArray("category").contains(new JsonPrimitive(major)))
                    && (q == null || contains(AccountRoutes.str(o, "username"), q) || contains(AccountRoutes.str(o, "name"), q)));
            String sort = "rating".equals(req.q("sort")) ? "extra.rating" : "created_at".equals(req.q("sort")) ? "user_id" : "order_count";
            return designerPage(req, sorted(list, sort));
        });
    }

    /** A stored service as the app reads it: with its seller, whether the viewer collected it and its collection count. */
    public static JsonObject shown(StubServer s, JsonObject service, JsonObject viewer) {
        JsonObject copy = service.deepCopy();
        JsonObject owner = owner(s, service);
        if (owner != null) copy.add("user", AccountRoutes.shown(owner));
        int count = 0;
        for (JsonElement e : s.table("collections")) {
            if (service.get("service_id").getAsString().equals(AccountRoutes.str(e.getAsJsonObject(), "service_id"))) count++;
        }
        copy.addProperty("collection_count", count);
        copy.addProperty("is_collected", viewer != null
                && collection(s, viewer.get("user_id").getAsLong(), service.get("service_id").getAsString()) != null);
        return copy;
    }

    private static JsonArray shownPage(StubServer s, StubServer.Req req, List<JsonElement> list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : StubServer.page(list, req.qi("page", 1), req.qi("limit", 30))) out.add(shown(s, e.getAsJsonObject(), req.user));
        return out;
    }

    private static JsonArray designerPage(StubServer.Req req, List<JsonElement> list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : StubServer.page(list, req.qi("page", 1), req.qi("limit", 30))) out.add(AccountRoutes.shown(e.getAsJsonObject()));
        return out;
    }

    private static boolean designer(JsonObject user) {
        return user.has("is_creation_designer") && user.get("is_creation_designer").getAsBoolean();
    }

    static JsonObject service(StubServer s, String id) {
        JsonObject service = s.find("services", "service_id", Long.parseLong(id));
        if (service == null) throw new StubServer.Fail(404, "服务不存在");
        return service;
    }

    private static JsonObject owner(StubServer s, JsonObject service) {
        return s.find("users", "user_id", service.get("user_id").getAsLong());
    }

    private static JsonObject collection(StubServer s, long user, String serviceId) {
        for (JsonElement e : s.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsLong() == user && serviceId.equals(AccountRoutes.str(c, "service_id"))) return c;
        }
        return null;
    }

    private static List<JsonElement> all(StubServer s, String table, Predicate<JsonObject> keep) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : s.table(table)) if (keep.test(e.getAsJsonObject())) list.add(e);
        return list;
    }

    /** Sorted by a numeric field (a dotted path for nested ones), highest first. */
    private static List<JsonElement> sorted(List<JsonElement> list, String field) {
        list.sort(Comparator.comparingDouble((JsonElement e) -> number(e.getAsJsonObject(), field)).reversed());
        return list;
    }

    private static double number(JsonObject o, String path) {
        JsonElement e = o;
        for (String key : path.split("\\.")) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has(key)) return 0;
            e = e.getAsJsonObject().get(key);
        }
        return e.isJsonPrimitive() ? e.getAsDouble() : 0;
    }

    /** A service's completion time in hours (a month counted as 31 days). */
    private static double hours(JsonObject service) {
        JsonObject in = service.getAsJsonObject("complete_in");
        int unit = List.of("hour", "day", "week", "month").indexOf(AccountRoutes.str(in, "unit"));
        return in.get("number").getAsDouble() * new int[]{1, 24, 168, 744}[unit];
    }

    /** Whether hours fall in a range as the app sends it: "[from" (from on) or "to)" (below to). */
    private static boolean within(double hours, String range) {
        double bound = Double.parseDouble(range.replaceAll("[\\[)]", ""));
        return range.startsWith("[") ? hours >= bound : hours < bound;
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase().contains(q.toLowerCase());
    }
}
