/*
 * Loads, shows and edits the user's profile (nickname, birthday, area, intro, sex, avatar) inside
 * a host context that must implement OnBackListener. On view creation, initView binds the widgets,
 * initData builds the date picker, fetches the profile from Ucenter/getuser through getMyInfo and
 * registers with EventBus, and initEvent wires the clicks, the back key and the save action. A
 * clipped avatar arrives as a ClipPicEvent and is written to a PNG whose path is kept under the
 * headPath preference. Saving sends that file and the text fields as multipart parts to
 * Ucenter/setuser; after a confirmed save the file name goes under headName, which initData reads
 * to show the local avatar next time.
 */
package com.callevex.x6game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.photopicker.ClipPicEvent;
import com.callevex.playgame.photopicker.PhotoPicker;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.User;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatAcountFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private TopBarView mTopbar; //标题topBarview
    private String mUserId;
    /**
     * Each onCreateView overwrites it with the latest view.
     */
    private ImageView mAccountIcon; //头像
    private TextView mBirthday; //生日
    private EditText mName, mArea, mIntro; //用户昵称,地区，简介
    private RadioButton male, female;
    private RadioGroup mGroup;  //性别男，女
    /**
     * Static, so it is shared by every instance of this fragment; initData sets it from the
     * current activity, and onEvent relies on it having been set before an event arrives.
     */
    private static PlayUtil mPlayUtil;
    //页面回退监听
    private OnBackListener dListener;
    /**
     * Root of the inflated layout; initView looks widgets up in it and initEvent attaches the
     * back-key listener to it.
     */
    private View view;
    /**
     * Filled only when a getuser response reports status "true"; the UI update that follows reads
     * it, so a failed or unparsable response leaves the fields as they were.
     */
    private User user;
    public static String DATEPICKER_TAG = "datepicker";
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;

    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * it; onDestroy drops anything still queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Result text of the last save, reset at the start of each setuser response and compared
     * against the success text on the handler thread.
     */
    private String msg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dListener = (OnBackListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so widgets, listeners and the profile request are all
        // rebuilt each time the view is recreated.
        view = inflater.inflate(R.layout.float_account_frag, container, false);
        initView();//初始化控件
        initData();//初始化数据
        initEvent();//初始化事件
        return view;
    }

    private void initView() {
        mTopbar = (TopBarView) view.findViewById(R.id.float_account_top_bar);
        mAccountIcon = (ImageView) view.findViewById(R.id.register_doc_icon);
        mBirthday = (TextView) view.findViewById(R.id.birthday);
        mName = (EditText) view.findViewById(R.id.name);
        mArea = (EditText) view.findViewById(R.id.area);
        mIntro = (EditText) view.findViewById(R.id.intro);
        male = (RadioButton) view.findViewById(R.id.male);
        female = (RadioButton) view.findViewById(R.id.female);
        mGroup = (RadioGroup) view.findViewById(R.id.group);

    }

    private void initData() {
        calendar = Calendar.getInstance(); //日历实例
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                false);  //日期选择对话框
        //获取个人信息
        getMyInfo();
        mPlayUtil = PlayUtil.getInstance(getActivity());
        // An empty file name is the default when no avatar has been saved yet; the bitmap is set
        // on the icon before the network profile arrives, and a non-empty head_img from getuser
        // later replaces it.
        String fileName = (String) SPUtils.get(PlayGameApplication.getContext(), "headName", "");
        Bitmap bitmapFromFile = mPlayUtil.getBitmapFromFile(fileName);
        mAccountIcon.setImageBitmap(bitmapFromFile);
        calendar = Calendar.getInstance(); //日历实例
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                false);  //日期选择对话框

        // Registration happens on the first onCreateView and is undone only in onDestroy. The clip
        // event updates the icon through mAccountIcon.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Saves the clipped bitmap under a millisecond-timestamp name such as 123.png and records SD
     * card path + "PlayImg/" + 123.png as headPath, which the save action later uploads. If the
     * write throws, headPath keeps its earlier value, but the icon still shows the new bitmap.
     */
    @Subscribe
    public void onEvent(ClipPicEvent event) {
        String fileName = System.currentTimeMillis() + ".png";
        try {
            mPlayUtil.saveBitmapToFile(event.getmImagePath(), fileName);
            SPUtils.put(PlayGameApplication.getContext(), "headPath", SDCardUtils.getSDCardPath() + "PlayImg" + File.separator + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mAccountIcon.setImageBitmap(event.getmImagePath());
    }

    private void getMyInfo() {
        // The dialog is shown before the network check, so both branches below must dismiss it.
        GameDialog.showProgressDialog(getActivity(),"正在获取数据...");
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // Posts with no parameters; the response handler runs the parsing off the UI thread's
            // concerns and hands widget updates to mHandler.
            HttpRequestClient.getInstance(getActivity()).createBaseApi().
                    post("Ucenter/getuser", null, new BaseSubscriber<ResponseBody>(getActivity()) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            GameDialog.deleteProgressDialog();
                            ToastUtil.showLong(getActivity(), "获取数据失败,请检查您的网络!");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            GameDialog.deleteProgressDialog();
                            String data = null;
                            try {
                                // If reading the body fails, parsing is skipped and user stays
                                // unset.
                                data = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(data);
                                // The data object is read before status is checked, so a response
                                // without "data" throws JSONException and nothing is parsed, even
                                // when it carries an error.
                                JSONObject dataObj = object.getJSONObject("data");
                                String status = object.getString("status");
                                // Only the literal "true" builds a fresh User; any other status
                                // shows the error object's JSON text as a toast.
                                if (status.toString().equals("true")) {
                                    user = new User();
                                    // Each field is copied only when hasValue reports it present,
                                    // so absent keys leave the matching User getter at its
                                    // default.
                                    if (GameUtils.hasValue(dataObj, "nickname")) {
                                        String nickname = dataObj.getString("nickname");
                                        user.setmNickName(nickname);
                                    }
                                    if (GameUtils.hasValue(dataObj, "mobile")) {
                                        String mobile = dataObj.getString("mobile");
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(dataObj, "sex")) {
                                        String sex = dataObj.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(dataObj, "email")) {
                                        String email = dataObj.getString("email");
                                        user.setmEmail(email);
                                    }
                                    if (GameUtils.hasValue(dataObj, "mobile")) {
                                        String mobile = dataObj.getString("mobile");
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(dataObj, "birthday")) {
                                        String birthday = dataObj.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(dataObj, "intro")) {
                                        String intro = dataObj.getString("intro");
                                        user.setmIntro(intro);
                                    }
                                    if (GameUtils.hasValue(dataObj, "address")) {
                                        String address = dataObj.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(dataObj, "username")) {
                                        String username = dataObj.getString("username");
                                        user.setmUsername(username);
                                    }

                                    if (GameUtils.hasValue(dataObj, "id")) {
                                        String id = dataObj.getString("id");
                                        user.setmId(id);
                                    }

                                    if (GameUtils.hasValue(dataObj, "head_img")) {
                                        String head_img = dataObj.getString("head_img");
                                        user.setmHeadImg(head_img);
                                    }
                                } else {
                                    JSONObject error = object.getJSONObject("error");
                                    ToastUtil.showLong(getActivity(), error.toString().trim());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Widget updates are posted rather than done here so that they run on
                            // mHandler's thread after parsing finishes.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EmptyUtils.isNotEmpty(user)) {
                                        mTopbar.setTitle(user.getmUsername());
                                        mName.setText(user.getmNickName());
                                        mBirthday.setText(user.getmBirthday());
                                        mArea.setText(user.getmAddress());
                                        mIntro.setText(user.getmIntro());
                                        String sex = user.getmSex();
                                        // Sex "1" checks male and "2" checks female; any other
                                        // value leaves the radio buttons as they were.
                                        if ("1".equals(sex)) {
                                            male.setChecked(true);
                                        } else if ("2".equals(sex)) {
                                            female.setChecked(true);
                                        }
                                        // With a non-empty head_img URL the server avatar is
                                        // loaded into the icon, with default_avater as the
                                        // fallback resource.
                                        if (EmptyUtils.isNotEmpty(user.getmHeadImg())) {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), user.getmHeadImg(),
                                                    mAccountIcon, 0, R.mipmap.default_avater);
                                        }
                                    }
                                }
                            });
                        }
                    });
        } else {
            // No request is made when offline, so the dialog shown at the top is removed here.
            ToastUtil.showLong(getActivity(), "网络已断开，请检查您的网络!");
            GameDialog.deleteProgressDialog();
        }
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        mBirthday.setOnClickListener(this);
        mTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dListener.onBackClick();
            }
        });
        mAccountIcon.setOnClickListener(this);
        //监听键盘回退事件
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {    //监听返回键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK calls onBackClick and consumes the event; every other
                // event returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dListener.onBackClick();
                    return true;
                }
                return false;
            }
        });
        mTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in order birthday, nickname, area, and the first empty one
                // stops the save with its own toast; intro may be empty.
                String birthday = mBirthday.getText().toString().trim();
                if (EmptyUtils.isEmpty(birthday)) {
                    ToastUtil.showLong(getActivity(), "请输入您的生日!");
                    return;
                }
                String name = mName.getText().toString().trim();
                if (EmptyUtils.isEmpty(name)) {
                    ToastUtil.showLong(getActivity(), "请输入您的用户名!");
                    return;
                }
                String area = mArea.getText().toString().trim();
                if (EmptyUtils.isEmpty(area)) {
                    ToastUtil.showLong(getActivity(), "请输入您的国家/地区!");
                    return;
                }
                String intro = mIntro.getText().toString().trim(); //简介
                boolean ma = male.isChecked();
                // Sex is derived from the male button alone, so "2" is sent whenever male is not
                // checked, including when neither button is checked.
                String s = ma ? "1" : "2";

                // When offline the click does nothing further and shows no message.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    GameDialog.showProgressDialog(getActivity(),"正在保存数据...");
                    Map<String, RequestBody> maps = new HashMap<>();
                    maps.put("intro", toRequestBodyOfText(intro));
                    // The birthday part is left out while the field still shows this placeholder
                    // text.
                    if (!birthday.equals("请输入出生年月日")) {
                        maps.put("birthday", toRequestBodyOfText(birthday));
                    }
                    maps.put("address", toRequestBodyOfText(area));
                    maps.put("nickname", toRequestBodyOfText(name));
                    maps.put("sex", toRequestBodyOfText(s));
                    // headPath is the path written by onEvent; when it is empty or the file is
                    // gone, no image part is added and only the text fields go up.
                    String mImagePath = (String) SPUtils.get(getActivity(), "headPath", "");
                    File file = new File(String.valueOf(mImagePath));
                    if (file.exists()) {
                        RequestBody requestBody = toRequestBodyOfImage(file);
                        // The key splices a filename attribute after the field name, so where it
                        // is written into a name="..." header the part reads as head_img with a
                        // file name; for 123.png the key is head_img"; filename="123.png.
                        maps.put("head_img\"; filename=\"" + file.getName(), requestBody);
                    }
                    HttpRequestClient.getInstance(getActivity()).createBaseApi().upload("Ucenter/setuser", maps,
                            new BaseSubscriber<ResponseBody>(getActivity()) {
                                @Override
                                public void onNext(ResponseBody responseBody) {
                                    msg = null;
                                    GameDialog.deleteProgressDialog();
                                    String data = "";
                                    try {
                                        data = responseBody.string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        JSONObject object = new JSONObject(data);
                                        String status = object.getString("status");
                                        // On status "true" the message comes from the "error"
                                        // field; any other status, unreadable body or parse
                                        // failure leaves msg null and ends in the failure toast.
                                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                            msg = object.getString("error");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success is recognised only when the server text
                                            // equals this exact string.
                                            if (EmptyUtils.isNotEmpty(msg) && msg.equals("修改成功")) {
                                                // Stores the part after the last '/', for example
                                                // 123.png from .../PlayImg/123.png, so initData can
                                                // load the saved avatar next time; with an empty
                                                // headPath this stores an empty name.
                                                SPUtils.put(PlayGameApplication.getContext(), "headName", mImagePath.substring(mImagePath.lastIndexOf("/") + 1));
                                                ToastUtil.showLong(getActivity(), msg);
                                                dListener.onBackClick();
                                            } else {
                                                ToastUtil.showLong(getActivity(), "保存失败!");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(ExceptionHandle.ResponseThrowable e) {
                                    GameDialog.deleteProgressDialog();
                                    ToastUtil.showLong(getActivity(), "保存失败,请检查您的网络!");
                                }
                            });
                }
            }
        });
    }

    /**
     * Wraps a field value as a text/plain part for the multipart map.
     */
    public static RequestBody toRequestBodyOfText(String value) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), value);
        return body;
    }

    public static RequestBody toRequestBodyOfImage(File pFile) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), pFile);
        return fileBody;
    }

    //调用相册
    private void callGallery() {
        // Opens the picker for a single image with camera, GIF and preview enabled, in its head
        // mode, started from the activity with request code 258.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .setHeadEnabled(true)
                .start(getActivity(), 258);
    }

    /**
     * Implemented by the host; called from the top bar's return button, the back key and a
     * confirmed save.
     */
    public interface OnBackListener {
        void onBackClick();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the two clicks registered in initEvent: the avatar opens the picker and the
        // birthday opens the date dialog.
        switch (view.getId()) {
            case R.id.register_doc_icon:
                callGallery();
                break;
            case R.id.birthday:
                datePickerDialog.setVibrate(false);
                // The picker is reconfigured on every click before it is shown, with years limited
                // to this range and no close on a single tap.
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The text is built without zero padding, so month index 8 and day 3 become "...-9-3",
        // which is the value later sent as birthday.
        if (EmptyUtils.isNotEmpty(year) && EmptyUtils.isNotEmpty(month) && EmptyUtils.isNotEmpty(day)) {
            // month is zero-based
            mBirthday.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued runnable so no posted UI update touches the widgets after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in initData so no ClipPicEvent reaches this instance after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
