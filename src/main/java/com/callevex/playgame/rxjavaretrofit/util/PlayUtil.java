/*
 * Keeps one PlayUtil built lazily under a lock, and never stores the Context passed in.
 * formatMsgTime compares a message time with now and with a clone of now moved back a day.
 * saveBitmapToFile and getBitmapFromFile share the PlayImg folder under SDCardUtils' root path,
 * and isMobile delegates to CheckPhone. loginByGet blocks on the network and wechatShare hands a
 * built request to the given IWXAPI, so callers choose the thread.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers for the screens: pictures kept under PlayImg/ on external storage, times, phone and
 * email checks, installed apps, a plain GET and the WeChat share.
 */
public class PlayUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static PlayUtil instance;

    private PlayUtil() {
    }

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized PlayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PlayUtil();
        }
        return instance;
    }

    /**
     * Today gives "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd HH:mm", older times
     * "yyyy-MM-dd".
     */
    public String formatMsgTime(long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        Date date = new Date(timeMillis);
        // Moving a clone of now back one day lets the yesterday check cross a year boundary: 31
        // Dec read on 1 Jan still shows as yesterday.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (time.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        // Any other time in a different year, past or future, gets the full date.
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        }
        // Within the same year the day-of-year difference picks the format. A message on day 100
        // read on day 102 gives 2 and falls through to MM-dd HH:mm, as do future times with a
        // negative difference.
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Saves the bitmap as PNG to PlayImg/fileName on external storage.
     */
    public void saveBitmapToFile(Bitmap bitmap, String fileName) throws IOException {
        // getSDCardPath ends with a separator, so the PlayImg folder lands at the storage root.
        File dir = new File(SDCardUtils.getSDCardPath() + "PlayImg");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            out.close();
        }
    }

    /**
     * Reads back a picture saved by saveBitmapToFile; null when there is no such file.
     */
    public Bitmap getBitmapFromFile(String fileName) {
        File file = new File(SDCardUtils.getSDCardPath() + "PlayImg", fileName);
        // isFile is false both for a missing path and for a folder, and both cases give null.
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name yields an empty version string instead of an exception.
            return "";
        }
    }

    public boolean isMobile(String mobile) {
        return CheckPhone.isPhone(mobile);
    }

    /**
     * Static, unlike its neighbours, so it can be called without getInstance.
     */
    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * Whether the package is installed.
     */
    public boolean isAvilible(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the one case mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A blocking GET that returns the body as text, or null on failure. Run it off the main
     * thread.
     */
    public String loginByGet(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setRequestMethod("GET");
            // Connecting and reading each time out after 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every return path, including the early null for a status
                // other than 200.
                conn.disconnect();
            }
        }
    }

    /**
     * Shares a web page to WeChat: scene 0 is a chat, 1 the Moments timeline. thumb may be null.
     */
    public void wechatShare(int scene, IWXAPI api, String url, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is scaled to 120 x 120 pixels whatever its aspect ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time makes transaction strings differ between shares made in
        // different milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 0 goes to the timeline, so 2 also shares to Moments.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
