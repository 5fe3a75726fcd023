// Stub server: the account screens' calls: bind captchas, binding a phone, binding and unbinding
// social accounts (stored in the user's "bindings"), the user's push settings and the push registration id
// of the user's device (stored in the user's "registration_id").
package muse.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

class EntranceRoutes {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        s.route("POST", "/captcha", req -> {
            String tel = req.q("tel");
            if (tel == null || !tel.matches("1\\d{10}")) throw new StubServer.Fail(400, "手机号格式不正确");
            JsonObject captcha = new JsonObject();
            captcha.addProperty("tel", tel);
            captcha.addProperty("captcha", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("captchas").add(captcha);
            return new JsonObject();
        });
        s.route("POST", "/bind", req -> {
            JsonObject me = req.me();
            String tel = req.q("tel");
            if (!String.valueOf(req.q("password")).equals(AccountRoutes.str(me, "password"))) throw new StubServer.Fail(400, "密码错误");
            JsonObject captcha = null;
            for (JsonElement e : s.table("captchas")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("tel").getAsString().equals(tel)) captcha = c;
            }
            if (captcha == null || !captcha.get("captcha").getAsString().equals(req.q("captcha"))) throw new StubServer.Fail(400, "验证码错误");
            for (JsonElement e : s.table("users")) {
                if (tel.equals(AccountRoutes.str(e.getAsJsonObject(), "tel"))) throw new StubServer.Fail(400, "该手机号已被绑定");
            }
            s.table("captchas").remove(captcha);
            me.addProperty("tel", tel);
            return AccountRoutes.shown(me);
        });
        s.route("POST", "/bind/(\\w+)/", req -> {
            JsonObject me = req.me();
            unbind(me, req.p(1));
            JsonObject binding = new JsonObject();
            binding.addProperty("service_name", req.p(1));
            binding.addProperty("auth_type", req.p(1));
            binding.addProperty("bind_id", req.q("uid"));
            binding.add("user_id", me.get("user_id"));
            binding.addProperty("created_at", System.currentTimeMillis() / 1000);
            me.getAsJsonArray("bindings").add(binding);
            return AccountRoutes.shown(me);
        });
        s.route("POST", "/unbind/(\\w+)/", req -> {
            JsonObject me = req.me();
            if (!unbind(me, req.p(1))) throw new StubServer.Fail(400, "未绑定该账号");
            return AccountRoutes.shown(me);
        });
        s.route("GET", "/api/v1/push_settings", req -> pushSettings(s, req.me()));
        s.route("PUT", "/api/v1/push_settings", req -> {
            JsonObject settings = pushSettings(s, req.me()), sent = req.json();
            for (String key : new String[]{"private", "notification"}) {
                if (sent.has(key)) settings.addProperty(key, sent.get(key).getAsInt() == 1 ? 1 : 0);
            }
            return settings;
        });
        s.route("POST", "/api/v1/push_tokens", req -> {
            req.me().addProperty("registration_id", req.q("registration_id"));
            return new JsonObject();
        });
    }

    /** Drops the user's binding of a service; whether there was one. */
    private static boolean unbind(JsonObject user, String service) {
        if (!user.has("bindings")) user.add("bindings", new JsonArray());
        JsonArray bindings = user.getAsJsonArray("bindings");
        for (JsonElement e : bindings) {
            if (service.equals(AccountRoutes.str(e.getAsJsonObject(), "service_name"))) return bindings.remove(e);
        }
        return false;
    }

    /** The user's push settings row; a user who never set them has everything pushed. */
    private static JsonObject pushSettings(StubServer s, JsonObject user) {
        JsonObject row = s.find("push_settings", "user_id", user.get("user_id").getAsLong());
        if (row == null) {
            row = new JsonObject();
            row.add("user_id", user.get("user_id"));
            row.addProperty("private", 1);
            row.addProperty("notification", 1);
            s.table("push_settings").add(row);
        }
        return row;
    }
}
