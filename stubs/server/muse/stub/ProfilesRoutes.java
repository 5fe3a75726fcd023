// Stub server: users' profiles (users/{id}), their services, boards and the creations in a board.
package muse.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ProfilesRoutes {

    static void register(StubServer s) {
        s.route("GET", "/api/v1/users/(\\d+)", req -> AccountRoutes.shown(user(s, req.p(1))));
        s.route("GET", "/api/v1/users/(\\d+)/services", req ->
                StubServer.page(owned(s, "services", user(s, req.p(1))), req.qi("page", 1), req.qi("limit", 30)));
        s.route("GET", "/api/v1/users/(\\d+)/boards", req ->
                StubServer.page(owned(s, "boards", user(s, req.p(1))), req.qi("page", 1), req.qi("limit", 30)));
        s.route("GET", "/api/v1/users/(\\d+)/boards/(\\d+)/creations", req -> {
            JsonObject board = s.find("boards", "board_id", Long.parseLong(req.p(2)));
            if (board == null || board.get("user_id").getAsLong() != Long.parseLong(req.p(1))) throw new StubServer.Fail(404, "画板不存在");
            // Newest pin first; max is the cursor: only pins below it.
            long max = req.q("max") == null ? Long.MAX_VALUE : Long.parseLong(req.q("max"));
            List<JsonElement> pins = new ArrayList<>();
            for (JsonElement e : s.table("creations")) {
                JsonObject pin = e.getAsJsonObject();
                if (pin.get("board_id").getAsLong() == board.get("board_id").getAsLong() && pin.get("pin_id").getAsLong() < max) pins.add(pin);
            }
            pins.sort((a, b) -> Long.compare(b.getAsJsonObject().get("pin_id").getAsLong(), a.getAsJsonObject().get("pin_id").getAsLong()));
            return StubServer.page(pins, 1, req.qi("limit", 30));
        });
    }

    private static JsonObject user(StubServer s, String id) {
        JsonObject user = s.find("users", "user_id", Long.parseLong(id));
        if (user == null) throw new StubServer.Fail(404, "用户不存在");
        return user;
    }

    /** The rows of a table that belong to the user, in stored order. */
    private static List<JsonElement> owned(StubServer s, String table, JsonObject user) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("user_id") && row.get("user_id").getAsLong() == user.get("user_id").getAsLong()) rows.add(row);
        }
        return rows;
    }
}
