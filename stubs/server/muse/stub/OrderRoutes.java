// Stub server: orders (create, list by role and state tab, get, update, confirm), their workflow
// (messages, files and status checkpoints) and the Alipay sign call. Status steps follow the
// app's config.json orders.statuses: a role may only take the action codes listed for it there.
package muse.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class OrderRoutes {

    private static final List<Integer> DONE = Arrays.asList(65, 66, 67), CLOSED = Arrays.asList(5, 6, 7, -16);
    /** The merchant key the sign call signs with; it never leaves the server. */
    private static final byte[] KEY = new SecureRandom().generateSeed(32);

    static void register(StubServer s) throws IOException {
        JsonArray statuses = JsonParser.parseString(new String(Files.readAllBytes(new File(
                "src/main/assets/config.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("orders").getAsJsonArray("statuses");

        s.route("POST", "/api/v1/orders", req -> {
            JsonObject me = req.me(), body = req.json();
            JsonObject service = service(s, body.has("service_id") ? body.get("service_id").getAsString() : "");
            if (service == null) throw new StubServer.Fail(404, "服务不存在");
            JsonObject order = new JsonObject();
            order.addProperty("order_id", String.valueOf(Math.max(1000, s.nextId("orders", "order_id"))));
            order.add("buyer_id", me.get("user_id"));
            order.add("seller_id", service.get("user_id"));
            order.add("service_id", service.get("service_id"));
            order.addProperty("created_at", System.currentTimeMillis() / 1000);
            order.addProperty("status", 15);
            edit(order, body, service);
            s.table("orders").add(order);
            checkpoint(s, order, me, 15);
            return shown(s, order);
        });
        s.route("GET", "/api/v1/orders", req -> {
            long me = req.me().get("user_id").getAsLong();
            boolean sold = "sold".equals(req.q("type"));
            String state = String.valueOf(req.q("state"));
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : s.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                int status = o.get("status").getAsInt();
                String tab = DONE.contains(status) ? "done" : CLOSED.contains(status) ? "closed" : "doing";
                boolean mine = o.get(sold ? "seller_id" : "buyer_id").getAsLong() == me;
                boolean waiting = tab.equals("doing") && actions(statuses, status, sold).size() > 0;
                if (mine && (tab.equals(state) || state.equals("waiting") && waiting)) list.add(0, shown(s, o));
            }
            return StubServer.page(list, req.qi("page", 1), req.qi("limit", 30));
        });
        s.route("GET", "/api/v1/orders/(\\d+)", req -> shown(s, party(s, req)));
        s.route("PUT", "/api/v1/orders/(\\d+)", req -> {
            JsonObject order = party(s, req), body = req.json();
            boolean seller = isSeller(order, req.me());
            int status = body.has("status") ? body.get("status").getAsInt() : order.get("status").getAsInt();
            // 25 (confirm) and 35 (pay) have calls of their own.
            if (status == 25 || status == 35 || !actions(statuses, order.get("status").getAsInt(), seller).contains(status))
                throw new StubServer.Fail(400, "订单当前状态不允许该操作");
            if (status == 15 && seller) {
                order.add("price", body.get("price"));
            } else if (status == 15) {
                edit(order, body, service(s, order.get("service_id").getAsString()));
            } else if (status == 65) {
                order.add("rating", body.get("rating"));
            }
            if (status != order.get("status").getAsInt()) {
                order.addProperty("status", status);
                checkpoint(s, order, req.me(), status);
            }
            return shown(s, order);
        });
        s.route("POST", "/api/v1/orders/(\\d+)/confirm", req -> {
            JsonObject order = party(s, req), body = req.json();
            if (!isSeller(order, req.me()) || !actions(statuses, order.get("status").getAsInt(), true).contains(25))
                throw new StubServer.Fail(400, "订单当前状态不允许该操作");
            for (String key : new String[]{"price", "duration", "unit"}) order.add(key, body.get(key));
            order.addProperty("status", 25);
            checkpoint(s, order, req.me(), 25);
            return shown(s, order);
        });
        s.route("GET", "/api/v1/orders/(\\d+)/workflow", req -> {
            String id = party(s, req).get("order_id").getAsString();
            long max = req.qi("max", Integer.MAX_VALUE), since = req.qi("since", 0);
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : s.table("workflows")) {
                JsonObject w = e.getAsJsonObject();
                long wid = w.get("workflow_id").getAsLong();
                boolean status = "status".equals(req.q("filter"));
                if (w.get("order_id").getAsString().equals(id) && wid < max && wid > since && (!status || !w.has("to_id")))
                    list.add(shownWorkflow(s, w));
            }
            // Newest first.
            list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("workflow_id").getAsLong(), a.getAsJsonObject().get("workflow_id").getAsLong()));
            return StubServer.page(list, 1, req.qi("limit", 30));
        });
        s.route("POST", "/api/v1/orders/(\\d+)/workflow", req -> {
            JsonObject order = party(s, req), me = req.me(), body = req.json();
            String text = body.has("text") ? body.get("text").getAsString() : "";
            if (text.isEmpty() && !body.has("file")) throw new StubServer.Fail(400, "消息不能为空");
            JsonObject w = workflow(s, order, me);
            w.add("to_id", order.get(isSeller(order, me) ? "buyer_id" : "seller_id"));
            JsonObject message = new JsonObject();
            message.addProperty("text", text);
            if (body.has("file")) message.add("file", body.get("file"));
            if (body.has("filename")) message.add("filename", body.get("filename"));
            message.add("status", order.get("status"));
            w.add("message", message);
            return shownWorkflow(s, w);
        });
        // Signs the Alipay order string of an order awaiting the buyer's payment, for its price.
        s.route("POST", "/api/v1/alipay/sign", req -> {
            String info = req.json().get("body").getAsString();
            JsonObject order = s.find("orders", "order_id", Long.parseLong(field(info, "out_trade_no")));
            if (order == null || order.get("buyer_id").getAsLong() != req.me().get("user_id").getAsLong()
                    || order.get("status").getAsInt() != 25 || order.get("price").getAsDouble() != Double.parseDouble(field(info, "total_fee")))
                throw new StubServer.Fail(400, "订单当前状态不允许支付");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            JsonObject result = new JsonObject();
            result.addProperty("result", Base64.getEncoder().encodeToString(mac.doFinal(info.getBytes(StandardCharsets.UTF_8))));
            return result;
        });
    }

    /** The codes a role may take from a status, as config.json lists them. */
    private static List<Integer> actions(JsonArray statuses, int status, boolean seller) {
        List<Integer> codes = new ArrayList<>();
        for (JsonElement e : statuses) {
            if (e.getAsJsonObject().get("code").getAsInt() != status) continue;
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray(seller ? "seller" : "buyer"))
                codes.add(a.getAsJsonObject().get("code").getAsInt());
        }
        return codes;
    }

    /** The buyer's choices: quantities, extras and requirement; the price is worked out from the service. */
    private static void edit(JsonObject order, JsonObject body, JsonObject service) {
        JsonObject extra = body.has("extra") && body.get("extra").isJsonObject() ? body.getAsJsonObject("extra") : new JsonObject();
        JsonObject offer = service.has("extra") && service.get("extra").isJsonObject() ? service.getAsJsonObject("extra") : new JsonObject();
        int count = body.has("design_num") ? Math.max(1, body.get("design_num").getAsInt()) : 1;
        double price = service.get("price").getAsDouble() * count;
        JsonArray chosen = new JsonArray(), asked = extra.has("sub_services") ? extra.getAsJsonArray("sub_services") : new JsonArray();
        JsonArray subs = offer.has("sub_services") ? offer.getAsJsonArray("sub_services") : new JsonArray();
        for (int i = 0; i < subs.size() && i < asked.size(); i++) {
            // Kept at the service's index, as the app pairs them, even when none is taken.
            int number = Math.max(0, asked.get(i).getAsJsonObject().get("number").getAsInt());
            JsonObject sub = subs.get(i).getAsJsonObject().deepCopy();
            sub.addProperty("number", number);
            chosen.add(sub);
            price += sub.get("price").getAsDouble() * number;
        }
        JsonObject saved = new JsonObject();
        saved.add("sub_services", chosen);
        if (extra.has("urgent") && !extra.get("urgent").isJsonNull() && offer.has("urgent")) {
            saved.add("urgent", offer.get("urgent"));
            price += offer.getAsJsonObject("urgent").get("price").getAsDouble();
        }
        if (extra.has("files")) saved.add("files", extra.get("files"));
        order.add("extra", saved);
        order.addProperty("design_num", count);
        order.addProperty("number", count);
        order.addProperty("price", price);
        for (String key : new String[]{"name", "desc"}) if (body.has(key)) order.add(key, body.get(key));
    }

    /** The order of the path, if the caller is its buyer or seller. */
    private static JsonObject party(StubServer s, StubServer.Req req) {
        long me = req.me().get("user_id").getAsLong();
        JsonObject order = s.find("orders", "order_id", Long.parseLong(req.p(1)));
        if (order == null || order.get("buyer_id").getAsLong() != me && order.get("seller_id").getAsLong() != me)
            throw new StubServer.Fail(404, "订单不存在");
        return order;
    }

    private static boolean isSeller(JsonObject order, JsonObject user) {
        return order.get("seller_id").getAsLong() == user.get("user_id").getAsLong();
    }

    private static JsonObject service(StubServer s, String id) {
        for (JsonElement e : s.table("services")) {
            if (e.getAsJsonObject().get("service_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject workflow(StubServer s, JsonObject order, JsonObject from) {
        JsonObject w = new JsonObject();
        w.addProperty("workflow_id", s.nextId("workflows", "workflow_id"));
        w.add("order_id", order.get("order_id"));
        w.add("from_id", from.get("user_id"));
        w.addProperty("created_at", System.currentTimeMillis() / 1000);
        s.table("workflows").add(w);
        return w;
    }

    /** A status checkpoint: a workflow entry with no receiver. */
    private static void checkpoint(StubServer s, JsonObject order, JsonObject from, int status) {
        JsonObject message = new JsonObject();
        message.addProperty("status", status);
        workflow(s, order, from).add("message", message);
    }

    private static JsonObject user(StubServer s, JsonElement id) {
        JsonObject user = s.find("users", "user_id", id.getAsLong());
        return user == null ? new JsonObject() : AccountRoutes.shown(user);
    }

    private static JsonObject shown(StubServer s, JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.add("buyer", user(s, order.get("buyer_id")));
        copy.add("seller", user(s, order.get("seller_id")));
        JsonObject service = service(s, order.get("service_id").getAsString());
        if (service != null) {
            service = service.deepCopy();
            service.add("user", copy.get("seller"));
            copy.add("service", service);
        }
        return copy;
    }

    private static JsonObject shownWorkflow(StubServer s, JsonObject w) {
        JsonObject copy = w.deepCopy();
        copy.add("from", user(s, w.get("from_id")));
        if (w.has("to_id")) copy.add("to", user(s, w.get("to_id")));
        return copy;
    }

    /** A quoted field of an Alipay order string: name="value". */
    private static String field(String info, String name) {
        Matcher m = Pattern.compile("(^|&)" + name + "=\"([^\"]*)\"").matcher(info);
        if (!m.find()) throw new StubServer.Fail(400, "缺少 " + name);
        return m.group(2);
    }
}
