package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The game detail screen's paths: the game's details and rating, its comments (kept in the
 * "comments" table: app_id, userid, star 0-5, content, create_time), its gift packs and claiming a
 * code from one. A claimed code goes into the "cardbox" table, one row per claim:
 * {id (the code_id), userid, app_id, gift_id, type (the game's "1" H5 / "2" mobile), code,
 * update_time ("yyyy-MM-dd HH:mm:ss")}, which the user's card box (Ucenter/cardbox) reads.
 */
final class GameDetailApi {

    private static final int COMMENTS_PAGE = 20;

    private GameDetailApi() {
    }

    static void register(StubServer s) {
        s.on("Detail/index", GameDetailApi::detail);
        s.on("Index/getCommentList", GameDetailApi::comments);
        s.on("Index/addComment", GameDetailApi::addComment);
        s.on("Libao/getAppLibaoList", GameDetailApi::gifts);
        s.on("Libao/getLibaoDetail", GameDetailApi::giftDetail);
        s.on("Libao/getGift", GameDetailApi::claim);
    }

    /** The game with its type names, screenshots and rating: avg_star 0-10, star_numN the share of N-star ratings. */
    private static JSONObject detail(Call c) throws JSONException {
        JSONObject game = c.store().find("games", "id", c.param("appid"));
        if (game == null) {
            return c.fail("游戏不存在");
        }
        JSONArray types = new JSONArray();
        JSONArray typeIds = game.getJSONArray("types");
        for (int i = 0; i < typeIds.length(); i++) {
            JSONObject type = c.store().find("types", "id", typeIds.getString(i));
            if (type != null) {
                types.put(type.getString("name"));
            }
        }
        JSONArray images = new JSONArray();
        JSONArray urls = game.getJSONArray("images");
        for (int i = 0; i < urls.length(); i++) {
            images.put(new JSONObject().put("img_url", urls.getString(i)));
        }
        JSONObject data = new JSONObject()
                .put("name", game.getString("name"))
                .put("icon", game.getString("icon"))
                .put("bg_image", game.getString("bg_image"))
                .put("title_image", game.getString("title_image"))
                .put("remark", game.getString("remark"))
                .put("desc", game.getString("desc"))
                .put("androidurl", game.getString("androidurl"))
                .put("type", types)
                .put("image", images);
        List<JSONObject> rated = c.store().where("comments", "app_id", game.getString("id"));
        double sum = 0;
        int[] counts = new int[6];
        for (JSONObject comment : rated) {
            double star = comment.getDouble("star");
            sum += star;
            counts[(int) Math.min(5, Math.max(1, Math.round(star)))]++;
        }
        data.put("avg_star", rated.isEmpty() ? 0 : Math.round(sum / rated.size() * 2 * 10) / 10.0);
        // like a grouped count, a star level nobody gave has no share
        for (int n = 1; n <= 5; n++) {
            if (counts[n] > 0) {
                data.put("star_num" + n, Math.round(100.0 * counts[n] / rated.size()) / 100.0);
            }
        }
        return c.ok(data);
    }

    /** One page (20, newest first) of the game's comments; past the last page an empty list. */
    private static JSONObject comments(Call c) throws JSONException {
        List<JSONObject> rows = c.store().where("comments", "app_id", c.param("appid"));
        int page = Math.max(1, Integer.parseInt(c.param("page") == null ? "1" : c.param("page")));
        JSONArray data = new JSONArray();
        for (int i = rows.size() - 1 - (page - 1) * COMMENTS_PAGE; i >= 0 && data.length() < COMMENTS_PAGE; i--) {
            JSONObject comment = rows.get(i);
            JSONObject user = c.store().find("users", "id", comment.getString("userid"));
            data.put(new JSONObject()
                    .put("content", comment.getString("content"))
                    .put("star", comment.getString("star"))
                    .put("head_img", user == null ? "" : user.getString("head_img"))
                    .put("mem_name", user == null ? "" : user.optString("nickname", user.getString("username"))));
        }
        return c.ok(data);
    }

    /** Keeps the user's comment; Detail/index averages it into the game's rating. */
    private static JSONObject addComment(Call c) throws JSONException {
        JSONObject user = c.store().find("users", "id", c.param("userid"));
        if (user == null) {
            return c.fail("请先登录");
        }
        if (c.store().find("games", "id", c.param("appid")) == null) {
            return c.fail("游戏不存在");
        }
        c.store().add("comments", new JSONObject()
                .put("app_id", c.param("appid"))
                .put("userid", user.getString("id"))
                .put("star", String.valueOf(Double.parseDouble(c.param("star"))))
                .put("content", c.param("content"))
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return c.ok(null, "添加成功");
    }

    /** The game's gift packs, grouped under the game's icon; no packs, an empty list. */
    private static JSONObject gifts(Call c) throws JSONException {
        JSONObject game = c.store().find("games", "id", c.param("appid"));
        JSONArray libaoList = new JSONArray();
        List<JSONObject> packs = c.store().where("gifts", "app_id", c.param("appid"));
        if (game != null && !packs.isEmpty()) {
            JSONArray gift = new JSONArray();
            for (JSONObject pack : packs) {
                gift.put(new JSONObject()
                        .put("id", pack.getString("id"))
                        .put("title", pack.getString("title"))
                        .put("content", pack.getString("content"))
                        .put("total", pack.getString("total"))
                        .put("remain", String.valueOf(pack.getJSONArray("codes").length())));
            }
            libaoList.put(new JSONObject().put("game_icon", game.getString("icon")).put("gift", gift));
        }
        return c.ok(new JSONObject().put("libaoList", libaoList));
    }

    /** The pack and up to three other packs of the same game, each with the game's name. */
    private static JSONObject giftDetail(Call c) throws JSONException {
        JSONObject pack = c.store().find("gifts", "id", c.param("giftid"));
        if (pack == null) {
            return c.fail("礼包不存在");
        }
        List<JSONObject> others = new ArrayList<>(c.store().where("gifts", "app_id", pack.getString("app_id")));
        others.remove(pack);
        others = others.subList(0, Math.min(3, others.size()));
        JSONArray relation = new JSONArray();
        for (JSONObject other : others) {
            relation.put(pack(c, other).put("name", game(c, other).getString("name")));
        }
        return c.ok(new JSONObject().put("detail", pack(c, pack).put("app_id", pack.getString("app_id"))
                .put("desc", pack.getString("desc"))).put("relation", relation));
    }

    private static JSONObject pack(Call c, JSONObject pack) throws JSONException {
        return new JSONObject()
                .put("id", pack.getString("id"))
                .put("title", pack.getString("title"))
                .put("content", pack.getString("content"))
                .put("game_icon", game(c, pack).getString("icon"))
                .put("remain", String.valueOf(pack.getJSONArray("codes").length()))
                .put("total", pack.getString("total"))
                .put("starttime", pack.getString("starttime"))
                .put("endtime", pack.getString("endtime"));
    }

    private static JSONObject game(Call c, JSONObject pack) throws JSONException {
        return c.store().find("games", "id", pack.getString("app_id"));
    }

    /** Hands the user the pack's next code, once per user, and puts it in the user's card box. */
    private static JSONObject claim(Call c) throws JSONException {
        JSONObject user = c.store().find("users", "id", c.param("userid"));
        if (user == null) {
            return c.fail("请先登录");
        }
        JSONObject pack = c.store().find("gifts", "id", c.param("giftid"));
        if (pack == null) {
            return c.fail("礼包不存在");
        }
        for (JSONObject claimed : c.store().where("cardbox", "userid", user.getString("id"))) {
            if (claimed.getString("gift_id").equals(pack.getString("id"))) {
                return c.fail("您已经领取过该礼包");
            }
        }
        JSONArray codes = pack.getJSONArray("codes");
        if (codes.length() == 0) {
            return c.fail("礼包已领完");
        }
        String code = (String) codes.remove(0);
        c.store().add("cardbox", new JSONObject()
                .put("userid", user.getString("id"))
                .put("app_id", pack.getString("app_id"))
                .put("gift_id", pack.getString("id"))
                .put("type", game(c, pack).getString("type"))
                .put("code", code)
                .put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return c.ok(new JSONObject().put("code", code), "领取成功");
    }
}
