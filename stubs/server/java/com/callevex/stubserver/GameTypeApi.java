package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game categories' paths: the categories of one kind ("1" H5, "2" mobile) each with its most
 * played games (the charts and the featured categories list), and one category's games page by
 * page, most played first.
 */
final class GameTypeApi {

    /** The charts show at most three games a category, then a "more" row. */
    private static final int TOP_GAMES = 3;
    private static final int GAMES_PAGE = 20;

    private GameTypeApi() {
    }

    static void register(StubServer s) {
        s.on("Game/gametype", GameTypeApi::types);
        s.on("game/getTypeGames", GameTypeApi::typeGames);
    }

    /** The categories of the kind, each with its top games. */
    private static JSONObject types(Call c) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject type : c.store().where("types", "type", c.param("type"))) {
            JSONArray games = new JSONArray();
            for (JSONObject game : ranked(c, type)) {
                if (games.length() == TOP_GAMES) {
                    break;
                }
                games.put(new JSONObject()
                        .put("id", game.getString("id"))
                        .put("name", game.getString("name"))
                        .put("icon", game.getString("icon"))
                        .put("bg_image", game.getString("bg_image"))
                        .put("desc", game.getString("desc"))
                        .put("type", game.getString("type")));
            }
            types.put(category(type).put("games", games));
        }
        return c.ok(new JSONObject().put("gametype", types));
    }

    /** One page of the category's games with their rank and type names; past the last page none. */
    private static JSONObject typeGames(Call c) throws JSONException {
        JSONObject type = c.store().find("types", "id", c.param("typeid"));
        if (type == null || !type.getString("type").equals(c.param("type"))) {
            return c.fail("分类不存在");
        }
        List<JSONObject> ranked = ranked(c, type);
        int page = Math.max(1, Integer.parseInt(c.param("page") == null ? "1" : c.param("page")));
        JSONArray games = new JSONArray();
        for (int i = (page - 1) * GAMES_PAGE; i < ranked.size() && games.length() < GAMES_PAGE; i++) {
            JSONObject game = ranked.get(i);
            JSONArray names = new JSONArray();
            JSONArray typeIds = game.getJSONArray("types");
            for (int j = 0; j < typeIds.length(); j++) {
                JSONObject named = c.store().find("types", "id", typeIds.getString(j));
                if (named != null) {
                    names.put(named.getString("name"));
                }
            }
            games.put(new JSONObject()
                    .put("id", game.getString("id"))
                    .put("name", game.getString("name"))
                    .put("icon", game.getString("icon"))
                    .put("bg_image", game.getString("bg_image"))
                    .put("desc", game.getString("desc"))
                    .put("clicknum", game.getString("clicknum"))
                    .put("ranking", String.valueOf(i + 1))
                    .put("type", names));
        }
        return c.ok(new JSONObject().put("gametype", category(type).put("games", games)));
    }

    private static JSONObject category(JSONObject type) throws JSONException {
        return new JSONObject()
                .put("id", type.getString("id"))
                .put("name", type.getString("name"))
                .put("image", type.getString("image"))
                .put("gameinfo", type.getString("gameinfo"))
                .put("status", type.getString("status"));
    }

    /** The category's games of its kind, most played first. */
    private static List<JSONObject> ranked(Call c, JSONObject type) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject game : c.store().where("games", "type", type.getString("type"))) {
            JSONArray typeIds = game.getJSONArray("types");
            for (int i = 0; i < typeIds.length(); i++) {
                if (typeIds.getString(i).equals(type.getString("id"))) {
                    games.add(game);
                    break;
                }
            }
        }
        games.sort((a, b) -> Integer.compare(b.optInt("clicknum"), a.optInt("clicknum")));
        return games;
    }
}
