package com.callevex.stubserver;

import org.json.JSONObject;

/**
 * The settings paths: the version check (a newer version than the app's 1.0, with its APK among
 * the served files), log out, the bound mobile and binding one with an SMS code sent by
 * Account/sendPhoneMessage, and the feedback messages, kept in the "messages" table.
 */
public final class SettingApi {

    /** The newest version, and the served file that installs it. */
    public static final String VERSION = "1.1";
    public static final String APK = "x6game-1.1.apk";

    private SettingApi() {
    }

    static void register(StubServer s) {
        s.on("Server/getUpdate", c -> c.ok(new JSONObject().put("version", VERSION).put("packageurl", c.url(APK))));

        s.on("Account/logout", c -> {
            c.session.userId = null;
            return c.ok(new JSONObject().put("agent", "0"));
        });

        // The app sends what it keeps as "username", which its logins fill with the nickname.
        s.on("Account/isbindmobile", c -> {
            String username = c.param("username");
            JSONObject user = c.store().find("users", "username", username);
            if (user == null) {
                user = c.store().find("users", "nickname", username);
            }
            if (user == null) {
                return c.fail("用户不存在");
            }
            String mobile = user.optString("mobile");
            return c.ok(new JSONObject().put("bindmobile", mobile.isEmpty() ? "false" : "true").put("mobile", mobile));
        });

        // The SMS code is the one Account/sendPhoneMessage last sent to the mobile, good for one use;
        // a password sent with it (passwd, as a trial account completes itself) becomes the account's.
        s.on("Account/editMobile", c -> {
            JSONObject user = c.store().find("users", "id", c.param("id"));
            if (user == null) {
                return c.fail("请先登录");
            }
            String mobile = c.param("mobile");
            JSONObject sms = c.store().find("sms", "mobile", mobile);
            String code = c.param("phone_verify_code");
            if (sms == null || code == null || code.isEmpty() || !code.equals(sms.optString("code"))) {
                return c.fail("验证码错误");
            }
            sms.remove("code");
            JSONObject owner = c.store().find("users", "mobile", mobile);
            if (owner != null && owner != user) {
                return c.fail("该手机号已被绑定");
            }
            user.put("mobile", mobile);
            String passwd = c.param("passwd");
            if (passwd != null && !passwd.isEmpty()) {
                user.put("passwd", passwd);
            }
            return c.ok(null, "绑定成功");
        });

        // Feedback (mobile or email, message, type "1"), the float menu's (with app_id, userid) and
        // a topic's report (tid, type "7"): every field sent is kept.
        s.on("Contact/addUserMessages", c -> {
            JSONObject message = new JSONObject();
            for (String key : new String[]{"mobile", "email", "message", "type", "app_id", "userid", "tid"}) {
                message.putOpt(key, c.param(key));
            }
            c.store().add("messages", message);
            return c.ok(null, "提交成功,感谢您的反馈!");
        });
    }
}
