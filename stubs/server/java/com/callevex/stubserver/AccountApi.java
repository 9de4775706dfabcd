/*
 * Serves the account paths of the stub server: each path given to StubServer.on gets a handler
 * that reads form fields from its Call, reads or changes rows of the shared store's "users" and
 * "sms" tables, and answers with an ok or fail JSON reply. Logins and registrations set
 * session.userId, which c.user() reads back in later calls from the same session. An SMS code must
 * first be issued by Account/sendPhoneMessage, and each code can be spent once by takeSmsCode. A
 * captcha from Account/Verify lasts for one registration attempt. The public static readers expose
 * the codes and captchas without a gateway or an image.
 */
package com.callevex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The account paths: SMS codes, logins (password, SMS code, QQ/Weibo), registration (user name with
 * a captcha, mobile with an SMS code), passwords, and the user's profile (Ucenter/getuser).
 * SMS codes are kept per mobile in the "sms" table and written to the console, which stands in for
 * the SMS gateway; the captcha is kept in the client's session.
 */
public final class AccountApi {

    /**
     * Eleven digits, a 1 and then 3 to 9: "13812345678" matches, "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Which segments (a to g, bit 0 to 6) of a seven-segment figure light up for each digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final Random RANDOM = new SecureRandom();
    /**
     * Both are read and written only under the AccountApi.class lock: the synchronized block in
     * Account/Verify and the static synchronized readers take that same lock.
     */
    private static int captchas;
    private static String lastCaptcha;

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.on("Account/sendPhoneMessage", c -> {
            String mobile = c.param("mobile");
            if (mobile == null || !MOBILE.matcher(mobile).matches()) {
                return c.fail("请输入正确的手机号");
            }
            // nextInt gives 0 to 999999, and the padding keeps every code six digits long: 42
            // becomes "000042".
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            // There is one row per mobile, so a resend overwrites the code and only the newest one
            // is accepted.
            JSONObject row = c.store().find("sms", "mobile", mobile);
            if (row == null) {
                row = c.store().add("sms", new JSONObject().put("mobile", mobile));
            }
            row.put("code", code);
            StubServer.log("SMS to %s: your code is %s", mobile, code);
            return c.ok(new JSONObject().put("msg", "验证码已发送").put("session_id", c.session.id));
        });

        s.on("Account/loginMobile", c -> {
            String mobile = c.param("mobile");
            if (!takeSmsCode(c, mobile, c.param("phone_verify_code"))) {
                return c.fail("验证码错误");
            }
            JSONObject user = c.store().find("users", "mobile", mobile);
            // The first SMS login of an unknown mobile creates an account with the mobile as user
            // name and an empty password.
            if (user == null) {
                user = c.store().add("users", newUser(mobile, mobile, "").put("nickname", mobile));
            }
            c.session.userId = user.getString("id");
            // nopassword is "0" when the account has an empty password and "1" otherwise.
            return c.ok(profile(user).put("nopassword", user.optString("passwd").isEmpty() ? "0" : "1"));
        });

        s.on("Account/login", c -> {
            String username = c.param("username");
            String passwd = c.param("passwd");
            // The user name is looked up first and the mobile second, so either one can log in.
            JSONObject user = c.store().find("users", "username", username);
            if (user == null) {
                user = c.store().find("users", "mobile", username);
            }
            // An empty password is always refused, so accounts created with an empty password by
            // SMS or QQ/Weibo cannot log in here.
            if (user == null || passwd == null || passwd.isEmpty() || !passwd.equals(user.optString("passwd"))) {
                return c.fail("用户名或密码错误");
            }
            c.session.userId = user.getString("id");
            return c.ok(profile(user));
        });

