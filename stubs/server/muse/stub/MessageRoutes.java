// Stub server: chat rooms and their chatlogs, system notification groups and their notifications.
// Each room keeps an unread count per member ("unread": {"<user id>": n}); reading a room's list clears the reader's.
package muse.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MessageRoutes {

    static void register(StubServer s) {
        s.route("GET", "/api/v1/chatrooms/?", req -> {
            String me = req.me().get("user_id").getAsString();
            List<JsonElement> rooms = new ArrayList<>();
            for (JsonElement e : s.table("chatrooms")) {
                if (member(e.getAsJsonObject(), me)) rooms.add(shown(s, e.getAsJsonObject(), "chatlogs", me));
            }
            rooms.sort(Comparator.comparingLong(r -> -latest(r.getAsJsonObject(), "chatlogs")));
            return StubServer.page(rooms, req.qi("page", 1), req.qi("limit", 30));
        });
        s.route("GET", "/api/v1/chatrooms/(\\d+)/chatlog", req -> messages(s, req, "chatrooms", "chatlogs"));
        s.route("GET", "/api/v1/notifications/?", req -> {
            String me = req.me().get("user_id").getAsString();
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.table("notification_groups")) {
                if (member(e.getAsJsonObject(), me)) groups.add(shown(s, e.getAsJsonObject(), "notifications", me));
            }
            return groups;
        });
        s.route("GET", "/api/v1/notifications/(\\d+)", req -> messages(s, req, "notification_groups", "notifications"));
    }

    /** A page of a room's messages, newest first: below max, or the first ones after since, or the latest. */
    private static JsonArray messages(StubServer s, StubServer.Req req, String rooms, String table) {
        String me = req.me().get("user_id").getAsString();
        JsonObject room = s.find(rooms, "room_id", Long.parseLong(req.p(1)));
        if (room == null || !member(room, me)) throw new StubServer.Fail(404, "会话不存在");
        long max = req.qi("max", Integer.MAX_VALUE);
        long since = req.qi("since", -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject m = e.getAsJsonObject();
            long id = m.get("message_id").getAsLong();
            if (m.get("room_id").equals(room.get("room_id")) && id < max && id > since) list.add(m);
        }
        // After since the oldest come first, so that paging forward leaves no gap.
        list.sort(Comparator.comparingLong(m -> (since < 0 ? -1 : 1) * m.get("message_id").getAsLong()));
        int limit = req.qi("limit", 30);
        List<JsonObject> page = list.subList(0, Math.min(limit, list.size()));
        page.sort(Comparator.comparingLong(m -> -m.get("message_id").getAsLong()));
        room.getAsJsonObject("unread").addProperty(me, 0);
        JsonArray out = new JsonArray();
        for (JsonObject m : page) out.add(withSender(s, m));
        return out;
    }

    /** A room as the list shows it to user me: its unread count for me and its latest message (in a list named as its table). */
    private static JsonObject shown(StubServer s, JsonObject room, String table, String me) {
        JsonObject copy = room.deepCopy();
        JsonElement unread = room.getAsJsonObject("unread").get(me);
        copy.addProperty("unread", unread == null ? 0 : unread.getAsInt());
        JsonArray last = new JsonArray();
        JsonObject newest = null;
        for (JsonElement e : s.table(table)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("room_id").equals(room.get("room_id"))
                    && (newest == null || m.get("message_id").getAsLong() > newest.get("message_id").getAsLong())) newest = m;
        }
        if (newest != null) last.add(withSender(s, newest));
        copy.add(table, last);
        return copy;
    }

    /** The message with its sender's public profile in message.from. */
    private static JsonObject withSender(StubServer s, JsonObject m) {
        JsonObject copy = m.deepCopy();
        JsonObject sender = m.has("from") ? s.find("users", "user_id", m.get("from").getAsLong()) : null;
        if (sender != null) copy.getAsJsonObject("message").add("from", AccountRoutes.shown(sender));
        return copy;
    }

    private static boolean member(JsonObject room, String userId) {
        for (JsonElement u : room.getAsJsonArray("users")) if (u.getAsString().equals(userId)) return true;
        return false;
    }

    private static long latest(JsonObject room, String field) {
        JsonArray last = room.getAsJsonArray(field);
        return last.size() == 0 ? 0 : last.get(0).getAsJsonObject().get("created_at").getAsLong();
    }
}
