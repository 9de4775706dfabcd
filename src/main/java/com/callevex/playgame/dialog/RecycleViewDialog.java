/*
 * Wraps a Dialog into a titled panel with a scrollable custom body and OK and cancel buttons,
 * sized to 85% of the screen width. builder() must run first because it inflates the layout and
 * creates the dialog that every other method touches; the setters then return this for chaining
 * before show(). Each button runs its optional listener and then always closes the dialog.
 */
package com.callevex.playgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.R;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;

public class RecycleViewDialog {
    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout recycleLinear;
    private ScrollView scrollLayout;
    private TextView cancelBtn;
    private TextView okBtn;
    private TextView title;
    private View view;

    public RecycleViewDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager)context
                .getSystemService("window");
        this.display = windowManager.getDefaultDisplay();
    }

    public RecycleViewDialog builder() {
        this.view = LayoutInflater.from(this.context).inflate(
                R.layout.recycle_view_dialog, null);
        this.recycleLinear = ((LinearLayout)this.view.findViewById(R.id.recycle_linear));
        this.title = ((TextView)this.view.findViewById(R.id.title));
        this.scrollLayout = ((ScrollView)this.view.findViewById(R.id.custom_panel));
        this.okBtn = ((TextView)this.view.findViewById(R.id.alert_dialog_ok));
        this.cancelBtn = ((TextView)this.view.findViewById(R.id.alert_dialog_canel));
        // Starts non-cancelable; call setCancelable after builder() to let Back close it.
        this.dialog = new Dialog(this.context, R.style.AlertDialogStyle);
        this.dialog.setContentView(this.view);
        this.dialog.setCancelable(false);
        // Width is 85% of the display width with wrapped height (-2); a 1080-pixel screen gives
        // 918 pixels.
        this.recycleLinear.setLayoutParams(new FrameLayout.LayoutParams((int)(this.display
                .getWidth() * 0.85D), -2));
        return this;
    }

    public RecycleViewDialog setCustomView(View paramView, ViewGroup.LayoutParams params) {
        // A ScrollView accepts only one direct child, so any earlier custom view is removed before
        // the new one is added; calling this twice keeps only the second view.
        if (this.scrollLayout.getChildCount() > 0)
            this.scrollLayout.removeAllViews();
        this.scrollLayout.addView(paramView, params);
        return this;
    }

    public RecycleViewDialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    public RecycleViewDialog setCanceledOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public RecycleViewDialog setTitle(String title) {
        // When EmptyUtils reports the title empty, the layout's own title text is kept.
        if (EmptyUtils.isNotEmpty(title))
            this.title.setText(title);
        return this;
    }

    public RecycleViewDialog setPositiveButton(final View.OnClickListener listener) {
        this.okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The listener gets the clicked view and runs before dismissal, so it can still
                // read the custom view's state.
                if (listener != null){
                    listener.onClick(paramView);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public RecycleViewDialog setNegativeButton(final View.OnClickListener listener) {
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (listener != null)
                    listener.onClick(paramView);
                dialog.dismiss();
            }
        });
        return this;
    }

    public RecycleViewDialog show() {
        this.dialog.show();
        return this;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