        // The login dialogs count this call as done only when "error" reads "注册成功!".
        s.on("Account/loginOauth", c -> {
            String openid = c.param("openid");
            String userfrom = c.param("userfrom");
            if (openid == null || openid.isEmpty() || userfrom == null || userfrom.isEmpty()) {
                return c.fail("授权信息不完整");
            }
            JSONObject user = null;
            // The same openid under different userfrom values counts as different accounts; if
            // several rows match, the last one wins.
            for (JSONObject row : c.store().where("users", "openid", openid)) {
                if (userfrom.equals(row.optString("userfrom"))) {
                    user = row;
                }
            }
            if (user == null) {
                // The user name is built as userfrom, an underscore and openid: userfrom "qq" and
                // openid "abc" give "qq_abc".
                user = c.store().add("users", newUser(userfrom + "_" + openid, "", "")
                        .put("openid", openid).put("userfrom", userfrom)
                        .put("nickname", c.param("nickname") == null ? "" : c.param("nickname"))
                        .put("head_img", c.param("head_img") == null ? "" : c.param("head_img")));
            }
            c.session.userId = user.getString("id");
            return c.ok(profile(user), "注册成功!");
        });

        // noold "1" sets a password without the old one (after an SMS login); an old password sent
        // along must match.
        s.on("Account/updatePassword", c -> {
            JSONObject user = c.user();
            // The id sent must be the logged-in user's own id, so one session cannot change
            // another account's password.
            if (user == null || !user.getString("id").equals(c.param("id"))) {
                return c.fail("请先登录");
            }
            String oldpasswd = c.param("oldpasswd");
            // If oldpasswd is sent, it must equal the stored password; if it is absent, noold must
            // be "1". An empty oldpasswd matches an account whose password is empty.
            if (oldpasswd != null ? !oldpasswd.equals(user.optString("passwd")) : !"1".equals(c.param("noold"))) {
                return c.fail("原密码错误");
            }
            String passwd = c.param("passwd");
            if (passwd == null || passwd.isEmpty()) {
                return c.fail("密码不能为空");
            }
            user.put("passwd", passwd);
            return c.ok(null, "修改成功");
        });

        s.on("Account/updateUserPwd", c -> {
            // The username field carries the mobile here.
            String mobile = c.param("username");
            JSONObject user = c.store().find("users", "mobile", mobile);
            if (user == null) {
                return c.fail("该手机号未注册");
            }
            String passwd = c.param("passwd");
            if (passwd == null || passwd.isEmpty()) {
                return c.fail("密码不能为空");
            }
            // The code is checked last, so a request that fails on the mobile or the password does
            // not spend it.
            if (!takeSmsCode(c, mobile, c.param("phone_verify_code"))) {
                return c.fail("验证码错误");
            }
            user.put("passwd", passwd);
            return c.ok(null, "修改成功");
        });

        s.on("Account/Verify", c -> {
            // The captcha is four digits from 0000 to 9999, so captchaImage only ever gets the
            // characters 0 to 9.
            String text = String.format("%04d", RANDOM.nextInt(10_000));
            c.session.values.put("captcha", text);
            synchronized (AccountApi.class) {
                lastCaptcha = text;
                captchas++;
            }
            StubServer.log("captcha for session %s: %s", c.session.id, text);
            // send writes the response itself, and the null return tells the server that no JSON
            // reply follows.
            c.send("image/png", captchaImage(text));
            return null;
        });

        s.on("Account/usernameregister", c -> {
            // The captcha is removed before it is compared, so a wrong guess also spends it and
            // the client must fetch a new image.
            Object captcha = c.session.values.remove("captcha");
            if (captcha == null || !captcha.equals(c.param("verify"))) {
                return c.fail("验证码错误");
            }
            String username = c.param("zhanghao");
            String passwd = c.param("user_pwd");
            if (username == null || username.isEmpty() || passwd == null || passwd.isEmpty()) {
                return c.fail("用户名和密码不能为空");
            }
            if (c.store().find("users", "username", username) != null) {
                return c.fail("该用户名已被注册");
            }
            JSONObject user = c.store().add("users", newUser(username, "", passwd).put("nickname", username));
            c.session.userId = user.getString("id");
            return c.ok(profile(user), "注册成功");
        });

