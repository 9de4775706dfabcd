package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home tab's and the game lists' paths, computed from the seeded "games" and "types" tables:
 * the home page (also the paged "more" lists), a category's paged games, the categories of a kind
 * (every category counts as featured, jingxuan=1), the hot-search batches and the search by keyword.
 */
final class GameListApi {

    /** Games per page of Index/mainpagedata (MoreGameActivity stops below 12) and of the others (20). */
    private static final int HOME_PAGE = 12;
    private static final int PAGE = 20;
    /** Games of each kind in one hot-search batch. */
    private static final int H5_BATCH = 4;
    private static final int APP_BATCH = 2;
    /** Games of each category in Game/gametype: the charts show at most three, then a "more" row. */
    private static final int CHART_GAMES = 3;

    private GameListApi() {
    }

    static void register(StubServer s) {
        s.on("Index/mainpagedata", c -> c.ok(mainPage(c.store(), c.param("type"), page(c))));
        s.on("game/getTypeGames", c -> {
            JSONObject type = c.store().find("types", "id", c.param("typeid"));
            if (type == null) {
                return c.fail("没有这个分类");
            }
            JSONArray games = new JSONArray();
            List<JSONObject> all = gamesOfType(c.store(), type.getString("id"));
            int from = (page(c) - 1) * PAGE;
            for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
                JSONObject g = all.get(i);
                games.put(brief(g).put("bg_image", g.getString("bg_image")).put("ranking", String.valueOf(i + 1))
                        .put("clicknum", g.getString("clicknum")).put("type", typeNames(c.store(), g)));
            }
            return c.ok(new JSONObject().put("gametype", category(type).put("games", games)));
        });
        s.on("Game/gametype", c -> {
            JSONArray types = new JSONArray();
            for (JSONObject type : c.store().where("types", "type", c.param("type"))) {
                JSONArray games = new JSONArray();
                for (JSONObject g : gamesOfType(c.store(), type.getString("id"))) {
                    if (games.length() == CHART_GAMES) {
                        break;
                    }
                    games.put(brief(g).put("bg_image", g.getString("bg_image")).put("type", g.getString("type")));
                }
                types.put(category(type).put("games", games));
            }
            return c.ok(new JSONObject().put("gametype", types));
        });
        AtomicInteger batch = new AtomicInteger();
        s.on("Game/changeGames", c -> {
            // each call gives the next batch, so that "换一批" shows other games
            int n = batch.getAndIncrement();
            return c.ok(new JSONObject().put("h5", nextBatch(c.store().where("games", "type", "1"), n, H5_BATCH))
                    .put("app", nextBatch(c.store().where("games", "type", "2"), n, APP_BATCH)));
        });
        s.on("Search/searchGame", c -> {
            String keyword = c.param("keyword") == null ? "" : c.param("keyword");
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = c.store().table("games");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (g.getString("name").contains(keyword) || g.getString("desc").contains(keyword)) {
                    found.add(g);
                }
            }
            JSONArray games = new JSONArray();
            int from = (page(c) - 1) * PAGE;
            for (int i = from; i < Math.min(found.size(), from + PAGE); i++) {
                JSONObject g = found.get(i);
                games.put(brief(g).put("type", g.getString("type")).put("remark", g.getString("remark"))
                        .put("cates", typeNames(c.store(), g)).putOpt("androidurl", apk(g)));
            }
            return c.ok(games);
        });
    }

    /**
     * Page "page" of the games of the kind (H5 "1", mobile "2") in gameList; the kind's recommended
     * games in recoList (for mobile games the first is the featured card, the others the download
     * row); every category in gametype.
     */
    private static JSONObject mainPage(Store store, String kind, int page) throws JSONException {
        JSONArray reco = new JSONArray();
        JSONArray list = new JSONArray();
        List<JSONObject> games = store.where("games", "type", kind);
        for (JSONObject g : games) {
            if ("1".equals(g.getString("recommend"))) {
                reco.put(new JSONObject().put("id", g.getString("id")).put("gamename", g.getString("name"))
                        .put("type", typeNames(store, g)).put("app_type", typeName(store, g))
                        .put("icon", g.getString("icon")).put("wight_image", g.getString("title_image"))
                        .put("bg_image", g.getString("bg_image")).put("recommend_src", g.getString("bg_image"))
                        .put("desc", g.getString("desc")).put("remark", g.getString("remark"))
                        .put("clicknum", g.getString("clicknum")).put("create_time", g.getString("create_time"))
                        .putOpt("androidurl", apk(g)));
            }
        }
        int from = (page - 1) * HOME_PAGE;
        for (int i = from; i < Math.min(games.size(), from + HOME_PAGE); i++) {
            JSONObject g = games.get(i);
            list.put(brief(g).put("clicknum", g.getString("clicknum")).put("typename", typeName(store, g))
                    .put("size", g.getString("size")).putOpt("androidurl", apk(g)));
        }
        JSONArray types = new JSONArray();
        JSONArray all = store.table("types");
        for (int i = 0; i < all.length(); i++) {
            JSONObject type = all.getJSONObject(i);
            types.put(category(type).put("gametype", type.getString("type")));
        }
        return new JSONObject().put("recoList", reco).put("gameList", list).put("gametype", types);
    }

    private static int page(Call c) {
        String page = c.param("page");
        return page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
    }

    private static JSONObject brief(JSONObject game) throws JSONException {
        return new JSONObject().put("id", game.getString("id")).put("name", game.getString("name"))
                .put("icon", game.getString("icon")).put("desc", game.getString("desc"));
    }

    private static JSONObject category(JSONObject type) throws JSONException {
        return new JSONObject().put("id", type.getString("id")).put("name", type.getString("name"))
                .put("image", type.getString("image")).put("gameinfo", type.getString("gameinfo"))
                .put("status", type.getString("status"));
    }

    private static List<JSONObject> gamesOfType(Store store, String typeId) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        JSONArray all = store.table("games");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (typeIds(g).contains(typeId)) {
                games.add(g);
            }
        }
        return games;
    }

    private static List<String> typeIds(JSONObject game) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray types = game.getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            ids.add(types.getString(i));
        }
        return ids;
    }

    private static JSONArray typeNames(Store store, JSONObject game) throws JSONException {
        JSONArray names = new JSONArray();
        for (String id : typeIds(game)) {
            names.put(store.find("types", "id", id).getString("name"));
        }
        return names;
    }

    private static String typeName(Store store, JSONObject game) throws JSONException {
        return typeNames(store, game).getString(0);
    }

    /** The APK's URL of a mobile game, null for an H5 game (so that the key is left out). */
    private static String apk(JSONObject game) {
        String url = game.optString("androidurl");
        return url.isEmpty() ? null : url;
    }

    private static JSONArray nextBatch(List<JSONObject> games, int n, int size) throws JSONException {
        JSONArray batch = new JSONArray();
        for (int i = 0; i < Math.min(size, games.size()); i++) {
            JSONObject g = games.get((n * size + i) % games.size());
            batch.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                    .put("icon", g.getString("icon")));
        }
        return batch;
    }
}
