/*
 * Robolectric tests for the game detail screen and the gift pack detail screen, run against the
 * stub server started in setUp. open builds a detail activity from a PlayFragBean with a game id
 * and type ("1" H5, "2" mobile). Its details, ratings and gifts tabs sit in the mH5DetailFragment,
 * mH5EvalFragment and mForumFrag fields, whose views the text, click, comments, gifts and progress
 * helpers read. Tests that change server data (a game's link, a comment, a pack's codes) put it
 * back in finally blocks so later tests see the seeded tables. Users made by newUser start with no
 * claims or comments. The field helper uses reflection to read private state of views, such as a
 * progress bar's value or whether load-more is on.
 */
package com.callevex.x6game.activity.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.view.ratingstar.RatingStarView;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.type.PubEvalActivity;
import com.callevex.x6game.bean.H5EvalBean;
import com.callevex.x6game.bean.H5PresentBean;
import com.callevex.x6game.bean.PlayFragBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

    /**
     * Its store is read and changed directly by the tests to set up cases and to check what a
     * claim or a post stored.
     */
    private StubServer server;
    /**
     * Application context used for SPUtils, the local broadcast manager and the clipboard service.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void detailsTabShowsTheGameAndPlaysIt() throws Exception {
        PlayGameDetailActivity activity = open("1", "1");
        // Details arrive asynchronously. text returns null while the fragment has no view yet, so
        // the wait can poll from the start.
        waitFor(() -> "剑影江湖".equals(text(activity.mH5DetailFragment, R.id.title)));
        assertEquals("编辑评语:经典武侠，即点即玩", text(activity.mH5DetailFragment, R.id.content));
        assertEquals("角色扮演", text(activity.mH5DetailFragment, R.id.tab_one));
        assertEquals("仗剑走天涯的网页武侠", text(activity.mH5DetailFragment, R.id.info_content));
        RecyclerView shots = activity.mH5DetailFragment.getView().findViewById(R.id.recycler_view);
        // Game 1 is seeded with two screenshots, which fill the details tab's recycler view.
        assertEquals(2, shots.getAdapter().getItemCount());

        // another game's page opened meanwhile leaves this page playing its own game, from both tabs
        open("2", "1");
        // The page returned by open("2") is never used. The clicks go to the first activity, which
        // must still pass its own id "1" as "appid".
        click(activity.mH5DetailFragment, R.id.play_down_btn);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("appid"));
        click(activity.mH5EvalFragment, R.id.h5_eval_btn);
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("appid"));
    }

    @Test
    public void mobileGameDownloadsThenInstalls() throws Exception {
        // Reporting external storage as mounted lets the download write under the SD card path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlayGameDetailActivity activity = open("8", "2");
        waitFor(() -> "极速狂飙".equals(text(activity.mH5DetailFragment, R.id.title)));
        assertEquals("下载", text(activity.mH5DetailFragment, R.id.play_down_btn));

        // The first click starts the download. The label turns to the install text only once the
        // file is complete, and the second click then sends a view intent typed as an Android
        // package.
        click(activity.mH5DetailFragment, R.id.play_down_btn);
        waitFor(() -> "安装".equals(text(activity.mH5DetailFragment, R.id.play_down_btn)));
        click(activity.mH5DetailFragment, R.id.play_down_btn);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The ratings tab's button: nothing to download without a link; a removed download starts again. */
    @Test
    public void ratingsTabDownloadsAgainAfterTheDownloadIsRemoved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Game 9's download link is emptied so its buttons have nothing to download. The
        // try/finally puts the link back even if a wait or assert fails.
        JSONObject ninja = server.store.find("games", "id", "9");
        String link = ninja.getString("androidurl");
        ninja.put("androidurl", "");
        try {
            PlayGameDetailActivity activity = open("9", "2");
            Fragment eval = activity.mH5EvalFragment;
            waitFor(() -> "忍者跑酷".equals(text(eval, R.id.title)));
            click(eval, R.id.h5_eval_btn);
            click(activity.mH5DetailFragment, R.id.play_down_btn);
            // After clicks on both tabs' buttons, the ratings tab still shows the download label,
            // because no download was started.
            assertEquals("下载", text(eval, R.id.h5_eval_btn));
        } finally {
            ninja.put("androidurl", link);
        }

        Fragment eval = open("10", "2").mH5EvalFragment;
        waitFor(() -> "卡丁车联盟".equals(text(eval, R.id.title)));
        click(eval, R.id.h5_eval_btn);
        waitFor(() -> "安装".equals(text(eval, R.id.h5_eval_btn)));
        // The download is saved under the SD card path in "d/" with the game name as file name,
        // with no extension.
        String apk = new File(SDCardUtils.getSDCardPath(), "d/卡丁车联盟").getAbsolutePath();
        // The first record found for that path is removed from the download manager. The ratings
        // button must follow the removal back to the download label and then download the file
        // again.
        DownloadService.downloadManager.remove(DownloadService.downloadManager.findByPath(apk).get(0));
        waitFor(() -> "下载".equals(text(eval, R.id.h5_eval_btn)));
        click(eval, R.id.h5_eval_btn);
        waitFor(() -> "安装".equals(text(eval, R.id.h5_eval_btn)));
        // The downloaded file must be as long as the server's game10.apk, read relative to the
        // working directory, which shows the second download completed.
        assertEquals(new File("stubs/server/data/files/game10.apk").length(), new File(apk).length());
    }

    /** Game 1 has a 5-star and a 4-star comment: no share for 1-3 stars. */
    @Test
    public void ratingsTabShowsTheAverageTheSharesAndTheComments() throws Exception {
        PlayGameDetailActivity activity = open("1", "1");
        List<String> sent = new ArrayList<>();
        // Records the action of each local broadcast matching the tab-two filter. Selecting tab 1
        // is expected to send one such broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("android.intent.action.changetabtwo"));
        // selectTab clicks the tab view at that position, as a user tap would.
        selectTab(activity, 1);
        waitFor(() -> sent.size() == 1);

        Fragment eval = activity.mH5EvalFragment;
        // The wait needs both the grade and the comment adapter, so the asserts below read neither
        // before its data has arrived.
        waitFor(() -> "9.0".equals(text(eval, R.id.two_grade)) && comments(eval).getAdapter() != null);
        assertEquals("9.0", text(eval, R.id.grade));
        // Worked: (5 + 4) / 2 = 4.5 stars sets the star bar, and doubled it gives the 9.0 grade.
        // Each comment is half of all, so two bars read 50 and the fifth reads 0.
        assertEquals(4.5f, ((RatingStarView) eval.getView().findViewById(R.id.rb_one)).getRating(), 0.01);
        assertEquals(50, progress(eval, R.id.progress_one));
        assertEquals(50, progress(eval, R.id.progress_two));
        assertEquals(0, progress(eval, R.id.progress_five));
        assertEquals(2, comments(eval).getAdapter().getCount());
        assertEquals("小红", ((H5EvalBean) comments(eval).getAdapter().getItem(0)).getmName());
    }

    /** A comment longer than three lines gets the expand button; a short one doesn't. */
    @Test
    public void longCommentsCanBeExpanded() throws Exception {
        String user = newUser();
        // Both comments come from the new user on game 3. The short one is added first and the
        // five-line one second.
        server.store.add("comments", new JSONObject().put("app_id", "3").put("userid", user).put("star", "5").put("content", "一般"));
        server.store.add("comments", new JSONObject().put("app_id", "3").put("userid", user).put("star", "5")
                .put("content", "画面不错\n剧情很长\n武将很多\n就是太肝\n推荐"));
        Fragment eval = open("3", "1").mH5EvalFragment;
        waitFor(() -> comments(eval).getChildCount() == 2);
        // The later-added long comment is expected at row 0 with its expand button shown, and the
        // short one at row 1 with it gone, so the list shows the newest first.
        assertEquals(View.VISIBLE, comments(eval).getChildAt(0).findViewById(R.id.text_btn).getVisibility());
        assertEquals(View.GONE, comments(eval).getChildAt(1).findViewById(R.id.text_btn).getVisibility());
    }

    /** Comments the server fails to give leave the no-network view with its settings button, not a blank page. */
    @Test
    public void aFailedCommentListShowsTheNoDataView() throws Exception {
        // This user has a username only, with no nickname or head image. The comment added below
        // on game 6 is by them, and it is what leaves the comments reply failing.
        JSONObject faceless = server.store.add("users", new JSONObject().put("username", "无头像"));
        JSONArray comments = server.store.table("comments");
        server.store.add("comments", new JSONObject().put("app_id", "6").put("userid", faceless.getString("id"))
                .put("star", "5").put("content", "好"));
        try {
            Fragment eval = open("6", "1").mH5EvalFragment;
            waitFor(() -> eval.getView().findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        } finally {
            // Removes only the comment added above, the last one in the table. The extra user
            // stays in the store.
            comments.remove(comments.length() - 1);
        }
    }

    @Test
    public void aGameWithoutCommentsShowsNoRatingAndAnEmptyList() throws Exception {
        // Game 2 has no comments in the seeded data.
        PlayGameDetailActivity activity = open("2", "1");
        Fragment eval = activity.mH5EvalFragment;
        // a page of fewer than 20 comments is the last: loading more is turned off once it is read
        waitFor(() -> "暂无评分".equals(text(eval, R.id.three_grade))
                && !(boolean) field(eval.getView().findViewById(R.id.smart_ref_layout), "mEnableLoadmore"));
        assertEquals("糖果消消乐", text(eval, R.id.title));
        // An empty comment list leaves the adapter unset. The ratings frame stays visible and no
        // toast appears, so an empty answer is not shown as an error.
        assertNull(comments(eval).getAdapter());
        assertEquals(View.VISIBLE, eval.getView().findViewById(R.id.h5_eval_frag).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writingARatingAsksForLoginThenPostsItAndReloadsTheRatings() throws Exception {
        PlayGameDetailActivity activity = open("4", "1");
        // With no user id stored, the top bar menu opens login instead of the rating form. The
        // page type -1 must be put there explicitly, since 0 is the default that getIntExtra
        // returns.
        View menu = activity.findViewById(R.id.top_bar_menu);
        menu.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginByTelOrThirdActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(-1, login.getIntExtra("pageType", 0));

        // Storing a user id in SPUtils is enough for the page to treat the user as logged in.
        SPUtils.put(app, "userid", newUser());
        // another game's page opened meanwhile leaves this page rating its own game
        open("1", "1");
        // The first activity, the one for game 4, is used again. PubEvalActivity is built from the
        // intent its menu started, so the rating goes to game 4 and not to game 1.
        menu.performClick();
        PubEvalActivity pub = Robolectric.buildActivity(PubEvalActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RatingStarView stars = pub.findViewById(R.id.rating_star_view);
        long now = SystemClock.uptimeMillis();
        // One touch-down at 78% of the star bar's width, with y at 1 and no meta state, selects
        // the rating. The asserts below expect it to read as 4 stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.78f, 1, 0));
        ((EditText) pub.findViewById(R.id.pub_eval_text)).setText("值得一玩");
        // The top bar's right button submits. Success finishes the form and shows the added toast.
        pub.findViewById(R.id.top_bar_right).performClick();
        waitFor(pub::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        Fragment eval = activity.mH5EvalFragment;
        // The grade is reloaded after the post. 8.0 matches the new 4.0 rating doubled, just as
        // game 1's 9.0 matches 4.5 doubled.
        waitFor(() -> comments(eval).getAdapter() != null && "8.0".equals(text(eval, R.id.two_grade)));
        H5EvalBean mine = (H5EvalBean) comments(eval).getAdapter().getItem(0);
        assertEquals("值得一玩", mine.getmContent());
        assertEquals("4.0", mine.getmRate());
    }

    @Test
    public void giftsTabOpensAPackWhoseCodeIsClaimedOnceAndCopied() throws Exception {
        String user = newUser();
        SPUtils.put(app, "userid", user);
        // The count of codes left in pack 1 before the claim. Both the percentage and the one-code
        // decrease below are checked against it.
        int remain = server.store.find("gifts", "id", "1").getJSONArray("codes").length();
        PlayGameDetailActivity activity = open("1", "1");
        // the tab's page is made again when it comes back into view after another game's gifts were shown
        selectTab(activity, 2);
        // The gifts tab of game 8 is shown in a second activity. Tab 0 is then selected, which
        // destroys this page's gifts view, and selecting tab 2 again must rebuild it for game 1's
        // own two packs.
        selectTab(open("8", "2"), 2);
        selectTab(activity, 0);
        waitFor(() -> activity.mForumFrag.getView() == null);
        selectTab(activity, 2);
        waitFor(() -> activity.mForumFrag.getView() != null && gifts(activity).getAdapter() != null);
        ListView gifts = gifts(activity);
        assertEquals(2, gifts.getAdapter().getCount());
        // The row is built straight from the adapter, so its views can be read without waiting for
        // layout.
        View row = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("新手礼包", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Worked: the percentage is the count left out of 8, rounded. For example, 6 codes left
        // would show 75%.
        assertEquals("剩余:" + Math.round(remain * 100 / 8.0) + "%", ((TextView) row.findViewById(R.id.precent)).getText().toString());

        // The row's button opens the pack detail screen. The screen is built from the started
        // intent so the claim flow can run in it.
        row.findViewById(R.id.play_down_btn).performClick();
        PresentDetailActivity detail = Robolectric.buildActivity(PresentDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> "新手礼包".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
        // The validity line shows the start and end dates joined by a tilde.
        assertEquals("2019-01-01~2030-12-31", ((TextView) detail.findViewById(R.id.time)).getText().toString());
        assertEquals("至尊礼包", ((TextView) detail.findViewById(R.id.present_detail_one_text)).getText().toString());

        // A claim takes one code from the pack's list, records it in the user's cardbox and shows
        // it in a dialog.
        detail.findViewById(R.id.present_detail_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = server.store.where("cardbox", "userid", user).get(0).getString("code");
        assertTrue(code.startsWith("JYXS"));
        assertEquals(remain - 1, server.store.find("gifts", "id", "1").getJSONArray("codes").length());
        assertEquals(code, ((TextView) dialog.findViewById(R.id.alert_dialog_present_text)).getText().toString());
        // The dialog's single button copies the shown code to the clipboard, where it must appear
        // as the first item of the primary clip.
        dialog.findViewById(R.id.alert_dialog_single_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a second claim is refused: the server's word, no second code
        detail.findViewById(R.id.present_detail_btn).performClick();
        // The second claim gets the server's already-claimed toast. No new dialog opens, and the
        // cardbox still has one row for the user.
        waitFor(() -> "您已经领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, server.store.where("cardbox", "userid", user).size());
    }

    @Test
    public void claimingWhenNotLoggedInLeadsToLogin() throws Exception {
        // No user id is stored in this test. The claim button shows a not-logged-in dialog at
        // once, and its OK button opens login.
        PresentDetailActivity detail = openPack("3", "3");
        waitFor(() -> "开服礼包".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
        detail.findViewById(R.id.present_detail_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还未登陆，不能领取", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_ok).performClick();
        assertEquals(LoginByTelOrThirdActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPackWithNoCodesLeftSaysSo() throws Exception {
        JSONObject pack = server.store.find("gifts", "id", "5");
        JSONArray codes = pack.getJSONArray("codes");
        // An empty code list makes a claim answer with the used-up toast and open no dialog. The
        // finally block puts the codes back.
        pack.put("codes", new JSONArray());
        try {
            SPUtils.put(app, "userid", newUser());
            PresentDetailActivity detail = openPack("8", "5");
            waitFor(() -> "车手礼包".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
            detail.findViewById(R.id.present_detail_btn).performClick();
            waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            pack.put("codes", codes);
        }
    }

    /**
     * The game name is a placeholder. Tests wait for the real title the page loads, and this
     * helper leaves no field behind, so each page it builds is independent.
     */
    private static PlayGameDetailActivity open(String id, String type) {
        PlayFragBean bean = new PlayFragBean();
        bean.setMId(id);
        bean.setMType(type);
        bean.setMGameName("game " + id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGameDetailActivity.class).putExtra("playBean", bean);
        return Robolectric.buildActivity(PlayGameDetailActivity.class, intent).setup().get();
    }

    /**
     * Only the app id and gift id are set. The detail screen loads the rest of the pack from the
     * server.
     */
    private static PresentDetailActivity openPack(String appId, String giftId) {
        H5PresentBean bean = new H5PresentBean();
        bean.setmAppId(appId);
        bean.setmPresentId(giftId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentDetailActivity.class).putExtra("playPresentBean", bean);
        return Robolectric.buildActivity(PresentDetailActivity.class, intent).setup().get();
    }

    /** A user of the server's own, so that claims and comments of other tests don't count. */
    private String newUser() throws Exception {
        // The store's add returns the stored object with its assigned id, so each call gives a
        // user no other test has used.
        return server.store.add("users", new JSONObject().put("username", "tester").put("nickname", "小红")
                .put("head_img", "")).getString("id");
    }

    private static void selectTab(PlayGameDetailActivity activity, int position) {
        // A TabLayout's first child is its strip of tab views, and position indexes into that
        // strip.
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Returns null while the fragment has no view, which lets waitFor poll before the tab has been
     * created.
     */
    private static String text(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private static ListView comments(Fragment eval) {
        return eval.getView().findViewById(R.id.h5_eval_list);
    }

    private static ListView gifts(PlayGameDetailActivity activity) {
        return activity.mForumFrag.getView().findViewById(R.id.h5_present_list);
    }

    /**
     * Reads the private mProgress of the progress view by reflection, as the value set from the
     * share of ratings.
     */
    private static int progress(Fragment eval, int id) throws Exception {
        return (int) field(eval.getView().findViewById(id), "mProgress");
    }

    /**
     * getDeclaredField looks only at the view's exact class, not its superclasses. A field
     * declared higher up throws NoSuchFieldException.
     */
    private static Object field(Object view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
