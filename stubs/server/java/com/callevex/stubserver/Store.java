package com.callevex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: one table (a JSON array of rows) per file of the data folder,
 * named after the file (games.json is "games"). Every id is a string. A value "files/x.png" in the
 * seed becomes the absolute URL of the served file x.png.
 */
public final class Store {

    private final Map<String, JSONArray> tables = new HashMap<>();

    static Store load(File dir, String filesUrl) throws IOException {
        Store store = new Store();
        try {
            for (File f : dir.listFiles((d, name) -> name.endsWith(".json"))) {
                JSONArray rows = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                resolve(rows, filesUrl);
                store.tables.put(f.getName().substring(0, f.getName().length() - ".json".length()), rows);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return store;
    }

    private static Object resolve(Object value, String filesUrl) throws JSONException {
        if (value instanceof String && ((String) value).startsWith("files/")) {
            return filesUrl + ((String) value).substring("files/".length());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolve(array.get(i), filesUrl));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                object.put(key, resolve(object.get(key), filesUrl));
            }
        }
        return value;
    }

    /** The table's rows (made empty on first use if the seed has no such file); changes stay. */
    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JSONArray());
    }

    /** The rows whose value under the key reads as the given text. */
    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(key, null))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose value under the key reads as the given text, or null. */
    public JSONObject find(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the row, giving it the next id when it has none; returns it. */
    public JSONObject add(String table, JSONObject row) {
        JSONArray rows = table(table);
        try {
            if (!row.has("id")) {
                int max = 0;
                for (int i = 0; i < rows.length(); i++) {
                    max = Math.max(max, rows.getJSONObject(i).optInt("id"));
                }
                row.put("id", String.valueOf(max + 1));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        rows.put(row);
        return row;
    }
}
