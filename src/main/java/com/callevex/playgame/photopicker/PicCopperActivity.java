/*
 * Shows an image file in a crop view full screen; tapping the top bar's right button posts the
 * cropped Bitmap as a PicCopperEvent on the default EventBus and closes. initData reads the path
 * and crop flag from Intent extras and needs initView to have bound the views first. A static
 * listener, set through setListener, is also told when the flag is set.
 */
package com.callevex.playgame.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.callevex.playgame.R;
import com.callevex.playgame.cropimage.CropImageView;
import com.callevex.playgame.rxjavaretrofit.util.ScreenUtil;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.tabtop.TopBarView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PicCopperActivity extends Activity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private CropImageView mCropImageView;
    /**是否可裁剪**/
    private boolean cropEnabled;
    private Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must come before setContentView, since window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_copper_activity);
        initView();
        initData();
        initEvent();
    }

    private void initView(){
        mTopBarView = (TopBarView) findViewById(R.id.pic_copper_bar);
        mCropImageView = (CropImageView) findViewById(R.id.crop_image);

    }

    private void initData() {
        Intent intent = getIntent();
        // Reads the extras "imagePath" and "cropEnabled"; a missing boolean defaults to false.
        String imagePath = intent.getExtras().getString("imagePath");
        cropEnabled = intent.getExtras().getBoolean("cropEnabled");
        drawable = Drawable.createFromPath(new File(imagePath).getAbsolutePath());
        // Hands the decoded image to the crop view with the screen width and 130 dp converted to
        // pixels.
        mCropImageView.setDrawable(drawable, ScreenUtil.getScreenWidth(this), SizeUtils.dp2px(this,130));
    }

    private void initEvent() {
        mTopBarView.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap mBitmap = mCropImageView.getCropImage();
                EventBus.getDefault().post(new PicCopperEvent(mBitmap));
                // Runs after the event is posted and before the activity finishes.
                if (cropEnabled) {
                    pListener.onPicCopperClick();
                }
                finish();
            }
        });
    }

    /**
     * Static, so it is shared by every instance; setListener replaces any earlier value.
     */
    private static OnPicCopperListener pListener;

    public static void setListener(OnPicCopperListener listener){
        pListener = listener;
    }

    public interface OnPicCopperListener{
        void onPicCopperClick();
    }

    @Override
    public void onClick(View v) {

    }


    //设置返回键监听：
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
