// Stub server: the logged-in user's wallet (balance), its history of transfers (newest first)
// and withdrawals to an Alipay account, which may not exceed the balance.
package muse.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class WalletRoutes {

    static void register(StubServer s) {
        s.route("GET", "/api/v1/wallet", req -> wallet(s, req.me()));
        s.route("GET", "/api/v1/wallet/history", req -> {
            JsonElement me = req.me().get("user_id");
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : s.table("transfers")) {
                if (e.getAsJsonObject().get("user_id").equals(me)) list.add(e);
            }
            list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("created_at").getAsLong(), a.getAsJsonObject().get("created_at").getAsLong()));
            return StubServer.page(list, req.qi("page", 1), req.qi("limit", 30));
        });
        s.route("POST", "/api/v1/wallet", req -> {
            JsonObject wallet = wallet(s, req.me());
            double money = Double.parseDouble(req.q("money")), balance = wallet.get("money").getAsDouble();
            if (money <= 0 || req.q("account_id") == null || req.q("account_id").isEmpty())
                throw new StubServer.Fail(400, "提现信息不完整");
            if (money > balance) throw new StubServer.Fail(400, "提现金额超出余额");
            wallet.addProperty("money", balance - money);
            JsonObject transfer = new JsonObject();
            transfer.add("user_id", wallet.get("user_id"));
            // The app reads a withdrawal's type by this name (TransferKt).
            transfer.addProperty("type", "withdrow");
            transfer.addProperty("money", money);
            transfer.addProperty("account_type", req.q("type"));
            transfer.addProperty("account_id", req.q("account_id"));
            transfer.addProperty("created_at", System.currentTimeMillis() / 1000);
            s.table("transfers").add(transfer);
            return wallet;
        });
    }

    /** The user's wallet; one with nothing in it is made on first use. */
    private static JsonObject wallet(StubServer s, JsonObject me) {
        JsonObject wallet = s.find("wallets", "user_id", me.get("user_id").getAsLong());
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.add("user_id", me.get("user_id"));
            wallet.addProperty("money", 0.0);
            s.table("wallets").add(wallet);
        }
        return wallet;
    }
}
