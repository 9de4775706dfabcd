package com.callevex.x6game.activity.mine;

import static com.callevex.x6game.TestSupport.waitFor;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.StubServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/** A user of its own for each test, logged in as the login screens leave it. */
public final class SettingsTestSupport {

    private static int users;

    private SettingsTestSupport() {
    }

    /** Adds a user with password "111111" and the mobile given ("" for none) to the server. */
    public static JSONObject newUser(StubServer server, String mobile) throws Exception {
        String name = "setting" + System.nanoTime() + "_" + (++users);
        return server.store.add("users", new JSONObject().put("username", name).put("mobile", mobile)
                .put("passwd", "111111").put("nickname", name + "昵称").put("sex", "1").put("email", "")
                .put("birthday", "").put("intro", "").put("address", "").put("head_img", "").put("bg_img", ""));
    }

    /** Logs in through the app's client (the session cookie) and keeps what the login screens keep. */
    public static void logIn(Context context, JSONObject user) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", user.getString("username"));
        form.put("passwd", user.getString("passwd"));
        post(context, "Account/login", form);
        SPUtils.put(context, "userid", user.getString("id"));
        SPUtils.put(context, "username", user.getString("nickname"));
    }

    /** The server's reply to a form posted through the app's client. */
    public static JSONObject post(Context context, String path, Map<String, String> form) throws Exception {
        final String[] reply = {null};
        HttpRequestClient.getInstance(context).createBaseApi().post(path, form, new BaseSubscriber<ResponseBody>(context) {
            @Override
            public void onNext(ResponseBody body) {
                try {
                    reply[0] = body.string();
                } catch (IOException e) {
                    reply[0] = e.toString();
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                reply[0] = e.toString();
            }
        });
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }
}
