/*
 * Hides the soft keyboard, either for the activity's focused view or for a given EditText, by
 * passing that view's window token to the InputMethodManager.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    private KeyBoardUtils() {
    }

    /**
     * Hides the soft keyboard of the view that has the focus, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
