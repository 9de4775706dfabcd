/*
 * Lets a logged-in user write a comment that mixes plain text, game tags and gallery images in a
 * rich text editor, then posts it to the "BbsTopic/publishComment" endpoint. onCreateView runs
 * initView, initData and initEvent in that order. The views must exist before init hands the tag
 * map to the editor, and the adapter must exist before initEvent registers the row-click listener.
 * Tags are picked in a RecycleViewDialog that hosts a RecyclerView built in code: a row click
 * records mPosition, and the positive button inserts that row's name. Back navigation, from the
 * top bar or the hardware back key, goes to the host's OnBackListener.
 */
package com.callevex.x6game.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.dialog.RecycleViewDialog;
import com.callevex.playgame.photopicker.PhotoPicker;
import com.callevex.playgame.richtext.RichTextEditor;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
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
import com.callevex.x6game.bean.PubOtherBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnItemClickLitener so that row clicks in the tag picker arrive in onItemClick, and
 * the click listener serves the three toolbar icons.
 */
public class PubOtherEvalFragment extends Fragment implements View.OnClickListener, PubOtherAdapter.OnItemClickLitener {
    public static final String ARGUMENT = "argument";
    private String mArgument;
    /**
     * Set in onAttach from the host context. It is used by both the top bar return button and the
     * hardware back key.
     */
    private OnBackListener dListener;
    private View view;
    private TopBarView mPubEvalOtherTopbar;
    private EditText mEdit;
    /**
     * The rich text editor of this fragment's view.
     */
    private RichTextEditor mEvalEdit = null;
    private ImageView mPubEvalIcon, mPubEvalbIcon, mPubEvalAddIcon;
    /**
     * Recreated in each initView.
     */
    private ProgressDialog insertDialog;
    private Subscription subsInsert;
    private RecyclerView recyclerView;
    private PubOtherAdapter mAdapter;
    private LinearLayout.LayoutParams lp;
    /**
     * Kept as a field rather than a local because the Runnable posted to mHandler reads it after
     * onNext has parsed the reply.
     */
    private String msg;//保存服务器返回数据
    /**
     * Created along with the fragment; onDestroy drops any pending posts so no toast runs after
     * the fragment is gone.
     */
    private Handler mHandler = new Handler();//主线程更新UI，用于显示提交错误信息
    private String mUserId;//用户ID
    /**
     * Rows shown in the tag picker. The adapter holds this same list, so selection changes made
     * here show after notifyDataSetChanged.
     */
    private List<PubOtherBean> mList;
    /**
     * Tag name to value map given to the editor in init; it is distinct from the local upload map
     * of the same name in the submit listener.
     */
    private Map<String, String> mMap;
    /**
     * Index of the last clicked picker row. It stays at 0 until a row is clicked, so pressing the
     * positive button first inserts the first row's name.
     */
    private int mPosition = 0;
    /**
     * Rebuilt on every tap of the add icon; onItemClick puts the list back into whichever instance
     * was built last.
     */
    private RecycleViewDialog dialog;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement OnBackListener.
        dListener = (OnBackListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A fragment built without newInstance has no arguments, which leaves mArgument null.
        if (bundle != null) {
            mArgument = bundle.getString(ARGUMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pub_other_eval_frag, container, false);
        initView();
        initData();
        initEvent();
        return view;
    }

    private void initView() {
        mPubEvalOtherTopbar = (TopBarView) view.findViewById(R.id.pub_eval_other_top_bar);
        mEdit = (EditText) view.findViewById(R.id.edit_text);
        mEvalEdit = (RichTextEditor) view.findViewById(R.id.pub_eval_rich_text);
        mPubEvalIcon = (ImageView) view.findViewById(R.id.pub_eval_icon);
        mPubEvalbIcon = (ImageView) view.findViewById(R.id.pub_eval_b_icon);
        mPubEvalAddIcon = (ImageView) view.findViewById(R.id.pub_eval_add_icon);
        // Shown while picked images are scaled and inserted. A touch outside it does not close it,
        // so the user cannot edit mid-insert.
        insertDialog = new ProgressDialog(getActivity());
        insertDialog.setMessage("正在插入图片...");
        insertDialog.setCanceledOnTouchOutside(false);
    }
    private void initData(){
        mList = new ArrayList<>();
        mMap = new ArrayMap<>();
        // Built in code, not inflated, so it has no parent until the picker dialog adds it.
        recyclerView = new RecyclerView(getActivity());
        // init needs mEvalEdit, which initView has already looked up, and fills the list before
        // the adapter is given it.
        init();
        mAdapter = new PubOtherAdapter(getActivity(),mList,recyclerView);
    }
    /**
     * Seven fixed rows; the boolean is each row's initial selected state. Six names get a map
     * entry; the last row, "月行天", is listed but not mapped.
     */
    private void init(){
        PubOtherBean bean = new PubOtherBean("黄色先锋",false);
        mList.add(bean);
        mMap.put("黄色先锋","url");
        PubOtherBean bean1 = new PubOtherBean("黄色先",true);
        mList.add(bean1);
        mMap.put("黄色先","url1");
        PubOtherBean bean2 = new PubOtherBean("黄色",false);
        mList.add(bean2);
        mMap.put("黄色","url2");
        PubOtherBean bean3 = new PubOtherBean("黄",false);
        mList.add(bean3);
        mMap.put("黄","url3");
        PubOtherBean bean4 = new PubOtherBean("黄锋",false);
        mList.add(bean4);
        mMap.put("黄锋","url4");
        PubOtherBean bean5 = new PubOtherBean("月行天下",false);
        mList.add(bean5);
        mMap.put("月行天下","url5");
        PubOtherBean bean6 = new PubOtherBean("月行天",false);
        mList.add(bean6);

        mEvalEdit.initTagMap(mMap);
    }
    private void initEvent() {
        mPubEvalIcon.setOnClickListener(this);
        mPubEvalbIcon.setOnClickListener(this);
        mPubEvalAddIcon.setOnClickListener(this);
        mPubEvalOtherTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dListener.onBackClick();
            }
        });
        mPubEvalOtherTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取输入内容
                String edit = mEdit.getText().toString().trim();
                // Each item's text, tag value or image path is read below; only items with exactly
                // one of the three set add to the content.
                List<RichTextEditor.EditData> editList = mEvalEdit.getmDataList();
                mUserId = (String) SPUtils.get(getActivity(), "userid", "");
                // An empty stored user id skips the whole submit and shows the login toast.
                if (EmptyUtils.isNotEmpty(mUserId)) {
                    if (NetworkUtil.isNetworkAvailable(getContext())) {
                        String str1 = null;
                        StringBuilder builder = new StringBuilder();
                        // Joins the items in order with commas. For example, text "hi", tag "url1"
                        // and image "/a.jpg" give "hi,url1,/a.jpg,". An item with none or more
                        // than one field set is skipped.
                        for (int i = 0; i < editList.size(); i++) {
                            String inputStr = editList.get(i).inputStr;
                            String tagStr = editList.get(i).tagUrlStr;
                            String imagePath = editList.get(i).imagePath;
                            if (inputStr != null && tagStr == null && imagePath == null) {
                                builder.append(inputStr);
                                builder.append(",");
                            }
                            if (inputStr == null && tagStr != null && imagePath == null) {
                                builder.append(tagStr);
                                builder.append(",");
                            }
                            if (inputStr == null && tagStr == null && imagePath != null) {
                                builder.append(imagePath);
                                builder.append(",");
                            }
                        }
                        // 去掉末尾多余的逗号
                        if (builder.length() > 0) {
                            String str = builder.toString();
                            str1 = str.substring(0, str.length() - 1);
                        }
                        // The network and user id are checked again here. When a network check
                        // fails at any level, the click ends with no toast.
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            GameDialog.showProgressDialog(getActivity(), "正在上传数据...");
                            mUserId = (String) SPUtils.get(getActivity(), "userid", "");
                            if (EmptyUtils.isNotEmpty(mUserId)) {
                                if (NetworkUtil.isNetworkAvailable(getContext())) {
                                    GameDialog.showProgressDialog(getActivity(), "正在保存数据...");
                                    // Each field becomes one multipart text part: "appidsstr"
                                    // carries the trimmed text of mEdit, and "content" carries the
                                    // joined editor items.
                                    Map<String, RequestBody> mMap = new HashMap<>();
                                    mMap.put("appidsstr", toRequestBodyOfText(edit));
                                    mMap.put("content", toRequestBodyOfText(str1));//评论文本
                                    HttpRequestClient.getInstance(getActivity()).createBaseApi().upload("BbsTopic/publishComment", mMap, new BaseSubscriber<ResponseBody>(getActivity()) {
                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            GameDialog.deleteProgressDialog();
                                            String info = null;
                                            try {
                                                // The body can be read only once. A read failure
                                                // shows the save-failed toast and skips parsing.
                                                info = responseBody.string();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                ToastUtil.showLong(getActivity(), "保存失败!");
                                                return;
                                            }

                                            JSONObject jsonObject = null;
                                            msg = null;
                                            try {
                                                jsonObject = new JSONObject(info);
                                                // A reply without "status", or one that is not JSON,
                                                // throws JSONException. The catch leaves msg null,
                                                // which leads to the failure toast.
                                                String success = jsonObject.getString("status");
                                                // msg is only assigned when status is "true".
                                                // It is cleared first, so a failed reply does not
                                                // keep the value from an earlier submission.
                                                if ("true".equals(success) && EmptyUtils.isNotEmpty(success)) {
                                                    msg = jsonObject.getString("error");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //更新UI
                                                    if (EmptyUtils.isNotEmpty(msg) && msg.equals("成功")) {
                                                        ToastUtil.showLong(getActivity(), msg);
                                                    } else {
                                                        ToastUtil.showLong(getActivity(), "保存失败!");
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(ExceptionHandle.ResponseThrowable e) {
                                            // Transport or HTTP failures arrive here instead of
                                            // onNext, so the progress dialog is closed on this
                                            // path too.
                                            GameDialog.deleteProgressDialog();
                                            ToastUtil.showLong(getActivity(), "保存失败,请检查您的网络!");
                                        }
                                    });
                                }

                            } else {
                                ToastUtil.showLong(getActivity(), "请先登入您的账号!");
                            }

                        }

                    }
                } else {
                    ToastUtil.showLong(getActivity(), "请先登入您的账号!");
                }
            }
        });
        // The root view must be focusable and focused to receive key events. Without this, the
        // back key never reaches the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is consumed. The key-down returns false and passes on,
                // so the back action fires once per press.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent
                        .KEYCODE_BACK) {
                    dListener.onBackClick();
                    return true;
                }
                return false;
            }
        });
        // Must run after initData, which creates mAdapter.
        mAdapter.setOnItemClickLitener(this);
    }
    /**
     * 普通字符串
     */
    public static RequestBody toRequestBodyOfText(String str) {
        // Wraps the string as a text/plain multipart part with no file name, which is how the
        // submit listener sends both fields.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), str);
        return body;
    }
    /**
     * 图片
     */
    public static RequestBody toRequestBodyOfImage(File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return body;
    }
    /**
     * Stores str under ARGUMENT, which onCreate reads back into mArgument.
     */
    public static PubOtherEvalFragment newInstance(String str) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, str);
        PubOtherEvalFragment fragment = new PubOtherEvalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host implements this to handle leaving the fragment; onAttach casts the context to it.
     */
    public interface OnBackListener {
        public void onBackClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pub_eval_icon://打开相册
                callGallery();
                break;
            case R.id.pub_eval_b_icon://打开软键盘
                mEvalEdit.openKeyBoard();
                break;
            case R.id.pub_eval_add_icon://出现列表
                // The same RecyclerView is rebound on every tap, so setting the manager and
                // adapter again is repeated each time.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(mAdapter);
                // The height is the row count times 30dp in pixels. Seven rows give 210dp, which
                // is 420 px at a density of 2.
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAdapter.getItemCount() * SizeUtils.dp2px(getActivity(),30));
                // After the first show, the list still sits inside the earlier dialog's container.
                // A view that has a parent cannot be added to another one, so that parent is
                // cleared first.
                ViewGroup parent1 = (ViewGroup) recyclerView.getParent();
                if (parent1 != null) {
                    parent1.removeAllViews();
                }
                dialog = new RecycleViewDialog(getActivity()).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle("游戏选择")
                        .setCustomView(recyclerView, lp)
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Inserts the name of the row recorded by onItemClick. Empty names
                                // are skipped, and cancelling adds nothing.
                                String str = mList.get(mPosition).getName();
                                if (EmptyUtils.isNotEmpty(str))
                                    mEvalEdit.addTagAtIndex(str);
                            }
                        })
                        .setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
                break;
        }
    }
    /**
     * 打开图库
     */
    private void callGallery() {
        // Allows up to five photos, with the camera and GIFs shown, preview on and cropping off.
        // The picked paths come back under request code 256.
        PhotoPicker.builder()
                .setPhotoCount(5)
                .setShowCamera(true)
                .setShowGif(true)
                .setCropEnabled(false)
                .setPreviewEnabled(true)
                .start(getActivity(), 256);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. A cancelled pick with null data throws inside the
        // Observable, whose catch reports onError, and that just closes the dialog.
        if (requestCode == 256) {
            insertImagesSync(data);
        }
    }
    private void insertImagesSync(final Intent data) {
        insertDialog.show();
        subsInsert = Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            // Measuring with unspecified specs gives mEvalEdit a measured width,
                            // which onNext passes as the width for each image.
                            mEvalEdit.measure(0, 0);
                            int width = ScreenUtil.getScreenWidth(PlayGameApplication.getContext());
                            int height = ScreenUtil.getScreenHeight(PlayGameApplication.getContext());
                            // For each selected path, the bitmap is scaled to fit the screen size
                            // and saved again. The saved file's path is emitted, so images are
                            // inserted one by one in the order picked.
                            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                            for (String imagePath : photos) {
                                Bitmap bitmap = ImageUtils.getSmallBitmap(imagePath, width, height);
                                imagePath = SDCardUtils.saveToSdCard(bitmap);
                                subscriber.onNext(imagePath);
                            }
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        insertDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Images inserted before the failure stay in the editor. Only the progress
                        // dialog is closed.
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
        ToastUtil.showLong(getActivity(), "position = " + position);
        // Clears every row before marking the clicked one, so at most one row is selected at a
        // time.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelected(false);
        }
        mPosition = position;
        mList.get(position).setSelected(true);
        mAdapter.notifyDataSetChanged();
        // notifyDataSetChanged alone leaves the dialog as it was; the list is detached from its
        // container and set as the custom view again at the same height.
        ViewGroup parent1 = (ViewGroup) recyclerView.getParent();
        if (parent1 != null) {
            parent1.removeAllViews();
        }
        dialog.setCustomView(recyclerView, lp);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this Handler, including a
        // result toast not yet shown.
        mHandler.removeCallbacksAndMessages(null);
        // Unsubscribing stops delivery of image paths still being processed after the fragment is
        // destroyed.
        if (subsInsert != null && !subsInsert.isUnsubscribed()) {
            subsInsert.unsubscribe();
        }
    }
}
