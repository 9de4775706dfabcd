/*
 * Tests the home tab of MainActivity against StubServer. start() builds the activity and waits for
 * the two lists that are filled by separate calls. The tests check the row count of every section
 * online, and offline from the local databases. They check that a pull shows changed server data,
 * and follow a game through download, install, run and uninstall using Robolectric's package
 * manager and the broadcast receivers the manifest declares. A last test checks that each entry
 * starts the right screen with the right extras. Helpers click a view and return the next started
 * intent, or read a view from a bound RecyclerView row.
 */
package com.callevex.x6game.fragment.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.game.ChoiceDetailActivity;
import com.callevex.x6game.activity.game.H5MoreActivity;
import com.callevex.x6game.activity.game.HotSearchActivity;
import com.callevex.x6game.activity.game.MoreGameActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.PlayFragOneBean;
import com.callevex.x6game.greendao.table.InstallAppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    /**
     * The offline tests replace this with a new MainActivity, and the helpers then read the new
     * one.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two adapters are filled by different calls, so the wait needs both.
        waitFor(() -> recycler(R.id.play_list_game).getAdapter() != null && list(R.id.play_list).getAdapter() != null);
    }

    @Test
    public void homeTabFillsEverySectionFromBothCalls() {
        assertEquals(6, list(R.id.play_list).getAdapter().getCount());
        assertEquals(2, recycler(R.id.recycler_imgs).getAdapter().getItemCount());
        assertEquals(2, recycler(R.id.recycler_view).getAdapter().getItemCount());
        assertEquals(5, recycler(R.id.recycler_img_view).getAdapter().getItemCount());
        assertEquals(4, recycler(R.id.play_list_game).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card).getVisibility());
        assertEquals("下载", ((TextView) activity.findViewById(R.id.play_down)).getText().toString());
    }

    @Test
    public void offlineItShowsWhatTheLocalDatabasesKept() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and a new MainActivity is built so
        // that its startup sees that.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> recycler(R.id.recycler_view).getAdapter() != null);
        assertEquals("您的网络未连接，请连接网络!", ShadowToast.getTextOfLatestToast());
        // the H5 cards from greenDAO, the list from the same cards, the download row from ORMLite
        assertEquals(2, recycler(R.id.recycler_imgs).getAdapter().getItemCount());
        assertEquals(2, list(R.id.play_list).getAdapter().getCount());
        assertEquals(3, recycler(R.id.recycler_view).getAdapter().getItemCount());
        // The card section is hidden while offline.
        assertEquals(View.GONE, activity.findViewById(R.id.card).getVisibility());

        // back online, a pull shows the server's lists in place of the kept ones
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The pull runs on the old activity; with the network back, its list has to reach the
        // server's 6 rows.
        pullToRefresh();
        waitFor(() -> list(R.id.play_list).getAdapter().getCount() == 6);
    }

    @Test
    public void aPullShowsWhatTheServerHasNow() throws Exception {
        StubServer server = TestSupport.startServer();
        // Two games are flagged as recommended in the store, and the finally block sets the flag
        // back to "0" even when an assertion fails.
        List<JSONObject> games = Arrays.asList(server.store.find("games", "id", "3"), server.store.find("games", "id", "10"));
        try {
            for (JSONObject game : games) {
                game.put("recommend", "1");
            }
            pullToRefresh();
            // With the two games flagged, both rows grow from 2 to 3 items after a pull.
            waitFor(() -> recycler(R.id.recycler_imgs).getAdapter().getItemCount() == 3);
            waitFor(() -> recycler(R.id.recycler_view).getAdapter().getItemCount() == 3);
            // offline, the kept copy of the download row has the new game too
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> recycler(R.id.recycler_view).getAdapter() != null);
            assertEquals(4, recycler(R.id.recycler_view).getAdapter().getItemCount());
        } finally {
            for (JSONObject game : games) {
                game.put("recommend", "0");
            }
        }
    }

    @Test
    public void mobileGameDownloadsToInstallThenRunsOnceInstalled() throws Exception {
        // Row 0 and row 1 of the mobile games list; the downloaded file's name shows row 1 is the
        // racing game, and the names match the packages installed below.
        TextView fighting = (TextView) item(R.id.play_list_game, R.id.play_down_btn, 0);
        TextView down = (TextView) item(R.id.play_list_game, R.id.play_down_btn, 1);
        assertEquals("下载", down.getText().toString());
        fighting.performClick();
        down.performClick();
        // Both downloads must finish and turn their buttons to the install label.
        waitFor(() -> "安装".contentEquals(down.getText()) && down.getVisibility() == View.VISIBLE
                && "安装".contentEquals(fighting.getText()));
        // The apk is saved under the SD card path in "d/", named after the game, and must be as
        // large as the stub's file.
        File apk = new File(SDCardUtils.getSDCardPath(), "d/极速狂飙");
        assertEquals(new File("stubs/server/data/files/game8.apk").length(), apk.length());
        // Storage is marked as mounted and the FileProvider roots are forgotten, so the provider
        // resolves the apk under the storage state set here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetFileProviderRoots();
        // Tapping the install button starts the package installer with the apk MIME type and a
        // content URI from the app's file provider.
        Intent install = opened(down);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.callevex.x6game.fileprovider", apk), install.getData());

        // the game before it is installed too; the system adds both packages
        opened(fighting);
        // Both packages get a launcher activity, but only the racing game's install is broadcast,
        // and still both rows must switch to the run label.
        installed("com.example.racing");
        installed("com.example.fighting");
        systemSends(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racing")));
        waitFor(() -> "运行".contentEquals(((TextView) item(R.id.play_list_game, R.id.play_down_btn, 1)).getText())
                && "运行".contentEquals(fighting.getText()));
        // The download record for that file is marked as installed.
        assertEquals(DownloadInfo.STATUS_INSTALLED,
                DownloadService.downloadManager.findByPath(apk.getAbsolutePath()).get(0).getStatus());
        // each row runs its own game
        assertEquals("com.example.fighting", opened(fighting).getComponent().getPackageName());
        assertEquals("com.example.racing", opened(item(R.id.play_list_game, R.id.play_down_btn, 1)).getComponent().getPackageName());

        // an update (removed, then added again) leaves it installed; an uninstall makes it installable again
        systemSends(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(1, InstallAppManager.getInstance(activity).getIntallWhereApp("com.example.racing").size());
        // The package is really removed before the broadcast, so the row goes back to the install
        // label and the record is deleted.
        shadowOf(activity.getPackageManager()).removePackage("com.example.racing");
        systemSends(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing")));
        waitFor(() -> "安装".contentEquals(((TextView) item(R.id.play_list_game, R.id.play_down_btn, 1)).getText()));
        assertEquals(0, InstallAppManager.getInstance(activity).getIntallWhereApp("com.example.racing").size());
        // the install records outlive the test (InstallAppManager keeps its first database)
        InstallAppManager.getInstance(activity).deleteIntallWhereApp("com.example.fighting");
    }

    @Test
    public void everyEntryOpensItsScreen() {
        View bar = activity.findViewById(R.id.play_top_bar);
        assertEquals(LoginByTelOrThirdActivity.class.getName(), opened(bar.findViewById(R.id.top_bar_left_img)).getComponent().getClassName());
        assertEquals(HotSearchActivity.class.getName(), opened(bar.findViewById(R.id.top_bar_search)).getComponent().getClassName());
        // Both "more" buttons open a list and pass type "1" or "2" in the "type" extra.
        assertEquals("1", opened(activity.findViewById(R.id.play_more_hot_btn)).getStringExtra("type"));
        assertEquals("2", opened(activity.findViewById(R.id.play_more_hot_btn_mobile)).getStringExtra("type"));
        assertEquals(H5MoreActivity.class.getName(), opened(activity.findViewById(R.id.more)).getComponent().getClassName());

        Intent type = opened(item(R.id.recycler_img_view, R.id.play_img));
        assertEquals(ChoiceDetailActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("1", type.<PlayFragOneBean>getParcelableExtra("playFragOneBean").getMId());

        PlayFragBean card = opened(item(R.id.recycler_imgs, R.id.play_click_linear)).getParcelableExtra("playBean");
        assertEquals("1", card.getMId());
        assertEquals("1", card.getMType());
        Intent play = opened(item(R.id.recycler_imgs, R.id.play_click_btn));
        assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("appid"));

        PlayFragBean featured = opened(activity.findViewById(R.id.play_big_img)).getParcelableExtra("playBean");
        assertEquals("7", featured.getMId());
        assertEquals("2", featured.getMType());
        assertEquals("10", detail(item(R.id.play_list_game, R.id.ll_play_vertical_frag_item, 3)).getMId());
        assertEquals("8", detail(item(R.id.recycler_view, R.id.play_down_img)).getMId());
        ListView h5 = list(R.id.play_list);
        // The H5 list is clicked at position 5, and detail(null) then reads the intent that click
        // started.
        h5.performItemClick(h5.getChildAt(5), 5, 5);
        assertEquals("6", detail(null).getMId());
    }

    /** The system installs the package, with a launcher screen. */
    private void installed(String packageName) {
        // Registers a Main activity with a MAIN and LAUNCHER filter, so a launch intent can be
        // found for the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private void pullToRefresh() {
        // the last refresh has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drags the refresh view through TestSupport.pull by 400.
        TestSupport.pull(activity.findViewById(R.id.refresh_view), 400);
    }

    /**
     * Delivers a system broadcast to the receivers the manifest declares for it (Robolectric's own
     * delivery leaves out their data schemes).
     */
    private void systemSends(Intent intent) throws Exception {
        // Each receiver the manifest declares for the intent is built by class name with its
        // no-argument constructor and called directly, with the activity as context.
        for (ResolveInfo receiver : activity.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(activity, intent);
        }
    }

    private PlayFragBean detail(View view) {
        // A null view means the click already happened elsewhere, so only the started intent is
        // read.
        Intent intent = view == null ? shadowOf(activity).getNextStartedActivity() : opened(view);
        assertEquals(PlayGameDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("playBean");
    }

    private Intent opened(View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private View item(int list, int id) {
        return item(list, id, 0);
    }

    private View item(int list, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // makes this throw, so only rows that are shown can be read.
        return recycler(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private RecyclerView recycler(int id) {
        return activity.findViewById(id);
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }
}
