/*
 * Static helper that shows one custom-layout alert at a time. The alert has an optional title,
 * either editable text or read-only text with an extra note, and either an OK/cancel pair or a
 * single button. Every public show method forwards to showDialog with fixed flags. showDialog
 * cancels any dialog still open, creates and shows a new one, binds its views into static fields,
 * attaches click handlers, then sets texts and visibility. Because the dialog, views and listener
 * are static, a second call replaces the first dialog and its listener. OK reports -1 and the
 * single button -3, each with the edit field's text. Cancel and the close icon only dismiss.
 */
package com.callevex.playgame.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.R;

/**
 * AlertDialog的包装类
 */
public class AlertDialog {

    /**
     * Prevents instances, so the class is used only through its static methods.
     */
    private AlertDialog() {//屏蔽默认构造函数
    }

    /**
     * Listener of the dialog currently shown. deleteDialog nulls it, so clicks always read the
     * listener of whichever dialog is current.
     */
    private static OnClickListener mListener;

    /**
     * The one dialog instance. It is non-null while a dialog created here is open.
     */
    private static android.app.AlertDialog mAlertDialog;

    private static TextView     mTitle;
    private static EditText     mEditContent;
    private static TextView     mTextContent;
    private static LinearLayout mBtnParent;
    private static ImageView    mDisappear;
    private static TextView     mBtnOk;
    private static TextView     mBtnCancel;
    private static TextView     mSingBtn;
    private static TextView     mPresentText;


    //显示可编辑带标题Dialog弹窗
    public static void showEditableDialog(Context context, String title, String editContent,
                                          final OnClickListener listener, String okBtn, String cancelBtn) {

        // Titled, editable, two buttons. The edit field starts with editContent and has no hint.
        showDialog(context, title, "", editContent, listener, true, false, true, okBtn, cancelBtn, "", "");
    }

    //显示可编辑带标题Dialog弹窗
    public static void showEditableDialog(Context context, String title, String hintContent, String editContent,
                                          final OnClickListener listener, String okBtn, String cancelBtn) {

        showDialog(context, title, hintContent, editContent, listener, true, false, true, okBtn, cancelBtn, "", "");
    }


    //显示可编辑不带标题的弹窗
    public static void showUntitledEditableDialog(Context context, String hintContent,
                                                  final OnClickListener listener, String okBtn, String cancelBtn) {

        // Untitled and editable with only a hint, so the field starts empty.
        showDialog(context, "", hintContent, "", listener, false, false, true, okBtn, cancelBtn, "", "");
    }

    //显示可编辑不带标题的弹窗
    public static void showUntitledEditableDialog(Context context, String hintContent, String editContent,
                                                  OnClickListener listener, String okBtn, String cancelBtn) {
        showDialog(context, "", hintContent, editContent, listener, false, false, true, okBtn, cancelBtn, "", "");
    }

    //显示不可编辑带标题的弹窗
    public static void showUneditableDialog(Context context, String title, String content,
                                            final OnClickListener listener, String okBtn, String cancelBtn) {

        // Read-only: content goes to the text view, and the hint argument is passed as empty.
        showDialog(context, title, "", content, listener, true, false, false, okBtn, cancelBtn, "", "");
    }

    //显示不可编辑不带标题Dialog弹窗
    public static void showUntitledUneditableDialog(Context context, String content,
                                                    final OnClickListener listener, String okBtn, String cancelBtn) {

        showDialog(context, "", "", content, listener, false, false, false, okBtn, cancelBtn, "", "");
    }

    //显示不可编辑但有标题Dialog弹窗
    public static void showtitledUneditableDialog(Context context, String title,
                                                  final OnClickListener listener, String okBtn, String cancelBtn) {

        // Title only. Content is empty, so the text view is hidden.
        showDialog(context, title, "", "", listener, true, false, false, okBtn, cancelBtn, "", "");
    }

