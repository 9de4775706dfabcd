package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The mine tab's Ucenter paths: saving the profile with its head and background images
 * (Ucenter/setuser), the user's card box of claimed gift codes (Ucenter/cardbox) and deleting a code
 * from it (Ucenter/deletecardbox). The card box is the "cardbox" table that Libao/getGift fills, one
 * row per code: {id (the code_id), userid, app_id, gift_id, type ("1" H5 / "2" mobile), code,
 * update_time}. Kept images are served and their URLs go into the user's head_img / bg_img, which
 * Ucenter/getuser returns.
 */
final class MineApi {

    private MineApi() {
    }

    static void register(StubServer s) {
        // MyDocActivity counts the save as done only when "error" reads exactly "修改成功"; the mine
        // tab's background upload sends no userid, so the session's user is taken.
        s.on("Ucenter/setuser", c -> {
            JSONObject user = user(c);
            if (user == null) {
                return c.fail("请先登录");
            }
            for (String key : new String[]{"nickname", "sex", "intro", "birthday", "address"}) {
                if (c.param(key) != null) {
                    user.put(key, c.param(key));
                }
            }
            for (String key : new String[]{"head_img", "bg_img"}) {
                if (c.file(key) != null) {
                    user.put(key, c.keep(c.file(key)));
                }
            }
            return c.ok(null, "修改成功");
        });

        // data.cardbox: the user's codes of the type, last claimed first.
        s.on("Ucenter/cardbox", c -> {
            JSONObject user = user(c);
            if (user == null) {
                return c.fail("请先登录");
            }
            List<JSONObject> rows = c.store().where("cardbox", "userid", user.getString("id"));
            JSONArray cardbox = new JSONArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.get(i);
                if (c.param("type") == null || c.param("type").equals(row.getString("type"))) {
                    cardbox.put(entry(c, row));
                }
            }
            return c.ok(new JSONObject().put("cardbox", cardbox));
        });

        s.on("Ucenter/deletecardbox", c -> {
            JSONObject user = user(c);
            JSONArray rows = c.store().table("cardbox");
            for (int i = 0; user != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("id").equals(c.param("code_id")) && row.getString("userid").equals(user.getString("id"))) {
                    rows.remove(i);
                    return c.ok(null, "删除成功");
                }
            }
            return c.fail(user == null ? "请先登录" : "礼包不存在");
        });
    }

    /** The user the call names under "userid", or the session's user. */
    private static JSONObject user(Call c) {
        String id = c.param("userid");
        return id == null || id.isEmpty() ? c.user() : c.store().find("users", "id", id);
    }

    /** A code with its pack's title, content and codes left, and its game's name and icon. */
    private static JSONObject entry(Call c, JSONObject row) throws JSONException {
        JSONObject pack = c.store().find("gifts", "id", row.getString("gift_id"));
        JSONObject game = c.store().find("games", "id", row.getString("app_id"));
        return new JSONObject().put("code_id", row.getString("id")).put("code", row.getString("code"))
                .put("title", pack.getString("title")).put("content", pack.getString("content"))
                .put("remain", String.valueOf(pack.getJSONArray("codes").length()))
                .put("name", game.getString("name")).put("game_icon", game.getString("icon"))
                .put("update_time", row.getString("update_time"));
    }
}
