/*
 * Drives the shared AlertDialog helpers under Robolectric and reaches each shown dialog through
 * ShadowDialog.getLatestDialog. The first test checks a two-button prompt's texts, its hidden
 * single button, and that OK reports -1 to the listener and dismisses the dialog. The second opens
 * a further dialog from inside the OK callback and checks that this new dialog survives the first
 * one closing.
 */
package com.callevex.playgame.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.callevex.playgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void showsItsTextAndHandsTheOkClickToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous listener write a value the test can read; it starts
        // at 0 so a callback that never runs cannot pass for -1.
        final int[] which = {0};
        AlertDialog.showUneditableDialog(activity, "提示", "确定删除吗?", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(int w, String content) {
                which[0] = w;
            }
        }, "删除", "取消");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        assertEquals("确定删除吗?", ((TextView) dialog.findViewById(R.id.alert_dialog_text_content)).getText().toString());
        TextView ok = dialog.findViewById(R.id.alert_dialog_ok);
        assertEquals("删除", ok.getText().toString());
        // With both buttons in use, the single-button view is expected to be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_single_btn).getVisibility());

        ok.performClick();
        // The OK button reaches the listener as -1.
        assertEquals(-1, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogOpenedFromTheOkListenerStaysOpen() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog.showUneditableDialog(activity, "提示", "确定删除吗?", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(int w, String content) {
                // This dialog opens while the first one's OK click is still being handled, before
                // that first dialog is dismissed.
                AlertDialog.showUntitledUneditableSingleDialog(activity, "删除成功", null, "", "", "知道了");
            }
        }, "删除", "取消");
        Dialog first = ShadowDialog.getLatestDialog();

        first.findViewById(R.id.alert_dialog_ok).performClick();

        Dialog second = ShadowDialog.getLatestDialog();
        // getLatestDialog now returns the newly opened dialog, so assertNotSame shows a second
        // dialog was built rather than the first reused.
        assertNotSame(first, second);
        // The dismiss that follows the OK click must have left this second dialog open.
        assertTrue(second.isShowing());
        AlertDialog.deleteDialog();
    }
}
