/*
 * Builds a post composer that combines a plain text box, a rich-text editor holding text, tags and
 * images, and a tag picker shown in a dialog. The BaseActivity hooks give the layout and then run
 * initView to bind views and the image progress dialog. initData fills the tag list and the
 * name-to-link map given to the editor, and initEvent wires the buttons before swapping the
 * content view for PubOtherEvalFragment. The picker dialog and the adapter's row taps share mList,
 * mPosition, the RecyclerView and its layout params lp, and gallery results with request code 256
 * are passed on to the fragment then in the content container.
 */
package com.callevex.x6game.activity.theme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callevex.playgame.dialog.RecycleViewDialog;
import com.callevex.playgame.photopicker.PhotoPicker;
import com.callevex.playgame.richtext.RichTextEditor;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ScreenUtil;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.PubOtherAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PubOtherBean;
import com.callevex.x6game.fragment.PubOtherEvalFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the three toolbar icons, the item listener for picker rows and
 * the back listener for the fragment.
 */
public class PubOtherEvalActivity extends BaseActivity implements View.OnClickListener, PubOtherAdapter.OnItemClickLitener, PubOtherEvalFragment.OnBackListener {

    //发表动态页面
    private TopBarView mPubEvalOtherTopbar;
    private EditText mEdit;
    /**
     * Its entries are read back as EditData on publish, and it also receives the tag map from init
     * and the chosen tag name from the picker.
     */
    private RichTextEditor mEvalEdit = null;
    private ImageView mPubEvalIcon;
    private ImageView mPubEvalbIcon;
    private ImageView mPubEvalAddIcon;
    /**
     * Rows of the tag picker, whose index matches the adapter position passed to onItemClick, so
     * mPosition indexes into it.
     */
    private List<PubOtherBean> mList;
    /**
     * Maps tag names to links and is handed to the editor by init; its keys are the same strings
     * shown in mList.
     */
    private Map<String ,String> mMap;
    private PubOtherAdapter mAdapter;
    private RecyclerView recyclerView;
    private String mUserId;
    private ProgressDialog insertDialog;
    private Subscription subsInsert;
    private String msg;
    private RecycleViewDialog dialog;
    private Handler mHandler = new Handler();
    /**
     * Last tapped picker row; it starts at 0, so confirming without a tap adds the first entry's
     * name.
     */
    private int mPosition = 0 ;

    @Override
    public int getLayoutId() {
        return R.layout.pub_other_eval_frag;
    }

    @Override
    protected void initView() {
        mPubEvalOtherTopbar = (TopBarView) findViewById(R.id.pub_eval_other_top_bar);
        mEdit = (EditText) findViewById(R.id.edit_text);
        mEvalEdit = (RichTextEditor) findViewById(R.id.pub_eval_rich_text);
        mPubEvalIcon = (ImageView) findViewById(R.id.pub_eval_icon);
        mPubEvalbIcon = (ImageView) findViewById(R.id.pub_eval_b_icon);
        mPubEvalAddIcon = (ImageView) findViewById(R.id.pub_eval_add_icon);
        // Built once here so every image insert shows and dismisses the same dialog; touching
        // outside it does not close it while work runs.
        insertDialog = new ProgressDialog(mActivity);
        insertDialog.setMessage("正在插入图片...");
        insertDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mMap = new ArrayMap<>();
        // The picker list is created in code, not from the layout, so the same instance can be
        // moved into each new dialog.
        recyclerView = new RecyclerView(mActivity);
        // Must run before the adapter is built so the adapter starts with the filled list, and it
        // calls into mEvalEdit, so initView has to have run first.
        init();
        mAdapter = new PubOtherAdapter(mActivity, mList, recyclerView);
    }

