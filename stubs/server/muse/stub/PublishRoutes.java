// Stub server: uploads (POST /api/v1/upload, served back at GET /files/<key>) and publishing or
// editing a service (POST /api/v2/services, PUT /api/v2/services/{id}) into the "services" table.
package muse.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class PublishRoutes {

    /** Fields the server keeps for itself: a posted body can't set them. */
    private static final String[] OWN = {"service_id", "user_id", "user", "created_at", "order_count", "collection_count", "is_collected", "rating"};

    static void register(StubServer s) {
        s.route("POST", "/api/v1/upload", req -> {
            req.me();
            String type = req.headers.getOrDefault("content-type", "");
            int at = type.indexOf("boundary=");
            if (at < 0) throw new StubServer.Fail(400, "需要 multipart 的 file");
            byte[] data = part(req.raw, type.substring(at + 9).replace("\"", ""), "file");
            if (data == null) throw new StubServer.Fail(400, "需要 multipart 的 file");
            JsonObject file = new JsonObject();
            file.addProperty("key", UUID.randomUUID().toString());
            file.addProperty("data", Base64.getEncoder().encodeToString(data));
            s.table("files").add(file);
            JsonObject media = new JsonObject();
            media.addProperty("key", file.get("key").getAsString());
            media.addProperty("bucket", "muse");
            media.addProperty("type", "image/png");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            media.addProperty("width", image == null ? 0 : image.getWidth());
            media.addProperty("height", image == null ? 0 : image.getHeight());
            return media;
        });
        // Media's URL helpers add a size suffix such as "_/sq/300" after the key: the stored file is served.
        s.route("GET", "/files/+([^_/]+)(_/.*)?", req -> {
            for (JsonElement e : s.table("files")) {
                if (e.getAsJsonObject().get("key").getAsString().equals(req.p(1)))
                    return Base64.getDecoder().decode(e.getAsJsonObject().get("data").getAsString());
            }
            throw new StubServer.Fail(404, "文件不存在");
        });
        s.route("POST", "/api/v2/services", req -> {
            JsonObject me = req.me();
            JsonObject service = fields(req.json(), new JsonObject());
            long now = System.currentTimeMillis() / 1000;
            service.addProperty("service_id", String.valueOf(s.nextId("services", "service_id")));
            service.add("user_id", me.get("user_id"));
            service.addProperty("created_at", now);
            service.addProperty("updated_at", now);
            service.addProperty("order_count", 0);
            s.table("services").add(service);
            return DiscoverRoutes.shown(s, service, me);
        });
        s.route("PUT", "/api/v2/services/(\\d+)", req -> {
            JsonObject me = req.me();
            JsonObject service = s.find("services", "service_id", Long.parseLong(req.p(1)));
            if (service == null) throw new StubServer.Fail(404, "服务不存在");
            if (service.get("user_id").getAsLong() != me.get("user_id").getAsLong()) throw new StubServer.Fail(403, "只能编辑自己的服务");
            fields(req.json(), service);
            service.addProperty("updated_at", System.currentTimeMillis() / 1000);
            return DiscoverRoutes.shown(s, service, me);
        });
    }

    /** Copies the posted fields, but not the server's own, onto the service. */
    private static JsonObject fields(JsonObject body, JsonObject service) {
        for (String key : OWN) body.remove(key);
        body.entrySet().forEach(e -> service.add(e.getKey(), e.getValue()));
        return service;
    }

    /** The bytes of the multipart part with this name, or null. */
    private static byte[] part(byte[] raw, String boundary, String name) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String p : text.split("--" + Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head < 0 || !p.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String body = p.substring(head + 4);
            return body.substring(0, body.length() - (body.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
