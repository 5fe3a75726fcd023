// Stub server: accounts, tokens and users (the auth module's oauth/access_token and users/me).
// Tokens it issues expire after TOKEN_LIFETIME seconds.
package muse.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class AccountRoutes {
    private static final long TOKEN_LIFETIME = 3600;

    static void register(StubServer s) {
        s.route("POST", "/oauth/access_token", req -> {
            String grant = req.q("grant_type");
            JsonObject user = null;
            if ("password".equals(grant)) {
                for (JsonElement e : s.table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    String name = req.q("username");
                    boolean named = name != null && (name.equals(str(u, "username")) || name.equals(str(u, "email")) || name.equals(str(u, "tel")));
                    if (named && String.valueOf(req.q("password")).equals(str(u, "password"))) user = u;
                }
                if (user == null) throw new StubServer.Fail(400, "用户名或密码错误");
            } else if ("refresh_token".equals(grant)) {
                JsonObject old = token(s, "refresh_token", req.q("refresh_token"));
                if (old == null) throw new StubServer.Fail(401, "Invalid Refresh Token");
                s.table("tokens").remove(old);
                user = s.find("users", "user_id", old.get("user_id").getAsLong());
            } else {
                throw new StubServer.Fail(400, "unsupported_grant_type");
            }
            return issue(s, user.get("user_id").getAsLong());
        });
        s.route("GET", "/users/me", req -> shown(req.me()));
    }

    /** The user an "Authorization: bearer <token>" header names, while the token lives. */
    static JsonObject userOf(StubServer s, String authorization) {
        if (authorization == null || !authorization.startsWith("bearer ")) return null;
        synchronized (s.db) {
            JsonObject token = token(s, "access_token", authorization.substring(7));
            if (token == null || token.get("expires_at").getAsLong() < System.currentTimeMillis()) return null;
            return s.find("users", "user_id", token.get("user_id").getAsLong());
        }
    }

    /** A user as others see it: without the password. */
    static JsonObject shown(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject issue(StubServer s, long userId) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", TOKEN_LIFETIME);
        token.addProperty("user_id", userId);
        token.addProperty("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
        s.table("tokens").add(token);
        return token;
    }

    private static JsonObject token(StubServer s, String key, String value) {
        for (JsonElement e : s.table("tokens")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