        s.on("Account/mobileregister", c -> {
            String mobile = c.param("zhanghao");
            String passwd = c.param("user_pwd");
            if (mobile == null || !MOBILE.matcher(mobile).matches() || passwd == null || passwd.isEmpty()) {
                return c.fail("手机号和密码不能为空");
            }
            // The duplicate check comes before takeSmsCode, so a number that is already registered
            // does not spend its code.
            if (c.store().find("users", "mobile", mobile) != null) {
                return c.fail("该手机号已被注册");
            }
            if (!takeSmsCode(c, mobile, c.param("phone_verify_code"))) {
                return c.fail("验证码错误");
            }
            JSONObject user = c.store().add("users", newUser(mobile, mobile, passwd).put("nickname", mobile));
            c.session.userId = user.getString("id");
            return c.ok(profile(user), "注册成功");
        });

        // Callers read "data" before "status", and some read a failure's "error" as an object.
        s.on("Ucenter/getuser", c -> {
            String id = c.param("userid");
            // Without a userid, the session's own user is shown.
            JSONObject user = id == null || id.isEmpty() ? c.user() : c.store().find("users", "id", id);
            if (user == null) {
                // This failure reply is built by hand because "error" is an object rather than a
                // string, and "data" is an empty object.
                return new JSONObject().put("status", "false")
                        .put("error", new JSONObject().put("msg", "用户不存在")).put("data", new JSONObject());
            }
            return c.ok(profile(user));
        });
    }

    /** The SMS code last sent to the mobile, or null: what the SMS gateway delivered. */
    public static String smsCode(StubServer server, String mobile) {
        JSONObject row = server.store.find("sms", "mobile", mobile);
        // This gives null when the mobile was never sent a code or when its code has already been
        // spent.
        return row == null ? null : row.optString("code", null);
    }

    /** How many captchas have been drawn so far. */
    public static synchronized int captchasIssued() {
        return captchas;
    }

    /** The captcha drawn last, or null. */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Whether the code is the one last sent to the mobile; a code is good for one use. */
    private static boolean takeSmsCode(Call c, String mobile, String code) throws JSONException {
        JSONObject row = c.store().find("sms", "mobile", mobile);
        // A missing row, an empty code or a different code fails without touching the stored code.
        if (row == null || code == null || code.isEmpty() || !code.equals(row.optString("code"))) {
            return false;
        }
        // Removing the code on a match is what makes each code good for a single use.
        row.remove("code");
        return true;
    }

    private static JSONObject newUser(String username, String mobile, String passwd) throws JSONException {
        // Every profile field starts as an empty string, so each key is present in the first
        // replies.
        return new JSONObject().put("username", username).put("mobile", mobile).put("passwd", passwd)
                .put("nickname", "").put("sex", "").put("email", "").put("birthday", "").put("intro", "")
                .put("address", "").put("head_img", "").put("bg_img", "");
    }

    /** The user's row as the app sees it: everything but the password and the third-party id. */
    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String key = it.next();
            // Only these two keys are dropped; every other key the row has gained is copied.
            if (!key.equals("passwd") && !key.equals("openid")) {
                profile.put(key, user.get(key));
            }
        }
        return profile;
    }

    /** The captcha's digits as seven-segment figures: fonts are not needed. */
    private static byte[] captchaImage(String text) throws IOException {
        // The image is 100×40. Each digit is 22 pixels to the right of the one before, from x =
        // 10, so four digits end before x = 93.
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF3E0));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x5D4037));
        for (int i = 0; i < text.length(); i++) {
            // Subtracting '0' turns the character into an index into SEGMENTS: '7' gives 7.
            int bits = SEGMENTS[text.charAt(i) - '0'];
            int x = 10 + i * 22;
            // The bars are listed in segment order a to g (top, upper right, lower right, bottom,
            // lower left, upper left, middle), matching bits 0 to 6. For digit 1, 0x06 sets bits 1
            // and 2, so only the two right bars are drawn.
            int[][] rects = {{x + 2, 6, 12, 3}, {x + 14, 8, 3, 12}, {x + 14, 21, 3, 12}, {x + 2, 32, 12, 3},
                    {x - 1, 21, 3, 12}, {x - 1, 8, 3, 12}, {x + 2, 19, 12, 3}};
            for (int seg = 0; seg < 7; seg++) {
                if ((bits & (1 << seg)) != 0) {
                    g.fillRect(rects[seg][0], rects[seg][1], rects[seg][2], rects[seg][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
