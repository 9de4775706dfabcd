/*
 * Shares a game to Weibo as soon as the activity is created. onCreate reads the name, content and
 * url extras from the launching intent, registers a WbShareHandler, and sends a WeiboMultiMessage.
 * That message holds a text object filled from those extras and a bitmap decoded from a bundled
 * mipmap. The Weibo client reports the result back through onNewIntent, which hands the intent to
 * the handler so it calls one of the three WbShareCallback methods, each showing a long toast.
 */
package com.callevex.x6game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.application.PlayGameApplication;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WBShareActivity extends Activity implements WbShareCallback{
    /** 微博分享接口实例 */
    private WbShareHandler shareHandler;
    private String mGameName;
    private String mGameIcon;
    private String mGameContent;
    private String mGameUrl;
    private Bitmap mGameImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before sendMultiMessage because getTextObj reads the fields it sets.
        // If the intent carried no such extras, the text, title and action URL stay null.
        initData();
        // 初始化微博的分享SDK
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
        sendMultiMessage();
    }

    private void initData() {
        Intent intent=getIntent();
        if(intent!=null){
            // Each lookup goes through getExtras(), so these reads assume the launching intent
            // carries a Bundle.
            mGameName=intent.getExtras().getString("name");
            mGameIcon=intent.getExtras().getString("icon");
            mGameContent=intent.getExtras().getString("content");
            mGameUrl=intent.getExtras().getString("url");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端分享的回调
        shareHandler.doResultIntent(intent, this);
    }
    private void sendMultiMessage(){
        // 创建微博分享消息对象
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 设置分享文本
        weiboMessage.textObject = getTextObj();
        // 设置分享图片
        weiboMessage.imageObject = getImageObj();
        // 分享微博
        shareHandler.shareMessage(weiboMessage, false);
    }
    private TextObject getTextObj(){
        TextObject textObject=new TextObject();
        textObject.text=mGameContent;
        textObject.title=mGameName;
        textObject.actionUrl=mGameUrl;
        return textObject;
    }
    private ImageObject getImageObj(){
        ImageObject imageObject=new ImageObject();
        // The shared image is always the bundled login mipmap, whatever extras the intent carried.
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.login);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    @Override
    public void onWbShareSuccess() {
        // The toast uses the application context from PlayGameApplication rather than this
        // activity.
        ToastUtil.showLong(PlayGameApplication.getContext(),"分享成功!");
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.showLong(PlayGameApplication.getContext(),"分享取消!");
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.showLong(PlayGameApplication.getContext(),"分享失败!");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
