/*
 * Builds and shows a login popup with account and password fields plus login, register and play
 * buttons, sized to 90% of the screen width. Callers must call builder() before any other method,
 * because builder() creates the dialog and finds every view; they then chain the setters and
 * show(). The login and register handlers read the same two fields, trim them, and pass them to a
 * LoginListener only when both are present. A button that accepts its input dismisses the dialog
 * after calling its listener.
 */
package com.callevex.playgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.R;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;

public class FloatDialog {
    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout floatLinear;
    private EditText mLoginAccount,mLoginPwd;
    private View view;
    private Button mLoginBtn,mRegisterBtn,mPlayGame;
    private LoginListener loginListener;
    private TextView mForgetPwd;

    /**
     * Callbacks fired by the three buttons; each is called before the dialog is dismissed.
     */
    public interface LoginListener {
        public void onLoginClick(String account, String pwd);
        public void onRegisterClick(String account, String pwd);
        public void onPlayClick();
    }

    public FloatDialog(Context context) {
        this.context = context;
        // The "window" string is the value of Context.WINDOW_SERVICE; the default display is kept
        // only to size the panel in builder().
        WindowManager windowManager = (WindowManager)context
                .getSystemService("window");
        this.display = windowManager.getDefaultDisplay();
    }

    public FloatDialog builder() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.float_login_dialog, null);
        this.floatLinear = ((LinearLayout)this.view.findViewById(R.id.login_dialog));
        this.mLoginAccount=(EditText)this.view.findViewById(R.id.login_account);
        this.mLoginPwd=(EditText)this.view.findViewById(R.id.login_pwd);
        this.mForgetPwd=(TextView)this.view.findViewById(R.id.forget_pwd);
        this.mLoginBtn=(Button)this.view.findViewById(R.id.login_btn);
        this.mRegisterBtn=(Button)this.view.findViewById(R.id.register_btn);
        this.mPlayGame=(Button)this.view.findViewById(R.id.play_game);

        // Not cancelable by default, so Back does nothing until setCancelable(true) is called
        // after builder().
        this.dialog = new Dialog(this.context, R.style.FloatDialogStyle);
        this.dialog.setContentView(this.view);
        this.dialog.setCancelable(false);
        // The panel is 90% of the display width with height -2 (wrap content); on a
        // 1080-pixel-wide screen that is 972 pixels, truncated by the int cast.
        this.floatLinear.setLayoutParams(new FrameLayout.LayoutParams((int)(this.display
                .getWidth() * 0.9D), -2));
        return this;
    }

    public FloatDialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    public FloatDialog setCanceledOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public FloatDialog setLoginButton(final LoginListener listener) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                String account=mLoginAccount.getText().toString().trim();
                String pwd=mLoginPwd.getText().toString().trim();
                // The account is checked before the password, so when both are blank only the
                // account prompt is shown; on either failure a long toast appears and the dialog
                // stays open for correction.
                if(EmptyUtils.isNotEmpty(account)){
                    if(EmptyUtils.isNotEmpty(pwd)){
                        if(listener!=null){
                            listener.onLoginClick(account,pwd);
                        }
                        // Dismissal happens even with a null listener, so the entered values are
                        // then discarded.
                        dialog.dismiss();
                    }else{
                        ToastUtil.showLong(context,"请输入密码!");
                    }
                }else{
                    ToastUtil.showLong(context,"请输入手机号/用户名!");
                }
            }
        });
        return this;
    }

    public FloatDialog setRegisterButton(final LoginListener listener) {
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                String account=mLoginAccount.getText().toString().trim();
                String pwd=mLoginPwd.getText().toString().trim();
                // Same validation as login, on the same fields, so the two buttons differ only in
                // which callback receives the values.
                if(EmptyUtils.isNotEmpty(account)){
                    if(EmptyUtils.isNotEmpty(pwd)){
                        if(listener!=null){
                           listener.onRegisterClick(account,pwd);
                        }
                        dialog.dismiss();
                    }else{
                        ToastUtil.showLong(context,"请输入密码!");
                    }
                }else{
                    ToastUtil.showLong(context,"请输入手机号/用户名!");
                }
            }
        });
        return this;
    }

    public FloatDialog setPlayButton(final LoginListener listener){
        mPlayGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // No input is read or checked here; the dialog closes whether or not a listener
                // was given.
                if(listener!=null){
                    listener.onPlayClick();
                }
                dialog.dismiss();
            }
        });
        return this;
    }


    public FloatDialog show() {
        this.dialog.show();
        return this;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