    //显示可编辑单独一个按钮的弹窗
    public static void showEditableSingleDialog(Context context, String title, String hintContent,
                                                final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        // okBtn and cancelBtn are still written to the hidden pair; only singleContent labels the
        // visible button.
        showDialog(context, title, hintContent, "", listener, true, true, true, okBtn, cancelBtn, "", singleContent);
    }

    //显示可编辑单独一个按钮的弹窗
    public static void showEditableSingleDialog(Context context, String title, String hintContent, String editContent,
                                                final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        // Same as the overload above, but the edit field also starts with editContent.
        showDialog(context, title, hintContent, editContent, listener, true, true, true, okBtn, cancelBtn, "", singleContent);
    }

    //显示可编辑不带标题单独一个按钮的弹窗
    public static void showUntitledEditableSingleDialog(Context context, String hintContent,
                                                        final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        // Untitled variant of the single-button editable dialog, with an empty field and only a
        // hint.
        showDialog(context, "", hintContent, "", listener, false, true, true, okBtn, cancelBtn, "", singleContent);
    }

    //显示可编辑不带标题单独一个按钮的弹窗
    public static void showUntitledEditableSingleDialog(Context context, String hintContent, String editContent,
                                                        final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        showDialog(context, "", hintContent, editContent, listener, false, true, true, okBtn, cancelBtn, "", singleContent);
    }


    //显示不可编辑带单独按钮的弹窗
    public static void showUneditableSingleDialog(Context context, String title, String content,
                                                  final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        // Read-only with title and one button labelled by singleContent.
        showDialog(context, title, "", content, listener, true, true, false, okBtn, cancelBtn, "", singleContent);
    }

    //显示不可编辑不带标题单独按钮的弹窗
    public static void showUntitledUneditableSingleDialog(Context context, String content,
                                                          final OnClickListener listener, String okBtn, String cancelBtn, String singleContent) {

        showDialog(context, "", "", content, listener, false, true, false, okBtn, cancelBtn, "", singleContent);
    }

    // 显示不可编辑带单独按钮的弹窗：带提示内容
    public static void showPresentSingleDialog(Context context, String content,
                                               final OnClickListener listener, String presentContent, String singleContent) {

        // The only entry that passes presentContent. It shows that note under read-only content
        // with one button, and the pair labels are empty because the pair is hidden.
        showDialog(context, "", "", content, listener, false, true, false, "", "", presentContent, singleContent);
    }

    //    显示dialog
    public static void showDialog(Context context, String title, String hintContent, String content, OnClickListener listener
            , boolean showTitle, boolean single, boolean editable, String okBtn, String cancelBtn, String presentContent, String singleContent) {

        // Closes any dialog left open so the static fields refer only to the new one.
        deleteDialog();

        // Views must exist before listeners are attached and before texts are set, so these three
        // steps keep this order.
        initViews(context, editable);

        initListener(listener);

        // 设置标题
        if (showTitle) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // presentContent is applied only in this branch; the editable branch leaves the note view
        // as the layout defines it.
        if (!editable) {//不可编辑
            mEditContent.setVisibility(View.GONE);
            // Empty or null content hides the text view rather than showing a blank line.
            if (!TextUtils.isEmpty(content)) {
                mTextContent.setVisibility(View.VISIBLE);
                mTextContent.setText(content);
            } else {
                mTextContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(presentContent)) {
                mPresentText.setVisibility(View.VISIBLE);
                mPresentText.setText(presentContent);
            } else {
                mPresentText.setVisibility(View.GONE);
            }
            mBtnOk.setText(okBtn);
            mBtnCancel.setText(cancelBtn);
        } else {
            mEditContent.setVisibility(View.VISIBLE);
            mTextContent.setVisibility(View.GONE);

            // The hint is always set, even when it is an empty string.
            mEditContent.setHint(hintContent);
            //设置按钮
            mBtnParent.setVisibility(View.VISIBLE);
            mBtnOk.setText(okBtn);
            mBtnCancel.setText(cancelBtn);
            //光标移到尾部
            if (!TextUtils.isEmpty(content)) {
                mEditContent.setText(content);
                mEditContent.setSelection(content.length());
            }
        }

        // This block runs last, so for single-button dialogs it overrides the editable branch,
        // which made the pair visible.
        if (single) {//只有一个按钮
            mBtnParent.setVisibility(View.GONE);
            mSingBtn.setVisibility(View.VISIBLE);
            // An empty singleContent keeps whatever label the layout gives the button.
            if (!TextUtils.isEmpty(singleContent)) {
                mSingBtn.setText(singleContent);
            }
        } else {//有两个按钮
            mBtnParent.setVisibility(View.VISIBLE);
            mSingBtn.setVisibility(View.GONE);

        }

    }


