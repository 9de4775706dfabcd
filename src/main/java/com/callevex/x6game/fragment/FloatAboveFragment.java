/*
 * Shows the current account's avatar and name plus up to three of the user's games in a panel, and
 * hands taps to the hosting activity through OnFloatAboveListener. onAttach takes the host as the
 * listener. onCreateView then binds the views, starts the account and game requests, and wires
 * click handling, in that order. Each request parses its JSON reply in onNext, stores the result
 * in the user or mPlayList field, and posts a runnable on mHandler that switches between the
 * loading, content and no-data views. The retry button repeats both requests, and onDestroy drops
 * any runnables still queued.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.dialog.FloatDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.sdk.LoginDialogActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.util.UserInfoHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatAboveFragment extends Fragment implements View.OnClickListener {
    private TopBarView mAboveTopBar;//最上面的标题条
    private CircleImageView mMyIcon;//我的头像
    private TextView mName;//我昵称
    private LinearLayout mPresentLinear,mFeedbackLinear,mPlayedLinear;//我的礼包、客服中心
    private TextView mNoDataBtn,mLoadImgBtn,mChangeAcount;//没数据，加载的按钮
    private View mNoDataView,mLoadImgView;//没网络，加载图片
    private LinearLayout mOneImgLinear,mTwoImgLinear,mThreeImgLinear,mImgLinear,
                         mAccountInfoLinear;//图片显示layout及账号信息
    private ScrollView mScrollView;//整个ScrollView布局
    private RoundedImageView mOneImg,mTwoImg,ThreeImg;//图片
    private TextView mOneText,mTwoText,ThreeText;//显示小游戏名称
    private View view;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * fragment, so posted UI updates run there.
     */
    private Handler mHandler =new Handler();//使用handler去执行主界面的更新数据方法
    private String headImgUrl,msg;
    private User user;
    /**
     * Entry i of this list feeds game slot i+1, for both the images shown and the URL handed to
     * the listener on a tap.
     */
    private List<PlayFragBean> mPlayList;
    private String mUserId;
    private OnFloatAboveListener fListener;
    private PlayUtil mPlayUtil;
    private FloatDialog dialog;

    public FloatAboveFragment() {

    }

    //使用接口进行Activity传值
    public interface OnFloatAboveListener {
        void onMyPresent();
        void onFeedBack();
        /**
         * The three image callbacks receive the play URL built from the tapped game's id.
         */
        void onOneImg(String url);
        void onTwoImg(String url);
        void onThreeImg(String url);
        void registGame(String name,String upwd);
        void playGame();
        void onFloatAcount();
        void changeLogin(String name, String code);
    }

    //获取到Activity的上下文，由于需要fListener，所以要在onAttach中
    public void onAttach(Context context){
        super.onAttach(context);
        // The host activity must implement OnFloatAboveListener; any other host makes this cast
        // throw ClassCastException when the fragment attaches.
        fListener =(OnFloatAboveListener)context;
    }
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.float_above_frag, container,false);
        // initView must run first because both initData requests and initEvent use the view fields
        // it fills.
        initView();
        initData();
        initEvent();
        return view;
    }
    //初始化视图
    private void initView(){
        //找到字段
        mAboveTopBar=(TopBarView)view.findViewById(R.id.above_top_bar);
        mMyIcon=(CircleImageView)view.findViewById(R.id.my_icon);
        mName=(TextView)view.findViewById(R.id.name);
        mPresentLinear=(LinearLayout)view.findViewById(R.id.above_present_linear);
        mFeedbackLinear=(LinearLayout)view.findViewById(R.id.above_feedback_linear);
        mPlayedLinear=(LinearLayout)view.findViewById(R.id.above_played_linear);
        mOneImgLinear=(LinearLayout)view.findViewById(R.id.one_img_linear);
        mTwoImgLinear=(LinearLayout)view.findViewById(R.id.two_img_linear);
        mThreeImgLinear=(LinearLayout)view.findViewById(R.id.three_img_linear);
        mNoDataView=view.findViewById(R.id.no_data_view);
        mLoadImgView=view.findViewById(R.id.load_img_view);
        mNoDataBtn=(TextView)view.findViewById(R.id.no_data_btn);
        mLoadImgBtn=(TextView)view.findViewById(R.id.load_img_btn);
        mScrollView=(ScrollView)view.findViewById(R.id.scroll_view);
        mOneImg=(RoundedImageView)view.findViewById(R.id.present_detail_one_img);
        mOneText=(TextView)view.findViewById(R.id.present_detail_one_text);
        mTwoImg=(RoundedImageView)view.findViewById(R.id.present_detail_two_img);
        mTwoText=(TextView)view.findViewById(R.id.present_detail_two_text);
        ThreeImg=(RoundedImageView)view.findViewById(R.id.present_detail_three_img);
        ThreeText=(TextView)view.findViewById(R.id.present_detail_three_text);
        mAccountInfoLinear=(LinearLayout)view.findViewById(R.id.account_info_linear);
        mImgLinear=(LinearLayout)view.findViewById(R.id.img_linear);
        mChangeAcount=(TextView)view.findViewById(R.id.change_acount);
    }
    private void initData(){
        mPlayUtil=PlayUtil.getInstance(getActivity());
        mUserId=UserInfoHelper.getUserId(getActivity());
        // The list is created once per onCreateView; getMyGame refills it on each successful reply.
        mPlayList=new ArrayList<>();
        // The two requests are not chained, and both toggle mLoadImgView, so the loading view's
        // final state depends on which reply is handled last.
        getMyInfo();//得到账户信息
        getMyGame();//得到游戏信息
    }
    //得到个人信息
    private void getMyInfo() {
        // The avatar shown at once is the file whose name an earlier successful reply stored under
        // headName; the network result replaces it later.
        String fileName=(String)SPUtils.get(PlayGameApplication.getContext(),"headName","");//从SP中获取已经存到手机存储卡里的图片
        Bitmap bitmapFromFile=mPlayUtil.getBitmapFromFile(fileName);
        mMyIcon.setImageBitmap(bitmapFromFile);
        // Without a network the request is skipped and only the no-data view stays visible, whose
        // button opens Wi-Fi settings.
        if (NetworkUtil.isNetworkAvailable(getContext())){
            mLoadImgView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            // The user request sends no parameters.
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Ucenter/getuser", null, new BaseSubscriber<ResponseBody>(getActivity()) {

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    //在这里显示加载错误的页面
                    mLoadImgView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody body) {
                    try {
                        String jsonData = null;
                        try {
                            // A read failure is rethrown as JSONException so that one outer catch
                            // handles read and parse failures alike and control goes straight to
                            // the posted runnable.
                            jsonData = body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new JSONException(e.getMessage());
                        }
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String status=jsonObject.getString("status");
                        if (status.toString().equals("true")) {
                            // The data object is read only for a true status, so a false reply
                            // without "data" still reaches the error branch.
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            // A fresh User replaces the previous one on every true reply, and only
                            // the keys GameUtils.hasValue accepts are copied in; the rest keep
                            // User's defaults.
                            user = new User();
                            if (GameUtils.hasValue(dataObj, "nickname")) {
                                String mNickName = dataObj.getString("nickname");
                                user.setmNickName(mNickName);
                            }
                            if (GameUtils.hasValue(dataObj, "sex")) {
                                String mSex = dataObj.getString("sex");
                                user.setmSex(mSex);
                            }
                            if (GameUtils.hasValue(dataObj, "email")) {
                                String mEmail = dataObj.getString("email");
                                user.setmEmail(mEmail);
                            }
                            if (GameUtils.hasValue(dataObj, "mobile")) {
                                String mMobile = dataObj.getString("mobile");
                                user.setmMobile(mMobile);
                            }
                            if (GameUtils.hasValue(dataObj, "birthday")) {
                                String mBirthday = dataObj.getString("birthday");
                                user.setmBirthday(mBirthday);
                            }
                            if (GameUtils.hasValue(dataObj, "intro")) {
                                String mIntro = dataObj.getString("intro");
                                user.setmIntro(mIntro);
                            }
                            if (GameUtils.hasValue(dataObj, "address")) {
                                String mAddress = dataObj.getString("address");
                                user.setmAddress(mAddress);
                            }
                            if (GameUtils.hasValue(dataObj, "username")) {
                                String mUsername = dataObj.getString("username");
                                user.setmUsername(mUsername);
                            }
                            if (GameUtils.hasValue(dataObj, "id")) {
                                String mId = dataObj.getString("id");
                                user.setmId(mId);
                            }
                            if (GameUtils.hasValue(dataObj, "head_img")) {
                                String mHeadImg = dataObj.getString("head_img");
                                user.setmHeadImg(mHeadImg);
                            }

                        }else{
                            // A false reply without an "error" object throws here and is caught
                            // below, so no toast is shown.
                            JSONObject errorObj = jsonObject.getJSONObject("error");
                            ToastUtil.showLong(getActivity(),errorObj.toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // The runnable is posted whatever the parse outcome, but it changes views only
                // when user is non-empty, so the loading state set above is left as it is until a
                // User exists.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(EmptyUtils.isNotEmpty(user)){
                            mName.setText(user.getmUsername());
                            if (EmptyUtils.isNotEmpty(user.getmHeadImg())) {
                                headImgUrl=user.getmHeadImg();
                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), user.getmHeadImg(), mMyIcon, 0, R.mipmap.default_avater);
                                // Only the last path segment is stored, for example "img/a/b.png"
                                // gives "b.png"; with no slash lastIndexOf is -1, so the whole
                                // string is kept.
                                SPUtils.put(PlayGameApplication.getContext(),"headName",user.getmHeadImg().substring(user.getmHeadImg().lastIndexOf("/") + 1));//将头像文件名保存到sp
                            }
                            // The content ScrollView is shown only here, after the account data
                            // has arrived.
                            mScrollView.setVisibility(View.VISIBLE);
                            mLoadImgView.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.GONE);
                        }
                    }
                });
                }
            });
        }else{
            ToastUtil.showLong(getActivity(),"网络已断开，请检查您的网络!");
            mLoadImgView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }
    //得到游戏信息
    private  void getMyGame(){
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // Requests page 1 with page_num 3 and type 1 for the user id read once in initData.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("page", "1");
            maps.put("page_num", "3");
            maps.put("type", "1");
            maps.put("userid", mUserId);
            // msg is cleared before each request so that an error from an earlier reply does not
            // block this reply's slot update.
            msg=null;
            mLoadImgView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
            // All three slots are shown again before the request, so a slot that an earlier short
            // list hid starts out visible.
            mOneImgLinear.setVisibility(View.VISIBLE);
            mTwoImgLinear.setVisibility(View.VISIBLE);
            mThreeImgLinear.setVisibility(View.VISIBLE);
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Index/MyGame", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onNext(ResponseBody body) {
                    try {
                        String jsonData = "";
                        try {
                            jsonData = body.string();
                        } catch (IOException e) {
                            // The read error is swallowed here, so jsonData stays empty, the
                            // JSONObject constructor below throws, and mPlayList keeps its earlier
                            // contents.
                            e.printStackTrace();

                        }
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String status = jsonObject.getString("status");
                        if ("true".equals(status)&&EmptyUtils.isNotEmpty(status)) {
                            JSONArray jsonDateArray = jsonObject.getJSONArray("data");
                            // Clearing before refilling keeps retries from appending to the games
                            // of an earlier reply.
                            mPlayList.clear();
                            int jsonDateLenth = jsonDateArray.length();
                            for (int i = 0; i < jsonDateLenth; i++) {
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);

                                PlayFragBean playBean = new PlayFragBean();

                                if (GameUtils.hasValue(dataObj, "id")) {
                                    String mId = dataObj.getString("id");
                                    playBean.setMId(mId);
                                    // Only entries that carry an id get a play URL.
                                    playBean.setMUrl("http://h5i.portal.example/Game/index/appid/" + mId + "/agent/0");
                                }
                                if (GameUtils.hasValue(dataObj, "icon")) {
                                    String mIcon = dataObj.getString("icon");
                                    playBean.setMSmallImgUrl(mIcon);
                                }
                                if (GameUtils.hasValue(dataObj, "gamename")) {
                                    String mGamename = dataObj.getString("gamename");
                                    playBean.setMGameName(mGamename);
                                }
                                if (GameUtils.hasValue(dataObj, "desc")) {
                                    String mDesc = dataObj.getString("desc");
                                    playBean.setMContent(mDesc);
                                }
                                if (GameUtils.hasValue(dataObj, "remark")) {
                                    String mRemark = dataObj.getString("remark");
                                    playBean.setMAppType(mRemark);
                                }
                                // When both remark and app_type are present, app_type wins because
                                // it is set last on the same field.
                                if (GameUtils.hasValue(dataObj, "app_type")) {
                                    String mAppType = dataObj.getString("app_type");
                                    playBean.setMAppType(mAppType);
                                }
                                mPlayList.add(playBean);
                            }
                        } else  {
                            // The error value is kept in msg so that the posted runnable shows it
                            // as a toast instead of filling the slots.
                            String error = jsonObject.getString("error");
                            msg=error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 更新界面
                      if (EmptyUtils.isNotEmpty(msg)) {
                            ToastUtil.showLong(getActivity(), msg);
                      }else{
                            // Each size branch shows that many slots and hides the rest; for
                            // example, size 2 shows slots one and two and hides three. A slot's
                            // text and image are set only when both icon and name are non-empty,
                            // otherwise it keeps its earlier content.
                            if(EmptyUtils.isNotEmpty(mPlayList) && mPlayList.size()>0){
                                if (mPlayList.size()==1) {
                                    mOneImgLinear.setVisibility(View.VISIBLE);
                                    mTwoImgLinear.setVisibility(View.GONE);
                                    mThreeImgLinear.setVisibility(View.GONE);
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(0).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(0).getMGameName()) ){
                                        mOneText.setText(mPlayList.get(0).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(0).getMSmallImgUrl(), mOneImg,0,R.mipmap.logo);
                                    }
                                }
                                if (mPlayList.size()==2) {
                                    mOneImgLinear.setVisibility(View.VISIBLE);
                                    mTwoImgLinear.setVisibility(View.VISIBLE);
                                    mThreeImgLinear.setVisibility(View.GONE);
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(0).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(0).getMGameName()) ){
                                        mOneText.setText(mPlayList.get(0).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(0).getMSmallImgUrl(), mOneImg,0,R.mipmap.logo);
                                    }
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(1).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(1).getMGameName()) ){
                                        mTwoText.setText(mPlayList.get(1).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(1).getMSmallImgUrl(), mTwoImg,0,R.mipmap.logo);
                                    }
                                }
                                if (mPlayList.size()==3) {
                                    mOneImgLinear.setVisibility(View.VISIBLE);
                                    mTwoImgLinear.setVisibility(View.VISIBLE);
                                    mThreeImgLinear.setVisibility(View.VISIBLE);
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(0).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(0).getMGameName()) ){
                                        mOneText.setText(mPlayList.get(0).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(0).getMSmallImgUrl(), mOneImg,0,R.mipmap.logo);

                                    }
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(1).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(1).getMGameName()) ){
                                        mTwoText.setText(mPlayList.get(1).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(1).getMSmallImgUrl(), mTwoImg,0,R.mipmap.logo);

                                    }
                                    if(EmptyUtils.isNotEmpty(mPlayList.get(2).getMSmallImgUrl())
                                            &&EmptyUtils.isNotEmpty(mPlayList.get(2).getMGameName()) ){
                                        ThreeText.setText(mPlayList.get(2).getMGameName());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayList.get(2).getMSmallImgUrl(), ThreeImg,0,R.mipmap.logo);
                                    }
                            }
                            // This runs for any non-empty list, so a list longer than three
                            // matches no size branch and only hides the loading and no-data views.
                            mLoadImgView.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.GONE);
                        }else{
                                // An empty list hides the whole image row rather than showing the
                                // no-data view.
                                mImgLinear.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                         }

                    }
                      }
                });
                }
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // On a failed request all three slots are made visible, and the no-data view
                    // offers the retry and Wi-Fi buttons.
                    mOneImgLinear.setVisibility(View.VISIBLE);
                    mTwoImgLinear.setVisibility(View.VISIBLE);
                    mThreeImgLinear.setVisibility(View.VISIBLE);
                    mLoadImgView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    //初始化事件
    private void initEvent(){
        // Every registered view routes to onClick, which branches on the view id.
        mPresentLinear.setOnClickListener(this);
        mFeedbackLinear.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
        mAccountInfoLinear.setOnClickListener(this);
        mChangeAcount.setOnClickListener(this);
        mOneImgLinear.setOnClickListener(this);
        mTwoImgLinear.setOnClickListener(this);
        mThreeImgLinear.setOnClickListener(this);
    }
    //点击事件
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no_data_btn) {
            // The explicit settings component is tried first, and the generic action below is used
            // when startActivity throws ActivityNotFoundException.
            Intent intent = new Intent();
            // This opens the system Wi-Fi settings by explicit component, or by the generic Wi-Fi
            // settings action where no such activity exists.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.load_img_btn) {
            // Retry re-runs both requests, which resets the loading, slot and no-data views they
            // touch.
            getMyInfo();
            getMyGame();
        } else if (id == R.id.account_info_linear) {
            fListener.onFloatAcount();
        } else if (id == R.id.above_present_linear) {
            fListener.onMyPresent();//触发接口方法里的绑定方法
        } else if (id == R.id.above_feedback_linear) {
            fListener.onFeedBack();//触发接口方法里的绑定方法
        } else if (id == R.id.one_img_linear) {
            // Index 0 requires at least one loaded game; a tap on a shorter list is ignored.
            if (mPlayList.size() > 0) {
                fListener.onOneImg(mPlayList.get(0).getMUrl());//触发接口方法里的绑定方法
            }
        } else if (id == R.id.two_img_linear) {
            // The same bounds guard as for slot one keeps a tap on slot two or three from reading
            // past the end of a shorter list.
            if (mPlayList.size() > 1) {
                fListener.onTwoImg(mPlayList.get(1).getMUrl());//触发接口方法里的绑定方法
            }
        } else if (id == R.id.three_img_linear) {
            if (mPlayList.size() > 2) {
                fListener.onThreeImg(mPlayList.get(2).getMUrl());//触发接口方法里的绑定方法
            }
        } else if (id == R.id.change_acount) {
            // Switching accounts opens LoginDialogActivity directly and does not go through the
            // listener.
            Intent intent2 = new Intent(getActivity(),LoginDialogActivity.class);
            getActivity().startActivity(intent2);
        }
    }
    @Override
    public void onDestroy() {
        //当activity销毁的时候，移除所有的Runnable对象和Message，这样界面销毁后Handler小构件也会停止运行了。
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
