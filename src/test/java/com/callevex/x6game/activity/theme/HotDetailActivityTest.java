/*
 * Robolectric tests drive HotDetailActivity against a StubServer and check both the screen and the
 * server's in-memory store after each action. Each test opens the screen through open(), which
 * passes only a topic id and returns once the server's title fills the content view, so later
 * steps never race the first load. The current user is picked by saving a user id with
 * UserInfoHelper before the action that depends on it. That choice sets the menu size, whether a
 * comment is allowed, and which toasts and rows appear. Small helpers read a text view, bind one
 * comment row by hand and open the top-bar popup menu.
 */
package com.callevex.x6game.activity.theme;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.WBShareActivity;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.account.MyInfoActivity;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.UserInfoHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotDetailActivityTest {

    /**
     * The Robolectric application serves as the Intent context and as the context UserInfoHelper
     * saves the user id into.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned before every test; its store holds the tables the tests read and edit directly,
     * such as topics, bbs_comments, messages and bbs_collects.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /**
     * The bean carries only the id, so everything else on the screen must come from the server.
     * The topic must already be in the store: find returns null for a missing id (see the delete
     * test), and getString would then throw a NullPointerException.
     */
    private HotDetailActivity open(String tid) throws Exception {
        HotFragBean bean = new HotFragBean();
        bean.setId(tid);
        // setup() runs the activity through create, start and resume, so its first requests are
        // already under way when this returns.
        HotDetailActivity activity = Robolectric.buildActivity(HotDetailActivity.class,
                new Intent(app, HotDetailActivity.class).putExtra("detailBean", bean)).setup().get();
        // The expected title is read from the store once, and the wait compares the content view
        // against that captured value.
        String title = server.store.find("topics", "id", tid).getString("title");
        waitFor(() -> title.equals(text(activity, R.id.hot_detail_content)));
        return activity;
    }

    private static String text(HotDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The comment rows as the screen binds them. */
    private static String comment(RecyclerView list, int position) {
        // A holder of view type 0 is created outside the list and bound to the position, so rows
        // that are off screen can be read too. This works only while every row uses that layout
        // with an R.id.content text view.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.content)).getText().toString();
    }

    private static ViewGroup menu(HotDetailActivity activity) {
        // Every click opens a new popup, and the latest one is read, so its children reflect the
        // state at the time of the call.
        activity.findViewById(R.id.top_bar_menu).performClick();
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void readsReportsCollectsAndCommentsWithEmoji() throws Exception {
        // Saving user 2 makes the viewer someone other than the author of topic 1.
        UserInfoHelper.saveUserId(app, "2");
        JSONObject topic = server.store.find("topics", "id", "1");
        // The read count is taken before the screen opens; opening must raise it by exactly one,
        // so 5 would have to become 6.
        int reads = topic.getInt("read_count");
        HotDetailActivity activity = open("1");
        assertEquals("小明", text(activity, R.id.name));
        // The store row is polled in place, so the wait sees the server change the same
        // JSONObject.
        waitFor(() -> topic.getInt("read_count") == reads + 1);
        RecyclerView comments = activity.findViewById(R.id.hot_detail_comment_list);
        int count = server.store.where("bbs_comments", "tid", "1").size();
        // The adapter is set only after the comments load, so the null check comes first; the row
        // count must match the store's comments for this topic.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == count);
        assertEquals("攻略很实用，谢谢分享", comment(comments, 0));
        // someone else's topic: only the complaint in the menu
        ViewGroup menu = menu(activity);
        // A viewer who is not the author gets one entry; the owner test expects three.
        assertEquals(1, menu.getChildCount());
        // The new message is found by index, at the old count, which relies on where() listing
        // rows in the order they were added.
        int messages = server.store.where("messages", "tid", "1").size();
        menu.getChildAt(0).performClick();
        waitFor(() -> "投诉成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", server.store.where("messages", "tid", "1").get(messages).getString("type"));

        // The star toggles: this first click collects, and the click further down removes the
        // collect again.
        activity.findViewById(R.id.collect_star_icon).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.where("bbs_collects", "tid", "1").size());

        // after the collect's message, the new comment still shows
        EditText edit = activity.findViewById(R.id.hot_details_edit);
        // The emoji is a surrogate pair, so the check below needs both halves to survive the send
        // and the reload unchanged.
        edit.setText("好帖\uD83D\uDC4D");
        activity.findViewById(R.id.comment_btn).performClick();
        // The new comment is appended, so it sits at index count, one past the last row that
        // loaded first.
        waitFor(() -> comments.getAdapter().getItemCount() == count + 1);
        assertEquals("好帖\uD83D\uDC4D", comment(comments, count));
        // The input is cleared once the comment is accepted.
        assertEquals("", edit.getText().toString());

        activity.findViewById(R.id.collect_star_icon).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store.where("bbs_collects", "tid", "1").size());

        // a second complaint shows its own toast only, not the last reply's text again
        menu(activity).getChildAt(0).performClick();
        waitFor(() -> "投诉成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("投诉成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentNeedsLoginAndText() throws Exception {
        // No user id is saved yet, so the first send must stop at the login check.
        HotDetailActivity activity = open("1");
        // The whole bbs_comments table is counted, so a row added for any topic would fail the
        // final check.
        int count = server.store.table("bbs_comments").length();
        activity.findViewById(R.id.comment_btn).performClick();
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByTelOrThirdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserInfoHelper.saveUserId(app, "2");
        ((EditText) activity.findViewById(R.id.hot_details_edit)).setText("  ");
        activity.findViewById(R.id.comment_btn).performClick();
        assertEquals("品论内容不能为空！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(count, server.store.table("bbs_comments").length());
    }

    @Test
    public void ownerEditsAndDeletesTheTopic() throws Exception {
        // store.add gives the row its id, which is read back next; the empty img array means the
        // topic has no pictures.
        JSONObject topic = server.store.add("topics", new JSONObject().put("user_id", "1").put("title", "我的帖子")
                .put("content", "正文").put("img", new JSONArray()).put("create_time", "1546500000"));
        String tid = topic.getString("id");
        // User 1 is the topic's owner, which gives the menu its three entries.
        UserInfoHelper.saveUserId(app, "1");
        HotDetailActivity activity = open(tid);

        ViewGroup menu = menu(activity);
        assertEquals(3, menu.getChildCount());
        // Entry 0 opens the editor and entry 1 deletes the topic.
        menu.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PubGameEvalActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the exact intent the detail screen started. Waiting for its
        // title shows that it fills itself from the topic.
        PubGameEvalActivity editor = Robolectric.buildActivity(PubGameEvalActivity.class, edit).setup().get();
        EditText title = editor.findViewById(R.id.pub_game_edit_text);
        waitFor(() -> "我的帖子".equals(title.getText().toString()));
        assertEquals("正文", ((TextView) editor.findViewById(R.id.pub_game_eval_text)).getText().toString());
        title.setText("改过的帖子");
        // top_bar_right submits, and the editor finishes once the save succeeds.
        editor.findViewById(R.id.top_bar_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals("改过的帖子", topic.getString("title"));
        // The detail screen shows the new title without being reopened.
        waitFor(() -> "改过的帖子".equals(text(activity, R.id.hot_detail_content)));

        menu(activity).getChildAt(1).performClick();
        // Deleting finishes the detail screen and removes the topic from the store.
        waitFor(activity::isFinishing);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("topics", "id", tid));
    }

    @Test
    public void anAuthorKnownOnlyByMobileShowsItWithTheMiddleDigitsMasked() throws Exception {
        // A user whose nickname is empty and whose username is the mobile number. The name view
        // keeps the first three and last four digits and puts four asterisks in between.
        String uid = server.store.add("users", new JSONObject().put("username", "13812341234")
                .put("mobile", "13812341234").put("passwd", "p").put("nickname", "")).getString("id");
        String tid = server.store.add("topics", new JSONObject().put("user_id", uid).put("title", "手机号作者")
                .put("content", "正文").put("img", new JSONArray()).put("create_time", "1546500000")).getString("id");
        assertEquals("138****1234", text(open(tid), R.id.name));
    }

    @Test
    public void authorAvatarOpensTheAuthorsPage() throws Exception {
        // The avatar click passes a HotFragBean under "hotFragBean" whose user id is that of the
        // topic's author.
        HotDetailActivity activity = open("2");
        activity.findViewById(R.id.hot_detail_icon).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), page.getComponent().getClassName());
        HotFragBean author = page.getParcelableExtra("hotFragBean");
        assertNotNull(author);
        assertEquals("2", author.getUserId());
    }

    @Test
    public void shareSendsTheTopicToWeChat() throws Exception {
        HotDetailActivity activity = open("1");
        // WeChat is not on the device: its API object records what it is asked to send
        List<BaseReq> sent = new ArrayList<>();
        // The private wxApi field is replaced after setup, so the share click below reaches the
        // proxy.
        Field api = HotDetailActivity.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        // Every proxied call returns a Boolean: for sendReq it records the request and returns the
        // add result, true; every other method returns false.
        api.set(activity, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0])));

        activity.findViewById(R.id.shared_icon).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The friend_shared_linear item sends to the timeline scene, with the topic's title and a
        // web page link that ends in its tid.
        popup.findViewById(R.id.friend_shared_linear).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("剑影江湖新手攻略", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("tid=1"));

        // Each share reopens the popup through the helper, because every click on the share icon
        // builds a new one.
        share(activity, R.id.qq_shared_linear);
        assertEquals("QQ分享成功!", ShadowToast.getTextOfLatestToast());
        // The toasts are cleared so that the next assertion cannot pass on the toast the QQ share
        // left behind.
        ShadowToast.reset();
        share(activity, R.id.room_shared_linear);
        assertEquals("QQ分享成功!", ShadowToast.getTextOfLatestToast());
        // This share starts WBShareActivity and passes the title and link as the "name" and "url"
        // extras.
        share(activity, R.id.xinglang_shared_linear);
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("剑影江湖新手攻略", weibo.getStringExtra("name"));
        assertTrue(weibo.getStringExtra("url").endsWith("tid=1"));
    }

    private void share(HotDetailActivity activity, int item) {
        activity.findViewById(R.id.shared_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }
}
