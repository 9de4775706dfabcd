/*
 * Base for activities that show a floating logo menu with four entries and route taps to subclass
 * hooks. onCreate builds the FloatItem list from the parallel label and icon arrays and registers
 * the activity with AppManager. onResume creates the FloatLogoMenu once. Each tap first sends a
 * local broadcast with the close action, then calls the hook that matches the tapped position.
 * destroyFloat tears the menu down and is called from onDestroy.
 */
package com.callevex.x6game.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.callevex.playgame.view.floatmenu.FloatItem;
import com.callevex.playgame.view.floatmenu.FloatLogoMenu;
import com.callevex.playgame.view.floatmenu.FloatMenuView;
import com.callevex.x6game.R;
import com.callevex.x6game.util.AppManager;

import java.util.ArrayList;

public abstract class BaseWebActivity extends FragmentActivity{
    private Activity mActivity;
    private FloatLogoMenu mFloatMenu;
    private ArrayList<FloatItem> itemList;
    private String account="账户";
    private String shared="分享";
    private String table="桌面";
    private String present="礼包";
    /**
     * menuItems and menuIcons are parallel arrays: entry i takes its label and icon from the same
     * index. The loop in initFloatMenu runs to menuIcons.length, so both arrays must keep the same
     * length and order.
     */
    String [] menuItems={account,shared,table,present};
    private int [] menuIcons={R.mipmap.game_pressed,R.mipmap.shared_img,R.mipmap.table_img,R.mipmap.present_img};
    private String mUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        initFloatMenu();
        AppManager.getInstance().addActivity(this);
    }
    private void initFloatMenu(){
        itemList=new ArrayList<>();
        // Each item's last argument is its one-based position as a string; for example, the share
        // entry at index 1 gets "2".
        for(int i=0;i<menuIcons.length;i++){
            FloatItem item=new FloatItem(menuItems[i],0x99000000,0x99000000,
                    BitmapFactory.decodeResource(getResources(),menuIcons[i]),String.valueOf(i+1));
            itemList.add(item);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only the first onResume builds the menu, or the first one after destroyFloat has cleared
        // the field. Later resumes keep the existing menu.
        if(mFloatMenu==null){
            mFloatMenu=new FloatLogoMenu.Builder().withActivity(mActivity)
                    .logo(BitmapFactory.decodeResource(getResources(), R.mipmap.game_logo))
                    .drawCicleMenuBg(true).setBgDrawable(getResources().getDrawable(R.drawable.float_menu_bg)).setFloatItems((itemList))
                    .defaultLocation(1).drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int i, String text) {
                            // The close broadcast goes out on every tap before any hook runs. This
                            // means LocalBroadcastManager receivers see it even when no branch
                            // below matches.
                            Intent intent = new Intent("android.intent.action.close");
                            LocalBroadcastManager.getInstance(BaseWebActivity.this).sendBroadcast(intent);
                            // The index follows itemList order: 0 account, 1 share, 2 desktop, 3
                            // gift. Any index outside 0 to 3 only sends the broadcast.
                            if(i==0){
                                onAccountItem();
                            }else if(i==1){
                                onSharedItem();
                            }else if(i==2){
                                onTableItem();
                            }else if(i==3){
                                onPresentItem();
                        }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    public void destroyFloat(){
        if (mFloatMenu!=null){
            mFloatMenu.destoryFloat();
        }
        // Both fields are cleared even when the menu was already null, so a second call only
        // resets two nulls. Being public, it lets a subclass remove the menu before onDestroy
        // does.
        mFloatMenu=null;
        mActivity=null;
    }
    @Override
    protected void onDestroy() {
        // The floating menu is torn down before the framework's own destroy step runs.
        destroyFloat();
        super.onDestroy();
    }
    /**
     * Each hook supplies the action for one menu entry and runs from the menu's click callback.
     */
    protected abstract void onAccountItem();
    protected abstract void onSharedItem();
    protected abstract void onTableItem();
    protected abstract void onPresentItem();
}
