/*
 * Shows at most one blocking, title-less progress dialog at a time through static methods, with a
 * message given as text or a string resource. Every public show overload funnels into the private
 * text version, which first tears down any existing dialog, so the static fields describe the
 * latest one. Overloads without a cancel listener are non-cancelable unless told otherwise; those
 * taking a listener are always cancelable.
 */
package com.callevex.playgame.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callevex.playgame.R;

public class GameDialog {
    private static AlertDialog mAlertDialog;
    private static ProgressBar mProgressBar;
    private static TextView mContent;

    public static void showProgressDialog(Context mContext, String content){
        showProgressDialog(mContext,content,null,false);

    }
    public static void showProgressDialog(Context mContext, int resID ){
        showProgressDialog(mContext,resID,null,false);

    }
    /**
     * Uses cancel() rather than dismiss(), so a cancelable dialog's cancel listener also runs when
     * it is replaced or removed; does nothing when no dialog is showing.
     */
    public static void deleteProgressDialog(){

        if(mAlertDialog !=null){
            mAlertDialog.cancel();
            mProgressBar =null;
            mContent=null;
            mAlertDialog=null;
        }
    }
    public static void showProgressDialog(Context mContext, String content, boolean cancelable){
        showProgressDialog(mContext,content,null,cancelable);
    }
    public static void showProgressDialog (Context mContext, int resID, OnCancelListener onCancelListener){
        showProgressDialog(mContext,resID,onCancelListener,true);

    }
    public static void showProgressDialog(Context mContext, String content, OnCancelListener onCancelListener){
        showProgressDialog(mContext,content,onCancelListener,true);
    }
    private static void showProgressDialog(Context mContext, String content, OnCancelListener onCancelListener, boolean cancelable){
        deleteProgressDialog();
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(cancelable);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches never cancel; only Back does, and the listener is attached only in this
        // case.
        if(cancelable){
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setOnCancelListener(onCancelListener);
        }
        mAlertDialog.show();
        // The custom layout is installed on the window after show(), replacing the default alert
        // content, and the transparent background leaves only that layout visible.
        Window window=mAlertDialog.getWindow();
        if(window==null){
            // Without a window the new dialog is cancelled and the static fields are cleared
            // again.
            deleteProgressDialog();
        }else{
            window.setContentView(R.layout.dialog_progress_style);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            TextView contents=(TextView)window.findViewById(R.id.progress_content);
            mProgressBar=(ProgressBar)window.findViewById(R.id.dialog_progressbar);
            contents.setText(content);
            mContent=contents;
        }
    }
    private static void showProgressDialog(Context mContext, int resID, OnCancelListener onCancelListener, boolean cancelable){
        String content=mContext.getResources().getString(resID);
        showProgressDialog(mContext,content,onCancelListener,cancelable);
    }
}