    private void init()
    {
        PubOtherBean otherBean = new PubOtherBean("黄色先锋",false);
        mList.add(otherBean);
        mMap.put("黄色先锋","url");
        PubOtherBean otherBean1 = new PubOtherBean("黄色先",true);
        mList.add(otherBean1);
        mMap.put("黄色先","url1");
        PubOtherBean otherBean2 = new PubOtherBean("黄色",false);
        mList.add(otherBean2);
        mMap.put("黄色","url2");
        PubOtherBean otherBean3 = new PubOtherBean("黄",false);
        mList.add(otherBean3);
        mMap.put("黄","url3");
        PubOtherBean otherBean4 = new PubOtherBean("黄锋",false);
        mList.add(otherBean4);
        mMap.put("黄锋","url4");
        PubOtherBean otherBean5 = new PubOtherBean("月行天下",false);
        mList.add(otherBean5);
        mMap.put("月行天下","url5");
        PubOtherBean otherBean6 = new PubOtherBean("月行天",false);
        mList.add(otherBean6);
        // Hands the finished name-to-link map to the editor in one call after all entries are
        // added.
        mEvalEdit.initTagMap(mMap);
    }

    @Override
    protected void initEvent() {
        mPubEvalIcon.setOnClickListener(this);
        mPubEvalbIcon.setOnClickListener(this);
        mPubEvalAddIcon.setOnClickListener(this);
        //返回
        mPubEvalOtherTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发表
        mPubEvalOtherTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEdit.getText().toString().trim();
                List<RichTextEditor.EditData> mDataList = mEvalEdit.getmDataList();
                // The user id comes from shared preferences with an empty default, and nothing is
                // built unless it is non-empty and a network is available.
                mUserId = (String) SPUtils.get(mActivity, "userid", "");
                if (EmptyUtils.isNotEmpty(mUserId) && NetworkUtil.isNetworkAvailable(mActivity))
                {
                    for (int i=0;i < mDataList.size() ;i++)
                    {
                        Log.e("imtianx", "onClick: ------"+mDataList.get(i).toString() );
                        StringBuilder mStringBuilder = new StringBuilder();
                        String inputStr = mDataList.get(i).inputStr;
                        String tagUrl = mDataList.get(i).tagUrlStr;
                        String imgPath = mDataList.get(i).imagePath;
                        // Each editor entry should hold exactly one of text, tag link or image
                        // path; for example an entry with inputStr "hi" and the other two null
                        // yields "hi,", while an entry with none or several set adds nothing.
                        if (inputStr != null && tagUrl ==null && imgPath ==null)
                        {
                            mStringBuilder.append(inputStr);
                            mStringBuilder.append(",");
                        }
                        if (inputStr == null && tagUrl !=null && imgPath ==null)
                        {
                            mStringBuilder.append(tagUrl);
                            mStringBuilder.append(",");
                        }
                        if (inputStr == null && tagUrl ==null && imgPath !=null)
                        {
                            mStringBuilder.append(imgPath);
                            mStringBuilder.append(",");
                        }
                        String mString = mStringBuilder.toString();
                        Log.e("tx", "onClick: ------------"+mString);
                        mString.substring(0,mString.length()-1);
                    }
                }
            }
        });
        // Taps on picker rows go to onItemClick below.
        mAdapter.setOnItemClickLitener(this);
        // The send is PubOtherEvalFragment's: that composer is shown in place of this one.
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PubOtherEvalFragment()).commit();
    }

    @Override
    public void onBackClick() {
        finish();
    }


    /**
     * Text参数
     */
    public static RequestBody toRequestBodyOfText(String value) {
        // Wraps a string as a request body typed text/plain.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), value);
        return body;
    }

    /**
     * Image参数<br/>
     * 上传文件--上传图片
     */
    public static RequestBody toRequestBodyOfImage(File pFile) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), pFile);
        return fileBody;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.pub_eval_icon:
                // Picks a single image with request code 256, which onActivityResult forwards.
                callGallery();
                break;
            case R.id.pub_eval_b_icon:
                //弹起键盘
                mEvalEdit.openKeyBoard();
                break;
            case R.id.pub_eval_add_icon:
                  // The same RecyclerView is reused each time the picker opens, so it is set up
                  // again before it goes into the new dialog.
                  recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                  recyclerView.setHasFixedSize(true);
                  recyclerView.setAdapter(mAdapter);
                  // Height is one 30dp row per item; with the seven entries from init that is
                  // 210dp, converted to pixels.
                  lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (mAdapter.getItemCount() * SizeUtils.dp2px(mActivity, 30)));
                  // A view can have only one parent, so the list is pulled out of the previous
                  // dialog's container before a new dialog takes it, and removeAllViews empties
                  // that whole container.
                  ViewGroup mParent = (ViewGroup) recyclerView.getParent();
                  //removeView
                  if (mParent != null)
                  {
                      mParent.removeAllViews();
                  }
                  // The dialog ignores back and outside touches, which leaves its two buttons to
                  // act; the positive button adds the name at mPosition as a tag and the negative
                  // button does nothing more.
                  dialog = new RecycleViewDialog(mActivity).builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setTitle("游戏选择")
                            .setCustomView(recyclerView,lp)
                            .setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //将选中的数据添加到富文本输入框中
                                    String mContentString = mList.get(mPosition).getName();
                                    if (EmptyUtils.isNotEmpty(mContentString))
                                    {
                                        mEvalEdit.addTagAtIndex(mContentString);
                                    }

                                }
                            }).setNegativeButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

                break;
        }
    }

    private void callGallery()
    {
        // Allows one photo, offers camera and GIFs, skips cropping and allows preview, and 256 is
        // the request code matched in onActivityResult.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setCropEnabled(false)
                .setPreviewEnabled(true)
                .start(mActivity, 256);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 is accepted and ignored, and any other code falls through with nothing done.
        switch (requestCode) {
            case 1:
                break;
            case 256:
                // The composer's gallery is started from this activity, so its pick lands here.
                getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, intent);
                break;
        }

    }

    /******
     * 异步方式插入图片
     * @param data
     */
    private void insertImagesSync(final Intent data){
        // Shows the progress dialog, then compresses each path from the SELECTED_PHOTOS extra on
        // an io thread and saves it, emitting the saved path; on the main thread each path is
        // inserted at the editor's measured width, and completion or error closes the dialog.
        insertDialog.show();
        // The returned Subscription is kept in subsInsert.
        subsInsert = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // measure(0, 0) passes UNSPECIFIED specs, which gives the editor a measured
                    // width before onNext reads getMeasuredWidth.
                    mEvalEdit.measure(0, 0);
                    // Screen width and height are passed to getSmallBitmap as the target size for
                    // each decoded photo.
                    int width = ScreenUtil.getScreenWidth(PlayGameApplication.getContext());
                    int height = ScreenUtil.getScreenHeight(PlayGameApplication.getContext());
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    for (String imagePath : photos) {
                        // 压缩图片
                        Bitmap bitmap = ImageUtils.getSmallBitmap(imagePath, width, height);
                        imagePath = SDCardUtils.saveToSdCard(bitmap);
                        // Each saved path is emitted on its own, so the main thread inserts images
                        // one at a time in pick order.
                        subscriber.onNext(imagePath);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        insertDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        insertDialog.dismiss();

                    }

                    @Override
                    public void onNext(String imagePath) {
                        mEvalEdit.insertImage(imagePath, mEvalEdit.getMeasuredWidth());
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position, RecyclerView RS) {
        ToastUtil.show(mActivity,"position = "+position);
        // Clears every row's flag first so only the tapped row stays selected, then redraws the
        // whole list.
        for (int i=0;i<mList.size();i++)
        {
            mList.get(i).setSelected(false);
        }
        mPosition = position;
       mList.get(position).setSelected(true);
        mAdapter.notifyDataSetChanged();
        // dialog and lp are set when the add icon opens the picker, the only place the list is
        // shown; the list is detached again and re-set on the open dialog with the same params.
        ViewGroup mParent = (ViewGroup) recyclerView.getParent();
        if (mParent != null)
        {
            mParent.removeAllViews();
        }
        dialog.setCustomView(recyclerView,lp);
    }
    /**
     * Sized when the picker opens and reused on every row tap.
     */
    private LinearLayout.LayoutParams lp ;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posts so none run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
