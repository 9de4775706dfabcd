/*
 * Registers the topic paths and Index/MyGame on the StubServer, each reading and changing rows of
 * the server's store tables (topics, bbs_comments, bbs_collects, mygames), and looking up users,
 * games and types to fill in the replies. The acting user is the id sent in the request, or the
 * session's user when none is sent. Several lists are sorted newest first, by create_time and then
 * by id. Lists are cut into pages that start at 1, of 20 rows, 10 rows for the user's own lists,
 * or page_num rows for Index/MyGame.
 */
package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The topic (BBS) paths: the topic list, a topic with its comments, publishing topics and comments,
 * collecting, deleting, a user's topics, replies, collection and counts, the topic search, and the
 * games a user has played (Index/MyGame). Topics are the "topics" table; comments are kept in "bbs_comments", collections in
 * "bbs_collects" and the played games in "mygames" (user_id, app_id).
 */
public final class ThemeApi {

    private static final int LIST_PAGE = 20;
    private static final int MY_PAGE = 10;

    private ThemeApi() {
    }

    static void register(StubServer s) {
        // HotFragment reads data.list; fewer than 20 rows ends the paging.
        s.on("BbsTopic/getList", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject topic : page(newest(c.store().table("topics")), c.param("page"), LIST_PAGE)) {
                list.put(listItem(c, topic));
            }
            return c.ok(new JSONObject().put("list", list));
        });

        s.on("BbsTopic/read", c -> {
            JSONObject topic = c.store().find("topics", "id", c.param("tid"));
            if (topic == null) {
                return c.fail("帖子不存在");
            }
            topic.put("read_count", String.valueOf(topic.optInt("read_count") + 1));
            return c.ok(null);
        });

        // The author comes as "user" with both user_id (detail) and id (lists); isCollect is always sent.
        s.on("BbsTopic/getDetail", c -> {
            JSONObject topic = c.store().find("topics", "id", c.param("tid"));
            if (topic == null) {
                return c.fail("帖子不存在");
            }
            String userId = user(c);
            return c.ok(new JSONObject().put("id", topic.getString("id"))
                    .put("create_time", topic.getString("create_time"))
                    .put("user", author(c, topic).put("user_id", topic.getString("user_id")))
                    .put("title", topic.getString("title"))
                    .put("content_text", topic.getString("content"))
                    .put("read_count", topic.optString("read_count", "0"))
                    .put("isCollect", String.valueOf(userId != null && collect(c, userId, topic) != null)));
        });

        s.on("BbsTopic/getCommentList", c -> {
            List<JSONObject> comments = c.store().where("bbs_comments", "tid", c.param("tid"));
            JSONArray data = new JSONArray();
            for (JSONObject comment : page(comments, c.param("page"), LIST_PAGE)) {
                data.put(comment(c, comment));
            }
            return c.ok(data);
        });

        // The topic screen posts a form (userid, tid, content); the rich composer posts multipart text
        // parts (appidsstr, content) and no user, so the session's user is taken. The composer counts
        // the call as done only when "error" reads "成功".
        s.on("BbsTopic/publishComment", c -> {
            String userId = user(c);
            if (userId == null) {
                return c.fail("请先登录");
            }
            String tid = c.param("tid") == null ? "" : c.param("tid");
            JSONArray content = new JSONArray().put(new JSONObject().put("type", "text").put("text", c.param("content")));
            for (Call.Upload upload : c.files.values()) {
                content.put(new JSONObject().put("type", "img").put("text", c.keep(upload)));
            }
            c.store().add("bbs_comments", new JSONObject().put("tid", tid).put("user_id", userId)
                    .put("appidsstr", c.param("appidsstr") == null ? "" : c.param("appidsstr"))
                    .put("content", content).put("create_time", now()));
            return c.ok(null, "成功");
        });

        // A new topic without tid; with tid the author's own topic is changed.
        s.on("BbsTopic/publishTopic", c -> {
            String userId = user(c, "user_id");
            if (userId == null) {
                return c.fail("请先登录");
            }
            JSONObject topic;
            if (c.param("tid") != null) {
                topic = c.store().find("topics", "id", c.param("tid"));
                if (topic == null || !userId.equals(topic.getString("user_id"))) {
                    return c.fail("不可修改");
                }
            } else {
                topic = c.store().add("topics", new JSONObject().put("user_id", userId).put("img", new JSONArray())
                        .put("create_time", now()).put("read_count", "0").put("like_count", "0")
                        .put("collect_count", "0"));
            }
            topic.put("title", c.param("title")).put("content", c.param("content")).put("update_time", now());
            return c.ok(new JSONObject().put("id", topic.getString("id")));
        });

        // The screen shows a success's text from "error".
        s.on("BbsTopic/collect", c -> {
            String userId = user(c);
            JSONObject topic = c.store().find("topics", "id", c.param("tid"));
            if (userId == null || topic == null) {
                return c.fail(userId == null ? "请先登录" : "帖子不存在");
            }
            if (collect(c, userId, topic) == null) {
                c.store().add("bbs_collects", new JSONObject().put("user_id", userId).put("tid", topic.getString("id")));
                topic.put("collect_count", String.valueOf(topic.optInt("collect_count") + 1));
            }
            return c.ok(null, "收藏成功");
        });

        s.on("BbsTopic/uncollect", c -> {
            String userId = user(c);
            JSONObject topic = c.store().find("topics", "id", c.param("tid"));
            if (userId == null || topic == null) {
                return c.fail(userId == null ? "请先登录" : "帖子不存在");
            }
            JSONObject row = collect(c, userId, topic);
            if (row != null) {
                remove(c.store().table("bbs_collects"), row);
                topic.put("collect_count", String.valueOf(Math.max(0, topic.optInt("collect_count") - 1)));
            }
            return c.ok(null, "取消收藏成功");
        });

        s.on("BbsTopic/delBbstopic", c -> {
            String userId = user(c, "user_id");
            JSONObject topic = c.store().find("topics", "id", c.param("tid"));
            if (topic == null || userId == null || !userId.equals(topic.getString("user_id"))) {
                return c.fail("不可删除");
            }
            remove(c.store().table("topics"), topic);
            return c.ok(null);
        });

        // A user's topics, each with image[] and its comments; an empty page says so in "error".
        s.on("BbsTopic/getMyBbs", c -> {
            String userId = user(c);
            List<JSONObject> topics = page(newest(c.store().where("topics", "user_id", userId)), c.param("page"), MY_PAGE);
            JSONArray data = new JSONArray();
            for (JSONObject topic : topics) {
                JSONArray image = new JSONArray();
                JSONArray img = topic.optJSONArray("img");
                for (int i = 0; img != null && i < img.length(); i++) {
                    image.put(new JSONObject().put("id", String.valueOf(i + 1)).put("image_url", img.getString(i))
                            .put("width", "96").put("height", "96"));
                }
                JSONArray comments = new JSONArray();
                for (JSONObject comment : c.store().where("bbs_comments", "tid", topic.getString("id"))) {
                    comments.put(comment(c, comment));
                }
                data.put(topicFields(c, topic).put("image", image).put("comment", new JSONObject().put("list", comments)));
            }
            JSONObject reply = c.ok(data);
            return topics.isEmpty() ? reply.put("error", "没有更多数据了") : reply;
        });

        // The user's replies, newest first, each with its topic's title; an empty page has no message.
        s.on("BbsTopic/getMyCommentList", c -> {
            JSONArray data = new JSONArray();
            List<JSONObject> comments = newest(c.store().where("bbs_comments", "user_id", user(c, "user_id")));
            for (JSONObject comment : page(comments, c.param("page"), MY_PAGE)) {
                JSONObject topic = c.store().find("topics", "id", comment.getString("tid"));
                data.put(comment(c, comment).put("title", topic == null ? "" : topic.getString("title")));
            }
            return c.ok(data, "");
        });

        // The topics the user collected, last collected first, each with its author; an empty page has no message.
        s.on("BbsTopic/getMyFavBbs", c -> {
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject row : c.store().where("bbs_collects", "user_id", user(c))) {
                JSONObject topic = c.store().find("topics", "id", row.getString("tid"));
                if (topic != null) {
                    topics.add(0, topic);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject topic : page(topics, c.param("page"), MY_PAGE)) {
                data.put(topicFields(c, topic).put("user", author(c, topic)));
            }
            return c.ok(data, "");
        });

        // The counts on the mine tab; the tab reads "data" before "status" and a failure's "error" as an object.
        s.on("BbsTopic/getMyInfo", c -> {
            String userId = user(c);
            if (userId == null) {
                return new JSONObject().put("status", "false").put("data", new JSONObject())
                        .put("error", new JSONObject().put("msg", "请先登录"));
            }
            return c.ok(new JSONObject()
                    .put("topic_count", String.valueOf(c.store().where("topics", "user_id", userId).size()))
                    .put("collect_count", String.valueOf(c.store().where("bbs_collects", "user_id", userId).size())));
        });

        // The search screen reads a failure's "error" as an object.
        s.on("Search/searchBbsTopic", c -> {
            String keyword = c.param("keyword");
            if (keyword == null || keyword.isEmpty()) {
                return new JSONObject().put("status", "false").put("error", new JSONObject().put("msg", "请输入关键字"));
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject topic : newest(c.store().table("topics"))) {
                if (topic.optString("title").contains(keyword) || topic.optString("content").contains(keyword)) {
                    found.add(topic);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject topic : page(found, c.param("page"), LIST_PAGE)) {
                data.put(new JSONObject().put("id", topic.getString("id")).put("user_id", topic.getString("user_id"))
                        .put("title", topic.getString("title")).put("user", author(c, topic)));
            }
            return c.ok(data);
        });

        // data is an array of the user's games of the type, under both the H5 and the mobile key names.
        s.on("Index/MyGame", c -> {
            String userId = user(c);
            if (userId == null) {
                return c.fail("请先登录");
            }
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject mine : c.store().where("mygames", "user_id", userId)) {
                JSONObject game = c.store().find("games", "id", mine.getString("app_id"));
                if (game != null && (c.param("type") == null || c.param("type").equals(game.getString("type")))) {
                    games.add(game);
                }
            }
            int size = c.param("page_num") == null ? LIST_PAGE : Integer.parseInt(c.param("page_num"));
            JSONArray data = new JSONArray();
            for (JSONObject game : page(games, c.param("page"), size)) {
                JSONArray typeNames = new JSONArray();
                JSONArray types = game.optJSONArray("types");
                for (int i = 0; types != null && i < types.length(); i++) {
                    JSONObject type = c.store().find("types", "id", types.getString(i));
                    typeNames.put(type == null ? "" : type.getString("name"));
                }
                data.put(new JSONObject().put("id", game.getString("id")).put("name", game.getString("name"))
                        .put("gamename", game.getString("name")).put("icon", game.getString("icon"))
                        .put("description", game.optString("desc")).put("desc", game.optString("desc"))
                        .put("remark", game.optString("remark")).put("androidurl", game.optString("androidurl"))
                        .put("size", game.optString("size")).put("app_type", game.getString("type"))
                        .put("type", typeNames));
            }
            return c.ok(data);
        });
    }

    /** The user the call is for: the id sent under the key (else "userid"), or the session's user. */
    private static String user(Call c, String... key) {
        String id = c.param(key.length > 0 ? key[0] : "userid");
        if (id == null || id.isEmpty()) {
            id = c.session.userId;
        }
        return id == null || id.isEmpty() ? null : id;
    }

    private static JSONObject collect(Call c, String userId, JSONObject topic) throws JSONException {
        for (JSONObject row : c.store().where("bbs_collects", "tid", topic.getString("id"))) {
            if (userId.equals(row.optString("user_id"))) {
                return row;
            }
        }
        return null;
    }

    private static List<JSONObject> newest(JSONArray rows) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.optJSONObject(i));
        }
        return newest(list);
    }

    private static List<JSONObject> newest(List<JSONObject> list) {
        list.sort((a, b) -> {
            int byTime = Long.compare(b.optLong("create_time"), a.optLong("create_time"));
            return byTime != 0 ? byTime : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
        return list;
    }

    /** Page 1 is the first; a page past the end is empty. */
    private static List<JSONObject> page(List<JSONObject> rows, String page, int size) {
        int from = (page == null || page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static void remove(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** The topic's own fields; replies_count is its number of comments. */
    private static JSONObject topicFields(Call c, JSONObject topic) throws JSONException {
        return new JSONObject().put("id", topic.getString("id")).put("user_id", topic.getString("user_id"))
                .put("title", topic.getString("title")).put("content", topic.getString("content"))
                .put("collect_count", topic.optString("collect_count", "0"))
                .put("like_count", topic.optString("like_count", "0"))
                .put("replies_count", String.valueOf(c.store().where("bbs_comments", "tid", topic.getString("id")).size()))
                .put("read_count", topic.optString("read_count", "0"))
                .put("create_time", topic.getString("create_time"))
                .put("update_time", topic.optString("update_time", topic.getString("create_time")))
                .put("delete_time", "0");
    }

    /** A list row: img is an object keyed "0", "1", "2". */
    private static JSONObject listItem(Call c, JSONObject topic) throws JSONException {
        JSONObject img = new JSONObject();
        JSONArray urls = topic.optJSONArray("img");
        for (int i = 0; urls != null && i < urls.length() && i < 3; i++) {
            img.put(String.valueOf(i), urls.getString(i));
        }
        return topicFields(c, topic).put("ip", "127.0.0.1").put("img", img).put("user", author(c, topic));
    }

    private static JSONObject comment(Call c, JSONObject comment) throws JSONException {
        JSONObject user = c.store().find("users", "id", comment.getString("user_id"));
        return new JSONObject().put("id", comment.getString("id")).put("tid", comment.getString("tid"))
                .put("user_id", comment.getString("user_id"))
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(comment.getLong("create_time") * 1000)))
                .put("content", comment.getJSONArray("content")).put("user", userFields(user));
    }

    private static JSONObject author(Call c, JSONObject topic) throws JSONException {
        return userFields(c.store().find("users", "id", topic.getString("user_id")));
    }

    private static JSONObject userFields(JSONObject user) throws JSONException {
        JSONObject fields = new JSONObject();
        if (user != null) {
            for (String key : new String[]{"id", "username", "nickname", "mobile", "head_img"}) {
                fields.put(key, user.optString(key));
            }
        }
        return fields;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
