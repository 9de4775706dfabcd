/*
 * Feedback form inside a floating panel: the user checks problem categories, writes a message and
 * gives a mobile number or email. On confirm, onClick checks the network, builds a comma-joined
 * type string from the checked boxes and validates the contact. It then posts everything with the
 * app id and user id to "Contact/addUserMessages" and shows the result as a toast through
 * mHandler. Without a network, or on request failure, the form is swapped for a no-network view
 * whose button opens the Wi-Fi settings. The top bar's return view and the back key both call the
 * host's OnBackListener.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.util.UserInfoHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the confirm and no-network buttons itself; the top bar and back key have their own
 * listeners.
 */
public class FloatFeedFragment extends Fragment implements View.OnClickListener {

    private TopBarView mFeedTopBar;
    /**
     * Host activity callback, set in onAttach by casting the context.
     */
    private OnBackListener dListener;
    private CheckBox mOpenCheck;
    private CheckBox mRechargeCheck;
    private CheckBox mBlueCheck;
    private CheckBox mSlowCheck;
    private CheckBox mQuestionCheck;
    private EditText mScanContent;
    private EditText mMobileOrMail;
    private TextView mConfirm;
    private View view;
    /**
     * Bound to the Looper of the creating thread; result toasts are posted here, and onDestroy
     * drops any still pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Read from the arguments in onCreate; null unless the fragment was built through newInstance
     * or given an "appId" argument.
     */
    private String appId;
    /**
     * Obtained in initData; its instance method checks for a mobile number.
     */
    private PlayUtil mPlayUtil;
    private View mNoDataView;
    private TextView mNoDataBtn;
    private ScrollView mScrollView;
    private String mUserId;
    /**
     * Toast text for the last submission, set on every parsed or failed response.
     */
    private String msg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement OnBackListener.
        dListener = (OnBackListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appId = getArguments().getString("appId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.float_feed_frag, container, false);
        // initView must run first, since initEvent attaches listeners to the views it finds.
        initView();
        initData();
        initEvent();
        return view;
    }

    /**
     * Stores appId under the key that onCreate reads back.
     */
    public static FloatFeedFragment newInstance(String appId) {
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        FloatFeedFragment fragment = new FloatFeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        mFeedTopBar = (TopBarView) view.findViewById(R.id.float_feed_top_bar);
        mOpenCheck = (CheckBox) view.findViewById(R.id.open_check);
        mRechargeCheck = (CheckBox) view.findViewById(R.id.recharge_check);
        mBlueCheck = (CheckBox) view.findViewById(R.id.blue_check);
        mSlowCheck = (CheckBox) view.findViewById(R.id.slow_check);
        mQuestionCheck = (CheckBox) view.findViewById(R.id.question_check);
        mScanContent = (EditText) view.findViewById(R.id.scan_content);
        mMobileOrMail = (EditText) view.findViewById(R.id.mobile_or_mail);
        mConfirm = (TextView) view.findViewById(R.id.confirm);
        mNoDataView = view.findViewById(R.id.no_data_view);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mNoDataBtn = (TextView) view.findViewById(R.id.no_data_btn);
    }

    private void initData() {
        mPlayUtil = PlayUtil.getInstance(getActivity());
        mUserId = UserInfoHelper.getUserId(getActivity());
    }

    private void initEvent() {
        mConfirm.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        mFeedTopBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dListener.onBackClick();
            }
        });
        // The root view receives key events only while it holds focus, so it is made focusable in
        // touch mode and asked for focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the ACTION_UP of the back key is consumed and passed to the host; the
                // matching ACTION_DOWN and all other keys fall through.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    dListener.onBackClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm) {
            // Offline: the form is hidden, the no-network view is shown and nothing is sent.
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
            if (networkAvailable) {
                // The progress dialog opens before validation, so every later exit path removes
                // it.
                GameDialog.showProgressDialog(getActivity(), "正在提交数据...");
                String scanContent = mScanContent.getText().toString().trim();
                String mobileOrMail = mMobileOrMail.getText().toString().trim();
                StringBuilder buffer = new StringBuilder();
                boolean openCheck = mOpenCheck.isChecked();
                boolean rechargeCheck = mRechargeCheck.isChecked();
                boolean blueCheck = mBlueCheck.isChecked();
                boolean slowCheck = mSlowCheck.isChecked();
                boolean questionCheck = mQuestionCheck.isChecked();
                if (openCheck) {
                    buffer.append("2,");
                }
                if (rechargeCheck) {
                    buffer.append("3,");
                }
                if (blueCheck) {
                    buffer.append("4,");
                }
                if (slowCheck) {
                    buffer.append("5,");
                }
                if (questionCheck) {
                    buffer.append("6,");
                }
                // Example: with the first and third boxes checked, the buffer is "2,4," and type
                // becomes "2,4"; with none checked, type is "".
                String resultString = buffer.toString();
                // drop the trailing comma, if any type was checked
                String type = resultString.length() > 0
                        ? resultString.substring(0, resultString.length() - 1) : resultString;
                Map<String, String> maps = new HashMap<>();
                // A mobile number is tried first, so input accepted by both checks is sent only as
                // "mobile".
                if (mPlayUtil.isMobile(mobileOrMail)) {
                    maps.put("mobile", mobileOrMail);
                } else if (PlayUtil.isEmail(mobileOrMail)) {
                    maps.put("email", mobileOrMail);
                } else {
                    // Invalid contact: the dialog is removed, a toast asks for a valid number or
                    // email, and no request is sent.
                    GameDialog.deleteProgressDialog();
                    ToastUtil.showLong(getActivity(), "请输入正确的手机号或邮箱");
                    return;
                }
                // The message text is sent as typed after trimming, even when empty.
                maps.put("message", scanContent);
                maps.put("type", type);
                maps.put("app_id", appId);
                maps.put("userid", mUserId);
                HttpRequestClient.getInstance(getActivity()).createBaseApi()
                        .post("Contact/addUserMessages", maps,
                                new BaseSubscriber<ResponseBody>(getActivity()) {
                                    @Override
                                    public void onError(ExceptionHandle.ResponseThrowable e) {
                                        // A request failure swaps the form for the no-network
                                        // view.
                                        GameDialog.deleteProgressDialog();
                                        mNoDataView.setVisibility(View.VISIBLE);
                                        mScrollView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        GameDialog.deleteProgressDialog();
                                        String dataResult = "";
                                        try {
                                            // On IOException, dataResult stays "" and parsing
                                            // fails into the JSONException branch, which sets the
                                            // failure text.
                                            dataResult = responseBody.string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(dataResult);
                                            String status = jsonObject.getString("status");
                                            // On status "true", the server's "error" field is
                                            // shown as the toast. If that field is missing,
                                            // getString throws and the catch below sets the
                                            // failure text instead.
                                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                String error = jsonObject.getString("error");
                                                msg = error;
                                            } else {
                                                msg = "意见反馈不成功!";
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            msg = "意见反馈不成功!";
                                        }

                                        // The toast is posted through mHandler and is skipped when
                                        // msg is empty.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (EmptyUtils.isNotEmpty(msg)) {
                                                    ToastUtil.showLong(getActivity(), msg);
                                                }
                                            }
                                        });
                                    }
                                });

            } else {
                mNoDataView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }
        } else if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings through an explicit component, or through the
            // generic Wi-Fi settings action on devices without that activity.
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(component);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending toast runnables so none run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 返回点击事件
     */
    public interface OnBackListener {
        /**
         * Implemented by the host activity and called for both the top bar return view and the
         * back key.
         */
        void onBackClick();
    }

}
