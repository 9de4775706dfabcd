/*
 * Opens the profile page for user id "2" against the stub server and checks the header fields, the
 * played-games tabs for mobile and H5 games, and the posted-post list. Then it follows the header
 * background change through the popup, the picker request and the cropper, and checks the saved
 * file name and the image the still-open page shows. Two helpers find fragments by class and bind
 * the first row of a games RecyclerView.
 */
package com.callevex.x6game.activity.account;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.photopicker.PicCopperActivity;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.fragment.H5PGameFragment;
import com.callevex.x6game.fragment.MobilePGameFragment;
import com.callevex.x6game.fragment.PlayedGameFragment;
import com.callevex.x6game.fragment.PostedPostFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * isInstance also matches subclasses, and the first match wins; a missing fragment fails the
     * test with its class name.
     */
    private static <T extends Fragment> T fragment(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first game of a played-games row, as its adapter binds it. */
    private static String firstGame(Fragment games) throws Exception {
        // The adapter only appears once data has loaded, hence the wait.
        RecyclerView row = games.getView().findViewById(R.id.recycler_img_view);
        waitFor(() -> row.getAdapter() != null);
        // Creating and binding a holder directly reads position 0 without relying on the
        // RecyclerView having laid out any children; view type 0 is passed as is.
        RecyclerView.ViewHolder holder = row.getAdapter().createViewHolder(row, 0);
        row.getAdapter().bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void authorsPageShowsProfileGamesAndPostsAndTakesANewBackground() throws Exception {
        // The returned server is not kept, since this test checks only what the screen shows.
        TestSupport.startServer();
        HotFragBean author = new HotFragBean();
        author.setUserId("2");
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class,
                new Intent(app, MyInfoActivity.class).putExtra("hotFragBean", author)).setup();
        MyInfoActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.my_name);
        waitFor(() -> "小红".equals(name.getText().toString()));
        // The title view shows the author's mobile number.
        assertEquals("13800138002", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        PlayedGameFragment played = fragment(activity.getSupportFragmentManager().getFragments(), PlayedGameFragment.class);
        assertEquals("极速狂飙", firstGame(fragment(played.getChildFragmentManager().getFragments(), MobilePGameFragment.class)));
        played.getView().findViewById(R.id.h5_game_btn).performClick();
        waitFor(() -> true);
        assertEquals("三国霸业", firstGame(fragment(played.getChildFragmentManager().getFragments(), H5PGameFragment.class)));

        // the author's one post has no picture
        PostedPostFragment posts = fragment(activity.getSupportFragmentManager().getFragments(), PostedPostFragment.class);
        // The pull-to-refresh wrapper holds the real ListView, which getRefreshableView returns.
        ListView list = ((PullToRefreshListView) posts.getView().findViewById(R.id.posted_post_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Passing null as the convertView makes the adapter build a new row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("消消乐第50关怎么过", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // the header background: picked from the gallery with the cropper
        activity.findViewById(R.id.image_view).performClick();
        // The header click opens a popup window, which the Robolectric application shadow records
        // as its latest.
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.select_mobile_text).performClick();
        // Only the request code of the picker launch is checked; no result is delivered, and the
        // cropper is started directly with an image path instead.
        assertEquals(260, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        File picked = new File(app.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 60x40 PNG is written to the cache folder as the picked image; the quality 100 has
            // no effect on PNG.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PicCopperActivity copper = Robolectric.buildActivity(PicCopperActivity.class,
                new Intent(app, PicCopperActivity.class).putExtra("imagePath", picked.getAbsolutePath())).setup().get();
        // Confirming in the cropper must both store a .png file name under homeFileName and give
        // the already-open profile page a bitmap header image.
        copper.findViewById(R.id.top_bar_right).performClick();
        String saved = (String) SPUtils.get(app, "homeFileName", "");
        assertTrue(saved.endsWith(".png"));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap());

        // The full lifecycle is torn down so the activity's stop and destroy steps also run.
        controller.pause().stop().destroy();
    }
}