    //清空dialog对象
    public static void deleteDialog() {
        // Has no effect when no dialog exists, so calling it before every show and on every button
        // is fine.
        if (mAlertDialog != null) {
            // cancel() closes the window. The static references are then cleared so the next
            // showDialog starts from fresh views.
            mAlertDialog.cancel();
            mAlertDialog = null;
            mTitle = null;
            mEditContent = null;
            mTextContent = null;
            mSingBtn = null;
            mBtnParent = null;
            mListener = null;
        }
    }

    /**
     * 初始化控件
     */
    private static void initViews(Context context, boolean editable) {

        //创建Dialog对象
        mAlertDialog = new android.app.AlertDialog.Builder(context).create();
        // Back presses and outside taps do not close it; only the buttons and the close icon do.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();

        //得到Window对象
        Window w = mAlertDialog.getWindow();
        //设置Dialog已有的布局
        w.setContentView(R.layout.alert_dialog_layout);

        //允许弹出键盘
        if (editable) {
            // An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
            // from appearing. Clearing it lets the edit field bring up the keyboard.
            w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }


        //初始化控件
        mTitle = (TextView) w.findViewById(R.id.alert_dialog_title);
        mDisappear = (ImageView) w.findViewById(R.id.disappear);
        mEditContent = (EditText) w.findViewById(R.id.alert_dialog__edit_content);
        mTextContent = (TextView) w.findViewById(R.id.alert_dialog_text_content);
        mBtnParent = (LinearLayout) w.findViewById(R.id.alert_dialog_btn_parent);
        mBtnCancel = (TextView) w.findViewById(R.id.alert_dialog_canel);
        mBtnOk = (TextView) w.findViewById(R.id.alert_dialog_ok);
        mSingBtn = (TextView) w.findViewById(R.id.alert_dialog_single_btn);
        mPresentText = (TextView) w.findViewById(R.id.alert_dialog_present_text);
    }

    /**
     * 初始化事件
     */
    private static void initListener(OnClickListener listener) {

        // Handlers read this static field at click time rather than capturing the parameter.
        mListener = listener;

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before deleteDialog nulls mEditContent. In read-only dialogs
                // this is the hidden field's text.
                String content = mEditContent.getText().toString();
                AlertDialog.OnClickListener listener = mListener;
                deleteDialog();
                if (listener != null) {
                    // The listener is kept before deleteDialog, because deleteDialog nulls
                    // mListener. The value -1 equals DialogInterface.BUTTON_POSITIVE.
                    listener.onClick(-1, content);
                }
            }
        });

        mDisappear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                deleteDialog();
            }
        });

        mSingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditContent.getText().toString();
                AlertDialog.OnClickListener listener = mListener;
                deleteDialog();
                if (listener != null) {
                    // -3 equals DialogInterface.BUTTON_NEUTRAL. The same read-then-delete order as
                    // the OK button applies.
                    listener.onClick(-3, content);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes without notifying the listener, so callers get no callback for a cancel.
                deleteDialog();
            }
        });

    }

    /**
     * 自定义按钮点击事件的接口
     */
    public interface OnClickListener {
        //点击时候监听
        void onClick(int which, String content);
    }
}
