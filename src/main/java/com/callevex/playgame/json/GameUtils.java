package com.callevex.playgame.json;

import org.json.JSONObject;

public class GameUtils {

    private GameUtils() {
    }

    /**
     * Whether the object holds the key with a value other than JSON null.
     */
    public static boolean hasValue(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }
}
