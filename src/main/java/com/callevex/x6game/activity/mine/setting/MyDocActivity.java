/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday, area, intro and avatar.
 * initData loads a locally cached avatar, then fetches the profile from "Ucenter/getuser" and
 * fills the views on the main thread. The top bar's right button gathers the views into multipart
 * text parts and uploads them to "Ucenter/setuser", adding the image file stored under "headPath"
 * when it exists. A picked and clipped image arrives as a ClipPicEvent through EventBus, which is
 * registered in initData and unregistered in onDestroy. On a "修改成功" reply, an ordered broadcast
 * carries the new nickname, sex and intro, and the screen closes.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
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
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.util.UserInfoHelper;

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

/**
 * 我的资料
 *
 */

public class MyDocActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private TopBarView mTopbar;
    /**
     * Created with the activity on the main thread, so network callbacks post their view updates
     * through it; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler();
    private ImageView mDocIcon;
    private TextView mBirthday;
    private EditText mName,mArea,mIntro;
    private String mUserId;
    /**
     * Filled only by a successful getMyInfo response; it stays null until then, and the view
     * update skips a null user.
     */
    private User user;
    /**
     * Holds the server message from the last save; the posted Runnable reads it after onNext
     * returns.
     */
    private String msg;
    private RadioButton male, female;
    private RadioGroup mGroup;
    public static String DATEPICKER_TAG = "datepicker";
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Set in initData and used to read the cached avatar and to save clipped images; onEvent
     * depends on initData having run first.
     */
    private PlayUtil mPlayUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_doc;
    }

    @Override
    protected void initView() {
        mTopbar = (TopBarView) findViewById(R.id.register_doc_top_bar);
        mDocIcon = (ImageView) findViewById(R.id.register_doc_icon);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mName = (EditText) findViewById(R.id.name);
        mArea = (EditText) findViewById(R.id.area);
        mIntro = (EditText) findViewById(R.id.intro);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        mGroup = (RadioGroup) findViewById(R.id.group);
    }

    @Override
    protected void initData() {
        getMyInfo(MyDocActivity.this);
        mPlayUtil = PlayUtil.getInstance(this);
        // Reads the cached avatar file name and shows it right away; a server head_img loaded
        // later by Glide replaces it.
        String fileName = (String) SPUtils.get(PlayGameApplication.getContext(), "headName", "");
        Bitmap bitmapFromFile = mPlayUtil.getBitmapFromFile(fileName);
        mDocIcon.setImageBitmap(bitmapFromFile);
        calendar = Calendar.getInstance();
        // Starts the picker at today's year, month and day; onDateSet receives the chosen date.
        datePickerDialog = DatePickerDialog.newInstance(MyDocActivity.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                false);
        // Registration is needed for onEvent to receive ClipPicEvent; onDestroy unregisters so the
        // bus drops this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initEvent() {
        mTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postModifyInfo(MyDocActivity.this);
            }
        });

        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setVibrate(false);
                // Birthdays can only be picked between 1985 and 2028 inclusive.
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        mDocIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a single image, with camera, GIF, preview and head mode enabled, under
                // request code 257.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .setHeadEnabled(true)
                        .start(MyDocActivity.this, 257);
            }
        });

    }

    /**
     * Shows a progress dialog first, and every branch closes it: the network error, the response,
     * no connection, and no stored userid (which also opens the login screen).
     */
    private void getMyInfo(final Context context) {
        GameDialog.showProgressDialog(context, "正在获取数据...");
        mUserId = (String) SPUtils.get(context, "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                Map<String, String> maps = new HashMap<>();
                maps.put("userid", mUserId);
                HttpRequestClient.getInstance(context).createBaseApi().post("Ucenter/getuser", maps, new BaseSubscriber<ResponseBody>(context) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        GameDialog.deleteProgressDialog();
                        ToastUtil.showLong(context, "获取数据失败,请检查您的网络!");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        GameDialog.deleteProgressDialog();
                        String data = "";
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject object = new JSONObject(data);
                            // "data" is read before "status", so a reply without a data object
                            // falls into the JSONException catch and user keeps its earlier value.
                            JSONObject dataObj = object.getJSONObject("data");
                            String status = object.getString("status");
                            // Only the literal string "true" counts as success; any other value
                            // shows the "error" object's JSON text as a toast.
                            if (status.toString().equals("true")) {
                                // 个人信息实体类
                                user = new User();
                                // 昵称
                                if (GameUtils.hasValue(dataObj, "nickname")) {
                                    String nickname = dataObj.getString("nickname");
                                    user.setmNickName(nickname);
                                }
                                // 性别
                                if (GameUtils.hasValue(dataObj, "sex")) {
                                    String sex = dataObj.getString("sex");
                                    user.setmSex(sex);
                                }
                                // 邮箱
                                if (GameUtils.hasValue(dataObj, "email")) {
                                    String email = dataObj.getString("email");
                                    user.setmEmail(email);

                                }
                                // 电话号码
                                if (GameUtils.hasValue(dataObj, "mobile")) {
                                    String mobile = dataObj.getString("mobile");
                                    user.setmMobile(mobile);

                                }
                                // 生日
                                if (GameUtils.hasValue(dataObj, "birthday")) {
                                    String birthday = dataObj.getString("birthday");
                                    user.setmBirthday(birthday);

                                }
                                // 个人简介
                                if (GameUtils.hasValue(dataObj, "intro")) {
                                    String intro = dataObj.getString("intro");
                                    user.setmIntro(intro);

                                }
                                // 地址
                                if (GameUtils.hasValue(dataObj, "address")) {
                                    String address = dataObj.getString("address");
                                    user.setmAddress(address);

                                }
                                // 用户名
                                if (GameUtils.hasValue(dataObj, "username")) {
                                    String username = dataObj.getString("username");
                                    user.setmUsername(username);

                                }
                                // id
                                if (GameUtils.hasValue(dataObj, "id")) {
                                    String id = dataObj.getString("id");
                                    user.setmId(id);

                                }

                                // 头像
                                if (GameUtils.hasValue(dataObj, "head_img")) {
                                    String head_img = dataObj.getString("head_img");
                                    user.setmHeadImg(head_img);

                                }
                            } else {
                                JSONObject error = object.getJSONObject("error");
                                ToastUtil.showLong(context, error.toString().trim());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The views change only inside this posted Runnable, which runs after
                        // parsing has finished assigning user.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (EmptyUtils.isNotEmpty(user)) {
                                    mName.setText(user.getmNickName());
                                    mBirthday.setText(user.getmBirthday());
                                    mArea.setText(user.getmAddress());
                                    mIntro.setText(user.getmIntro());

                                    String sex = user.getmSex();
                                    // Sex arrives as "1" for male and "2" for female; any other
                                    // value leaves both radio buttons as they were.
                                    if ("1".equals(sex)) {
                                        male.setChecked(true);
                                    } else if ("2".equals(sex)) {
                                        female.setChecked(true);
                                    }

                                    if (EmptyUtils.isNotEmpty(user.getmHeadImg())) {
                                        // Shows R.mipmap.default_avater while loading, and only
                                        // when the server returned a non-empty head_img.
                                        GlideUtils.loadImageViewLoding(getApplicationContext(), user.getmHeadImg(), mDocIcon, 0, R.mipmap.default_avater);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                ToastUtil.showLong(context, "网络已断开，请检查您的网络!");
                GameDialog.deleteProgressDialog();
            }
        } else {
            GameDialog.deleteProgressDialog();
            ToastUtil.showLong(context, "请您先登录!");
            Intent intent = new Intent(context, LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reads the current field values, not the loaded User, so whatever is on screen is what gets
     * saved; text fields are trimmed first.
     */
    private void postModifyInfo(final Context context) {
        final String birthday = mBirthday.getText().toString().trim();
        final String name = mName.getText().toString().trim();
        final String area = mArea.getText().toString().trim();
        final String intro = mIntro.getText().toString().trim();

        // Sex is "1" only when male is checked; otherwise it is "2", even when neither button is
        // checked.
        boolean isMale = male.isChecked();
        String mSex;
        if (isMale) {
            mSex = "1";
        } else {
            mSex = "2";
        }
        // Final copy so the Runnable posted after upload can put the sex value into the broadcast.
        final String sexValue = mSex;

        mUserId = (String) SPUtils.get(context, "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // The dialog is shown only once both checks pass; onNext and onError each close
                // it.
                GameDialog.showProgressDialog(context, "正在保存数据...");
                Map<String, RequestBody> maps = new HashMap<>();
                maps.put("intro", toRequestBodyOfText(intro));
                // The hint text "请输入出生年月日" means no date was picked, so the birthday part is left
                // out and the server gets no birthday field.
                if (!birthday.equals("请输入出生年月日")) {
                    maps.put("birthday", toRequestBodyOfText(birthday));
                }
                maps.put("address", toRequestBodyOfText(area));
                maps.put("nickname", toRequestBodyOfText(name));
                maps.put("sex", toRequestBodyOfText(mSex));
                maps.put("userid", toRequestBodyOfText(mUserId));

                // headPath is written by onEvent after a clipped image is saved; with no image
                // picked, the default "" names no existing file and no image part is added.
                final String mImagePath = (String) SPUtils.get(context, "headPath", "");
                File file = new File(String.valueOf(mImagePath));
                if (file.exists()) {
                    RequestBody requestBody = toRequestBodyOfImage(file);
                    // The file name is appended to the field name inside the key, so a form-data
                    // header built from this key also names the file, e.g. head_img";
                    // filename="123.png.
                    maps.put("head_img\"; filename=\"" + file.getName(), requestBody);
                }

                HttpRequestClient.getInstance(context).createBaseApi().upload("Ucenter/setuser", maps, new BaseSubscriber<ResponseBody>(context) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Reset first so a message left from an earlier save cannot count as this
                        // save's success.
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
                            // 成功
                            String status = object.getString("status");
                            // On success the server's message comes from the "error" key; msg
                            // stays null when status is not "true".
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                // 后台提示信息
                                msg = object.getString("error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success means the message is exactly "修改成功"; any other text, or
                                // null, shows "保存失败!".
                                if (EmptyUtils.isNotEmpty(msg) && msg.equals("修改成功")) {
                                    // Stores only the file name after the last "/", e.g.
                                    // "/sdcard/PlayImg/123.png" becomes "123.png"; an empty path
                                    // gives "".
                                    UserInfoHelper.saveHeadName(mActivity, mImagePath.substring(mImagePath.lastIndexOf("/") + 1));
                                    // The action string equals this class's full name; receivers
                                    // matching it get the new nickname, sex and intro before the
                                    // screen closes.
                                    Intent intent = new Intent("com.callevex.x6game.activity.mine.setting.MyDocActivity");
                                    intent.putExtra("nick_name", name);
                                    intent.putExtra("sex", sexValue);
                                    intent.putExtra("intro", intro);
                                    sendOrderedBroadcast(intent, null);
                                    ToastUtil.showLong(context, msg);
                                    finish();
                                } else {
                                    ToastUtil.showLong(context, "保存失败!");
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        GameDialog.deleteProgressDialog();
                        ToastUtil.showLong(context, "保存失败,请检查您的网络!");
                    }
                });
            }
        } else {
            ToastUtil.showLong(context, "请先登入您的账号!");
        }

    }

    /**
     * Wraps a plain string as a text/plain part for the multipart upload.
     */
    public static RequestBody toRequestBodyOfText(String value) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), value);
        return body;
    }

    public static RequestBody toRequestBodyOfImage(File pFile) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), pFile);
        return fileBody;
    }

    // 时间监听
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Writes year-month-day without zero padding, e.g. year 1990, month 4, day 7 gives
        // "1990-5-7"; postModifyInfo sends this text as the birthday.
        if (EmptyUtils.isNotEmpty(year) && EmptyUtils.isNotEmpty(month) && EmptyUtils.isNotEmpty(day)) {
            // month is zero-based
            mBirthday.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

    @Subscribe
    public void onEvent(ClipPicEvent event) {
        // A timestamp name such as "1700000000000.png" keeps each clipped image in its own file.
        String fileName = System.currentTimeMillis() + ".png";
        try {
            mPlayUtil.saveBitmapToFile(event.getmImagePath(), fileName);
            // The path is stored only if saving did not throw; it is built as the SD card path
            // plus "PlayImg" plus the file name, and postModifyInfo later reads it.
            SPUtils.put(PlayGameApplication.getContext(), "headPath", SDCardUtils.getSDCardPath() + "PlayImg" + File.separator + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The icon shows the clipped bitmap even when saving it failed.
        mDocIcon.setImageBitmap(event.getmImagePath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posted Runnables so a late network reply cannot touch views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
