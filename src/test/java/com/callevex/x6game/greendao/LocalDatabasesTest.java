/*
 * Writes rows through InstallAppManager, PlayDbManager and DBController and asserts on what their
 * query methods return, with one test per local database. Each test gets its manager from
 * getInstance(context) and also checks how a repeated write, an empty write or a delete changes
 * the stored rows.
 */
package com.callevex.x6game.greendao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.greendao.table.InstallAppManager;
import com.callevex.x6game.greendao.table.PlayDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The app's three local databases store what the screens write and give it back, through the
 * managers the screens call.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {

    /**
     * Application context that each manager is created with and passed on each call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** install_app.db: rows keyed by the package file's path, found by package and by path. */
    @Test
    public void installedAppsAreKeptByPathAndFoundByPackage() {
        InstallAppManager manager = InstallAppManager.getInstance(context);
        manager.insertIntallApp(context, installApp("/sdcard/d/a.apk", "com.example.a", "1"));
        // Rows are keyed by mId, which installApp sets to the file path.
        manager.insertIntallApp(context, installApp("/sdcard/d/b.apk", "com.example.b", "1"));
        // a second download of the same file replaces its row
        manager.insertIntallApp(context, installApp("/sdcard/d/a.apk", "com.example.a", "2"));

        // Three inserts over two distinct paths leave two rows, because the third replaced the
        // first.
        assertEquals(2, manager.queryIntallAppList(context).size());
        List<InstallAppBean> byPackage = manager.getIntallWhereApp("com.example.a");
        assertEquals(1, byPackage.size());
        // Version code "2" shows that the later insert's fields won.
        assertEquals("2", byPackage.get(0).getVersionCode());
        // The icon's byte array is stored and read back whole.
        assertArrayEquals(new byte[]{1, 2, 3}, byPackage.get(0).getAppImage());
        assertEquals("com.example.b", manager.getIntallWhereId("/sdcard/d/b.apk").get(0).getPackageName());

        // One row is deleted by package and the other through the bean found by its path, so both
        // delete routes must work for the table to end empty.
        manager.deleteIntallWhereApp("com.example.a");
        manager.deleteIntallApp(manager.getIntallWhereId("/sdcard/d/b.apk").get(0));
        assertTrue(manager.queryIntallAppList(context).isEmpty());
    }

    /** play_h5_game.db: a new list replaces the cached one; an empty list keeps it. */
    @Test
    public void playListCacheHoldsTheLastList() {
        PlayDbManager manager = PlayDbManager.getInstance(context);
        manager.insertPlayList(context, Arrays.asList(playGame("1"), playGame("2")));
        manager.insertPlayList(context, Arrays.asList(playGame("3")));
        // Trace: after [1, 2], then [3], then an empty list, only game 3 remains, because the
        // second insert dropped both earlier rows and the empty one changed nothing.
        manager.insertPlayList(context, Arrays.<PlayFragBean>asList());

        List<PlayFragBean> cached = manager.queryPlayList(context);
        assertEquals(1, cached.size());
        PlayFragBean game = cached.get(0);
        assertEquals("3", game.getMId());
        assertEquals("game 3", game.getMGameName());
        // The url and size are the last two values passed by playGame, so they check that the
        // whole row is stored.
        assertEquals("http://games.example/3.apk", game.getMUrl());
        assertEquals("12M", game.getSize());
    }

    /** play_download.db (ORMLite): a download's row is found by the url's hash and deleted by it. */
    @Test
    public void downloadRowsRoundTripByUrlHash() throws Exception {
        DBController controller = DBController.getInstance(context);
        String url = "http://games.example/a.apk";
        // Using the url's hashCode as the id means the same url always maps to the same row.
        controller.createOrUpdateMyDownloadInfo(new PlayBusinessInfLocal(url.hashCode(), "a.apk", "icon-a", url));
        // The same id with a new icon updates the existing row instead of adding a second one.
        controller.createOrUpdateMyDownloadInfo(new PlayBusinessInfLocal(url.hashCode(), "a.apk", "icon-b", url));

        PlayBusinessInfLocal row = controller.findMyDownloadInfoById(url.hashCode());
        assertEquals("a.apk", row.getName());
        assertEquals("icon-b", row.getIcon());
        assertEquals(url, row.getUrl());

        controller.deleteMyDownloadInfo(url.hashCode());
        // After the delete, lookup gives null rather than throwing.
        assertNull(controller.findMyDownloadInfoById(url.hashCode()));
    }

    private static InstallAppBean installApp(String path, String packageName, String versionCode) {
        InstallAppBean bean = new InstallAppBean();
        bean.setMId(path);
        bean.setPackageName(packageName);
        bean.setVersionCode(versionCode);
        // The app name is the text after the last slash, so /sdcard/d/a.apk gives a.apk.
        bean.setAppName(path.substring(path.lastIndexOf("/") + 1));
        bean.setAppImage(new byte[]{1, 2, 3});
        bean.setAppTime("2024-01-01 10:00");
        return bean;
    }

    private static PlayFragBean playGame(String id) {
        return new PlayFragBean(id, "big" + id, "2", "small" + id, "1", "content " + id, "100",
                "2024-01-01", "game " + id, null, "android", "http://games.example/" + id + ".apk", "12M");
    }
}
