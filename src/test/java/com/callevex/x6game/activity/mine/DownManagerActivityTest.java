/*
 * Drives the download manager screen in Robolectric against a test server. Each download is
 * started through the shared DownloadService engine, with a matching DBController record so the
 * screen can show its name. One test takes a single download through pause, resume, install and
 * delete on its list row. Another covers a finished download whose package is reported added but
 * cannot be launched. The last covers the top-bar menu's install-all entry and its batch delete
 * through DeleteDownManagerActivity.
 */
package com.callevex.x6game.activity.mine;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.receiver.PackageReceiver;
import com.callevex.x6game.greendao.table.InstallAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownManagerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetFileProviderRoots();
    }

    /** Starts downloading a served file as the game screens do: its name and icon kept, the APK under d/. */
    private DownloadInfo download(String url, String name) throws Exception {
        // The record's id is the URL's hash code and its third field is left empty. The APK is
        // named after the URL's last path segment, so a URL ending in /big.apk is saved as the SD
        // card path plus d/big.apk.
        DBController.getInstance(context).createOrUpdateMyDownloadInfo(new PlayBusinessInfLocal(url.hashCode(), name, "", url));
        DownloadInfo info = new DownloadInfo.Builder(context).setUrl(url)
                .setPath(SDCardUtils.getSDCardPath() + "d/" + url.substring(url.lastIndexOf('/') + 1)).build();
        DownloadService.downloadManager.download(info);
        return info;
    }

    /**
     * Idles the main looper first so pending adapter updates are laid out. Without that,
     * findViewHolderForAdapterPosition can return null and reading itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDownloadIsPausedResumedInstalledAndDeleted() throws Exception {
        // A 1,000,000-byte file that is paused right away, so the screen opens on a paused row
        // whose button offers to continue.
        final DownloadInfo info = download(server.keep("big.apk", new byte[1_000_000]), "大游戏");
        DownloadService.downloadManager.pause(info);
        DownManagerActivity manager = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.down_recycler);
        View row = row(list, 0);
        assertEquals("大游戏", text(row, R.id.play_game_name));
        assertEquals("继续", text(row, R.id.btn_download));

        TextView button = row.findViewById(R.id.btn_download);
        button.performClick();
        // resumed: waiting for its turn, or already started on the engine's thread
        assertTrue(info.getStatus() >= DownloadInfo.STATUS_PREPARE && info.getStatus() <= DownloadInfo.STATUS_WAIT);
        // A second click pauses the download again, and the engine then reports status 4.
        button.performClick();
        assertEquals(4, info.getStatus());
        // The third click resumes the download once more, and the test polls until status 5, by
        // which time the whole file is on disk.
        button.performClick();
        waitFor(() -> info.getStatus() == 5);
        // The row is looked up again after idling, because the finished state is rebound into the
        // list and the earlier View may be stale.
        row = row(list, 0);
        assertEquals("删除", text(row, R.id.btn_download));
        assertEquals("安装", text(row, R.id.install_btn));
        assertEquals(1_000_000, new File(info.getPath()).length());

        // Install fires an ACTION_VIEW intent whose data path is the APK's absolute path.
        row.findViewById(R.id.install_btn).performClick();
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(new File(info.getPath()).getAbsolutePath(), install.getData().getPath());

        // Once the download has finished, the same button deletes it: the APK is removed and the
        // emptied list gives way to the no-game view.
        row.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(info.getPath()).exists());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.no_game_view).getVisibility());
    }

    /** The system reports the game installed, but it has no launcher screen: run says so. */
    @Test
    public void runningAGameWithoutALauncherScreenSaysSo() throws Exception {
        final DownloadInfo info = download(server.fileUrl("game9.apk"), "忍者跑酷");
        waitFor(() -> info.getStatus() == 5);
        DownManagerActivity manager = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.down_recycler);
        row(list, 0).findViewById(R.id.install_btn).performClick();
        // Reports the package as added, as the system broadcast would, which turns the row's
        // install button into run.
        new PackageReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ninja")));
        waitFor(() -> "运行".equals(text(row(list, 0), R.id.install_btn)));
        // Running fails with a toast because the package has no launcher screen.
        row(list, 0).findViewById(R.id.install_btn).performClick();
        assertEquals("没有安装", ShadowToast.getTextOfLatestToast());
        InstallAppManager.getInstance(context).deleteIntallWhereApp("com.example.ninja");
    }

    @Test
    public void finishedDownloadsAreInstalledAllAndDeletedInABatch() throws Exception {
        final DownloadInfo first = download(server.fileUrl("game7.apk"), "游戏七");
        final DownloadInfo second = download(server.fileUrl("game8.apk"), "游戏八");
        waitFor(() -> first.getStatus() == 5 && second.getStatus() == 5);
        DownManagerActivity manager = Robolectric.buildActivity(DownManagerActivity.class).setup().get();

        manager.findViewById(R.id.top_bar_menu).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first menu entry installs every finished download, so one activity is started per
        // APK, each with a FileProvider content URI.
        menu.getChildAt(0).performClick();
        assertEquals("com.callevex.x6game.fileprovider", shadowOf(manager).getNextStartedActivity().getData().getAuthority());
        assertEquals("com.callevex.x6game.fileprovider", shadowOf(manager).getNextStartedActivity().getData().getAuthority());

        manager.findViewById(R.id.top_bar_menu).performClick();
        menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(1).performClick();
        DeleteDownManagerActivity delete = Robolectric.buildActivity(DeleteDownManagerActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView choices = delete.findViewById(R.id.down_recycler);
        // Row order is not fixed, so the name on the first row decides which download is expected
        // to go.
        View choice = row(choices, 0);
        String chosen = text(choice, R.id.play_game_name);
        choice.findViewById(R.id.chb_down_game).performClick();
        assertEquals("已选择(1)", text(delete.findViewById(R.id.del_down_top_bar), R.id.top_bar_title));

        // Confirming deletes only the checked download: its engine entry and APK go, the other APK
        // stays, and both lists drop to one item.
        delete.findViewById(R.id.top_bar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadInfo gone = chosen.equals("游戏七") ? first : second;
        DownloadInfo kept = gone == first ? second : first;
        assertNull(DownloadService.downloadManager.getDownloadById(gone.getId()));
        assertFalse(new File(gone.getPath()).exists());
        assertTrue(new File(kept.getPath()).exists());
        assertEquals(1, choices.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) manager.findViewById(R.id.down_recycler)).getAdapter().getItemCount());

        // Confirming again with nothing checked is refused with a toast.
        delete.findViewById(R.id.top_bar_right).performClick();
        assertEquals("请选择需要删除的内容!", ShadowToast.getTextOfLatestToast());
    }
}
