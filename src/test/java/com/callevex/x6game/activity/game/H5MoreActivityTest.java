/*
 * Robolectric test of the category list screen against the stub server. It waits for all five
 * categories of both kinds to be listed, then maps each name to its kind to check one H5 and one
 * mobile category. Finally it clicks the first row and checks that the category detail screen
 * receives that same category.
 */
package com.callevex.x6game.activity.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.bean.PlayFragOneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H5MoreActivityTest {

    /** Both replies (H5 and mobile categories) are listed, each category tagged with its kind. */
    @Test
    public void listsTheCategoriesOfBothKindsAndOpensOne() throws Exception {
        TestSupport.startServer();
        // No intent extras are needed. The activity requests both kinds of categories itself on
        // setup.
        H5MoreActivity activity = Robolectric.buildActivity(H5MoreActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.more_list);
        // Five categories in all, from both replies. The wait also needs a laid-out row for the
        // click below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
        Map<String, String> kinds = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            PlayFragOneBean type = (PlayFragOneBean) list.getAdapter().getItem(i);
            kinds.put(type.getMName(), type.getMGameType());
        }
        assertEquals("1", kinds.get("角色扮演"));
        assertEquals("2", kinds.get("竞速"));

        // The name is read before the click so it can be compared with the category passed in
        // "playFragOneBean".
        TextView name = list.getChildAt(0).findViewById(R.id.name);
        list.getChildAt(0).performClick();
        Intent choice = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoiceDetailActivity.class.getName(), choice.getComponent().getClassName());
        assertEquals(name.getText().toString(), choice.<PlayFragOneBean>getParcelableExtra("playFragOneBean").getMName());
    }
}
