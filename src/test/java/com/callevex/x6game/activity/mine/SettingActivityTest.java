/*
 * Exercises the settings screen and its update and logout paths in Robolectric against a test
 * server. Switches must persist through SPUtils, and clearing the cache must reset the shown size.
 * A newer version must be downloaded byte for byte and handed to the installer through the app's
 * FileProvider, while a failed download starts nothing. Logging out must clear the stored user,
 * end the server session and reset the mine tab. The test registers itself on the default EventBus
 * before each test and counts LOGOUT messages in logouts.
 */
package com.callevex.x6game.activity.mine;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.SettingApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.mine.setting.UpdateActivity;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.fragment.mine.HomepageFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Number of LOGOUT messages received in the current test; the logout test expects exactly one.
     */
    private int logouts;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetFileProviderRoots();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistering stops this test instance from receiving events posted by later tests on
        // the shared default bus.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BaseEventMsg msg) {
        if (msg.getMsgType() == EventMsgType.LOGOUT) {
            logouts++;
        }
    }

    @Test
    public void switchesAreKeptAndTheCacheIsCleared() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton wifiDown = settings.findViewById(R.id.auto_wifi_btn);
        // The defaults are Wi-Fi-only download off and install prompt on.
        assertEquals(false, wifiDown.isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.install_prompt_btn)).isChecked());

        // The click is saved at once under isWifiDown, and a second SettingActivity built
        // afterwards reads it back as checked.
        wifiDown.performClick();
        assertEquals("已开启", wifiDown.getText().toString());
        assertEquals(true, SPUtils.get(context, "isWifiDown", false));
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((ToggleButton) settings.findViewById(R.id.auto_wifi_btn)).isChecked());

        // Clearing needs the confirm dialog's OK; afterwards the shown cache size is 0M.
        settings.findViewById(R.id.set_clean_cache_linear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_dialog_ok).performClick();
        assertEquals("0M", ((TextView) settings.findViewById(R.id.set_clean_cache)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The update marker becomes visible only after the version check reply arrives, so the
        // test polls for it.
        waitFor(() -> settings.findViewById(R.id.set_update_new).getVisibility() == View.VISIBLE);

        settings.findViewById(R.id.auto_wifi_update_btn).performClick();
        settings.findViewById(R.id.set_update_linear).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());
        // The version from the server's check is passed on as the version extra.
        assertEquals(SettingApi.VERSION, open.getStringExtra("version"));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        assertEquals("可更新至:  1.1", ((TextView) update.findViewById(R.id.introduction)).getText().toString());
        // FileProvider keeps the storage roots of the first test that used it; this test's are elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache must be cleared before the update click, because the install intent's content
        // URI is built after the download finishes.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        update.findViewById(R.id.update_btn).performClick();
        // updates only on Wi-Fi, and this device is on a mobile network: it asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok).performClick();
        // Polls until the success toast appears; the saved file is then compared byte for byte
        // with what the server serves.
        waitFor(() -> "下载成功!".equals(ShadowToast.getTextOfLatestToast()));

        File apk = new File(SDCardUtils.getSDCardPath() + "Download/" + SettingApi.APK);
        try (InputStream served = new URL(server.fileUrl(SettingApi.APK)).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The install intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority.
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.callevex.x6game.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aFailedUpdateDownloadInstallsNothing() throws Exception {
        // The intent is built by hand with a packageurl the server does not have, so the download
        // fails.
        Intent open = new Intent(context, UpdateActivity.class)
                .putExtra("version", SettingApi.VERSION).putExtra("packageurl", server.fileUrl("missing.apk"));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        update.findViewById(R.id.update_btn).performClick();
        waitFor(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void logOutEndsTheSessionAndTellsTheApp() throws Exception {
        JSONObject user = SettingsTestSupport.newUser(server, "");
        SettingsTestSupport.logIn(context, user);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.main_tab)).getTabAt(3).select();
        // Waits until the mine tab shows the new user's nickname, so the later empty-name check
        // proves a real change.
        waitFor(() -> user.getString("nickname").equals(mineName(main.get())));
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Logout finishes the settings screen. A getuser reply with status false then shows that
        // the server session ended as well as the local userid.
        settings.findViewById(R.id.set_out_linear).performClick();
        waitFor(settings::isFinishing);
        assertEquals("您已经退出账号!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logouts);
        assertEquals("", SPUtils.get(context, "userid", ""));
        assertEquals("false", SettingsTestSupport.post(context, "Ucenter/getuser", null).getString("status"));
        // the mine tab shows the logged-out state again
        waitFor(() -> "".equals(mineName(main.get())));
        // Tears down the main activity built for this test.
        main.pause().stop().destroy();
    }

    /**
     * Returns the name shown by the first HomepageFragment that has a view, or null before one is
     * attached, which waitFor treats as not yet matching.
     */
    private static String mineName(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomepageFragment && fragment.getView() != null) {
                return ((TextView) fragment.getView().findViewById(R.id.name)).getText().toString();
            }
        }
        return null;
    }
}
