/*
 * Checks that StorePathActivity keeps exactly one of its two boxes checked. The inner box starts
 * checked, checking the outer box clears it, and unchecking the outer box checks the inner one
 * again.
 */
package com.callevex.x6game.activity.mine.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.callevex.x6game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePathActivityTest {

    @Test
    public void exactlyOneBoxStaysChecked() {
        StorePathActivity storePath = Robolectric.buildActivity(StorePathActivity.class).setup().get();
        CheckBox in = storePath.findViewById(R.id.in_check_box);
        CheckBox out = storePath.findViewById(R.id.out_check_box);
        assertTrue(in.isChecked());

        out.performClick();
        assertTrue(out.isChecked());
        assertFalse(in.isChecked());

        // Unchecking the outer box falls back to the inner one rather than leaving neither
        // checked.
        out.performClick();
        assertFalse(out.isChecked());
        assertTrue(in.isChecked());
    }
}
