/*
 * Drives one screen for two flows picked by the int "from" in the launching intent's
 * "fromActivity" bundle: 0 registers a new account, 1 resets a forgotten password. The send-code
 * button checks the phone number locally, asks the server whether it is registered, requests an
 * SMS code only when that answer fits the flow, then runs a 60-second countdown on the button
 * through a Handler that posts messages to itself. The submit button checks the form locally, has
 * ServerURL.checkVerificationCode confirm the SMS code, and only then calls registerSubmit or
 * modifyPassword. All requests share the single progress dialog field, the captured phone number
 * and the countdown counter.
 */
package com.belmedor.transportsystems.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.BaseDialog;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.Network;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final int DELAY_TIME = 1000;
    private static final int PERIOD_TIME = 1000;
    /**
     * Message "what" used by handlerSendCode for each countdown tick; it is also the key for
     * removing pending ticks when the countdown is cancelled.
     */
    private static final int UPDATE_TEXTVIEW = 99;

    @ViewInject(R.id.toolbar)
    private Toolbar toolBar;
    @ViewInject(R.id.register_agree_service_layout)
    private RelativeLayout serviceLayout;
    private EditText registerNumber, registerCode, registerPwOne, registerPwTwo;
    private Button registerSendCode;
    private TextView registerServiceAgreement;
    private CheckBox registerAgreementIsAgree;

    private Button registerSubmit;

    /**
     * One progress dialog, reused by every request; each request either replaces it or changes its
     * type and title in its callbacks.
     */
    private SweetAlertDialog dialog;

    //timer 的几个变量
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mRandomSMSCode = -1000;
    /**
     * Seconds left on the resend countdown; handleMessage lowers it by one before showing it, so
     * the button shows 59 down to 1, and it is set back to 60 when it reaches zero.
     */
    private int mCount = 60;  //60秒
    /**
     * 0 means the registration flow and 1 the password-reset flow; initView, onClick and
     * isPhoneNumExist branch on it.
     */
    private int from;  //从哪个Activity跳过来

    /**
     * Number captured when the send-code button is pressed; code verification on submit sends this
     * value, while registerSubmit and modifyPassword read the number field again.
     */
    private String phonesString;


    /**
     * Countdown that keeps itself going: each tick shows the remaining seconds and posts the next
     * tick PERIOD_TIME (1000 ms) later. It is started by getVerificationCode's success callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSendCode = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case UPDATE_TEXTVIEW:
                    mCount--;
                    // Trace: mCount starts at 60, the first tick makes it 59; after 59 more ticks
                    // it reaches 0 and this branch puts the button back to its enabled theme
                    // style.
                    if(mCount <= 0)
                    {
                        registerSendCode.setText(getResources().getString(R.string.register_sendcode));
                        registerSendCode.setEnabled(true);
                        registerSendCode.setBackgroundResource(R.drawable.selector_common_theme_round_corner_btn);
                        // Drops any tick still queued so a stray message cannot start a second
                        // countdown right after the reset.
                        handlerSendCode.removeMessages(UPDATE_TEXTVIEW);
                        mCount = 60;
                        return;
                    }
                    registerSendCode.setText("重新发送("+mCount+")");
                    registerSendCode.setEnabled(false);
                    registerSendCode.setBackgroundResource(R.drawable.selector_disabled_round_corner_btn);
                    // Keeps the button disabled and schedules the next tick; the chain ends only
                    // through the branch above or a removeMessages call.
                    handlerSendCode.sendEmptyMessageDelayed(UPDATE_TEXTVIEW,PERIOD_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // Read before initView, because initView picks the title and the visibility of the
        // agreement row from this value.
        from = getIntent().getBundleExtra("fromActivity").getInt("from");
        // Fills the @ViewInject fields (toolBar, serviceLayout) from the layout set just above;
        // initView uses both, so this must come before it.
        x.view().inject(this);
        initView();
        ToolBarUtil.setBackBar(toolBar,this);
    }




    private void initView() {
        registerNumber = (EditText) findViewById(R.id.register_number);
        registerCode = (EditText) findViewById(R.id.register_code);
        registerSendCode = (Button) findViewById(R.id.register_SendCode);
        registerPwOne = (EditText) findViewById(R.id.register_PwOne);
        registerPwTwo = (EditText) findViewById(R.id.register_PwTwo);
        registerServiceAgreement = (TextView) findViewById(R.id.register_service_agreement);
        registerAgreementIsAgree = (CheckBox) findViewById(R.id.register_checkbox_agree);
        registerSubmit = (Button) findViewById(R.id.register_submit);
        registerSubmit.setOnClickListener(this);
        registerSendCode.setOnClickListener(this);
        registerServiceAgreement.setOnClickListener(this);

        registerSendCode.setText(getResources().getString(R.string.register_sendcode));
        registerServiceAgreement.setText(Html.fromHtml(getResources().getString(R.string.service_agreement)));
        // Values other than 0 and 1 match neither branch, so the toolbar title is left unset.
        if (from == 0){
            toolBar.setTitle(getResources().getString(R.string.register_title));
            registerNumber.setHint("手机号");
        }else if (1 == from){
            toolBar.setTitle(getResources().getString(R.string.forget_pw_title));
            // Hides the agreement row in the reset flow; submit for from == 1 never reads the
            // checkbox.
            serviceLayout.setVisibility(View.GONE);
            registerNumber.setHint("手机号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                this.finish();
                break;
            case R.id.register_SendCode:
                // Stored in a field so the later code verification on submit uses the same number
                // that received the SMS.
                phonesString = registerNumber.getText().toString().trim();
                // Network check comes first; without a connection no validation warning is shown,
                // only the network error toast.
                if(Network.checkNetWork(mContext)) {
                    if (phoneValidate(phonesString)) {
                        isPhoneNumExist(phonesString);
                    }
                }else{
                    ToastUtils.showShort(getResources().getString(R.string.common_network_error));
                }
                break;
            case R.id.register_service_agreement:
                InputStream is = null;
                String string;
                try {
                    is = getAssets().open("agreement.txt");
                    int len = is.available();
                    byte[] buffer = new byte[len];
                    is.read(buffer);
                    is.close();
                    string = new String(buffer, "UTF-8");
                    BaseDialog.getDialog(mContext, "用户协议", string).show();

                }catch (IOException e){
                    // Any failure to open or read the asset is rethrown unchecked, so it is not
                    // caught anywhere in this screen.
                    throw new RuntimeException(e);
                }
                break;
            case R.id.register_submit:
                // Local checks run before the network check, so form errors are reported even when
                // offline.
                if(checkData()) {
                    if(Network.checkNetWork(mContext)) {
                        if (from == 0) {
                            // The registration flow needs the agreement box ticked before any
                            // request is sent.
                            if (registerAgreementIsAgree.isChecked()) {
                                final MyCommonCallback<JSONObject> myCommonCallback = new MyCommonCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        try {
                                            // resultCode "0" means the code was accepted; only
                                            // then is the real registration request made.
                                            if (result.getString("resultCode").equals("0")) {
                                                registerSubmit(registerNumber.getText().toString().trim());
                                            } else {
                                                ToastUtils.showShort("验证码失效");
                                                // On a rejected code the pending countdown tick is
                                                // removed and the button is enabled at once, so the
                                                // user can ask for a new code.
                                                handlerSendCode.removeMessages(UPDATE_TEXTVIEW);
                                                registerSendCode.setText(getResources().getString(R.string.register_sendcode));
                                                registerSendCode.setEnabled(true);
                                                registerSendCode.setBackgroundResource(R.drawable.selector_common_theme_round_corner_btn);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // Sends the entered code with phonesString, the number stored when
                                // the code was requested.
                                ServerURL.checkVerificationCode(registerCode.getText().toString().trim(), phonesString, myCommonCallback);
                            } else {
                                UIHelper.showWarning(mContext, "请先同意服务协议");
                            }
                        } else if (1 == from) {
                            // Same verification as the registration branch, but success leads to
                            // modifyPassword, and the agreement box is not checked.
                            final MyCommonCallback<JSONObject> myCommonCallback = new MyCommonCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    try {
                                        if (result.getString("resultCode").equals("0")) {
                                            modifyPassword(registerNumber.getText().toString().trim());
                                        } else {
                                            ToastUtils.showShort("验证码失效");
                                            handlerSendCode.removeMessages(UPDATE_TEXTVIEW);
                                            registerSendCode.setText(getResources().getString(R.string.register_sendcode));
                                            registerSendCode.setEnabled(true);
                                            registerSendCode.setBackgroundResource(R.drawable.selector_common_theme_round_corner_btn);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            ServerURL.checkVerificationCode(registerCode.getText().toString().trim(), phonesString, myCommonCallback);
                        }
                    }else{
                        ToastUtils.showShort(getResources().getString(R.string.common_network_error));
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 验证手机号是有效
     */
    public Boolean phoneValidate(String phonenum) {
        // Empty input gets its own warning; otherwise UIHelper.isMobileNO decides the format. Each
        // failure shows a warning and returns false.
        if (TextUtils.isEmpty(phonenum)) {
            UIHelper.showWarning(mContext, "请输入手机号");
            return false;
        }
        if (!UIHelper.isMobileNO(phonenum)) {
            UIHelper.showWarning(mContext, "请填写正确手机号码");
            return false;
        }
        return true;
    }

    /**
     * 验证手机号、验证码、新密码、确认密码是否合格
     */
    public Boolean checkData() {

        // Checks run in a fixed order and stop at the first failure: phone, code present, code
        // exactly 6 characters, passwords present, first password 6 to 12 characters, second
        // password 6 to 12 characters, then both equal.
        if (phoneValidate(registerNumber.getText().toString().trim())) {
            if (TextUtils.isEmpty(registerCode.getText().toString().trim())) {
                UIHelper.showWarning(mContext, "请输入验证码");
                return false;
            } else if (!TextUtils.isEmpty(registerCode.getText().toString().trim()) && 6 == registerCode.getText().toString().trim().length()) {
                // Only both fields empty gives the "enter password" warning; if just one is empty,
                // the length check below reports it instead.
                if (TextUtils.isEmpty(registerPwOne.getText().toString().trim()) && TextUtils.isEmpty(registerPwTwo.getText().toString().trim())) {
                    UIHelper.showWarning(mContext, "请输入密码");
                    return false;
                } else if (registerPwOne.getText().toString().trim().length() < 6 || registerPwOne.getText().toString().trim().length() > 12) {
                    UIHelper.showWarning(mContext, "新密码长度不合格");
                    return false;
                } else if (registerPwTwo.getText().toString().trim().length() < 6 || registerPwTwo.getText().toString().trim().length() > 12) {
                    UIHelper.showWarning(mContext, "确认密码长度不合格");
                    return false;
                } else if (!registerPwOne.getText().toString().trim().equals(registerPwTwo.getText().toString().trim())) {
                    UIHelper.showWarning(mContext, "密码不一致");
                    return false;
                }
                return true;
            } else {
                UIHelper.showWarning(mContext, "请输入六位验证码");
                return false;
            }
        }
        return false;
    }

    /**
     * 点击获取验证码按钮，先查询手机号是否注册过，用于判断是注册还是找回密码：
     * resultCode 等于0 表示手机号未注册，等于UMS-000004 表示已注册；
     * from 等于0 是注册界面跳转过来的，未注册时才发送验证码；
     * 等于1 为找回密码界面跳转过来的，已注册时才发送验证码
     */
    public void isPhoneNumExist(final String phoneNum){
        // Not cancellable while the lookup runs; every path in onSuccess either dismisses it or
        // turns it into a warning.
        dialog = UIHelper.showProgressSweetDailog(mContext, "请稍后");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RequestParams requestParams = new RequestParams(ServerURL.url_isPhoneExist);
        requestParams.addBodyParameter("phoneNumber", phoneNum);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                Log.i("MSG", "发送短信验证码之前的验证：" + result.toString());
                try {
                    // "0".equals compares against the Java object from get, so the code must come
                    // back as a JSON string; a missing resultCode makes get throw JSONException,
                    // which is only logged and leaves the progress dialog showing.
                    if ("0".equals(result.get("resultCode")) && from == 0) {
                        dialog.dismissWithAnimation();
                        getVerificationCode(phoneNum);
                    } else if ("UMS-000004".equals(result.get("resultCode")) && 1 == from) {
                        dialog.dismissWithAnimation();
                        getVerificationCode(phoneNum);
                    } else if ("0".equals(result.get("resultCode")) && 1 == from) {
                        dialog.dismissWithAnimation();
                        ToastUtils.showShort("此电话号码未注册,请确认！");
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(result.get("msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HttpException and any other error both show the generic network error; only
                // ConnectException gets its own connect message.
                if (ex instanceof HttpException) {
                    dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
                } else if (ex instanceof ConnectException) {
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(mContext.getResources().getString(R.string.common_connect_Exception));
                } else {
                    dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 发送短信验证码，服务器端向注册的手机号发送短信
     */
    private void getVerificationCode(String phoneNum){
        // Called only after isPhoneNumExist has dismissed its dialog; the server sends the SMS to
        // this number.
        RequestParams requestParams = new RequestParams(ServerURL.url_getVerificationCode);
        requestParams.addBodyParameter("username", phoneNum);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The countdown starts on any successful HTTP response, whatever its resultCode;
                // the server's msg, if there is one, is shown as a toast.
                handlerSendCode.sendEmptyMessage(UPDATE_TEXTVIEW);
                registerSendCode.setEnabled(false);
                registerSendCode.setBackgroundResource(R.drawable.selector_disabled_round_corner_btn);
                Log.i("MSG", "发送短信验证码之后的成功：" + result.toString());
                try {
                    if (result.has("msg")) {
                        Toast.makeText(mContext, result.getString("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error paths reuse the dialog field left over from isPhoneNumExist, and errors
                // that are neither HttpException nor ConnectException are only logged.
                Log.i("MSG", "发送短信验证码之后的错误：" + ex.toString());
                if (ex instanceof HttpException) {
                    dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
                } else if (ex instanceof ConnectException) {
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(mContext.getResources().getString(R.string.common_connect_Exception));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 注册页面的确定提交按钮
     */
    public void registerSubmit(final String phoneNum) {
        // Called only after the SMS code has been confirmed; sends the number, code and both
        // password fields.
        dialog = UIHelper.showProgressSweetDailog(mContext, "正在提交……");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RequestParams params = new RequestParams(ServerURL.url_register);
        params.addBodyParameter("phoneNumber",phoneNum);
        params.addBodyParameter("verificationCode",registerCode.getText().toString().trim());
        params.addBodyParameter("password",registerPwOne.getText().toString().trim());
        params.addBodyParameter("rePassword",registerPwTwo.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // The phone number is stored on the shared user model before the result is
                    // checked, so it is set even when registration fails.
                    AppContext.mUserModel.setUserPhoneNum(phoneNum);
                    // On "0" the dialog is closed and LoginUtils.doLogin signs in with the same
                    // number and first password, tagged with this class's simple name.
                    if ("0".equals(result.get("resultCode"))) {
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitle("注册成功");
                        dialog.dismiss();
                        LoginUtils.doLogin(mContext,RegisterActivity.class.getSimpleName(), phoneNum, registerPwOne.getText().toString().trim(), false);
                    } else {
                        // A rejected registration keeps the dialog open as an error showing the
                        // server's msg.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText(result.get("msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                        // In finally, so the "regiTask" points log is sent after every successful
                        // HTTP response, including a rejected registration or a JSON parse
                        // failure.
                        ServerURL.addIntegralLog("regiTask", new Callback.CommonCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    // Only a non-blank msg is shown; optString plus trim turns a
                                    // missing or blank msg into an empty string, which is skipped.
                                    if(jsonObject.has("msg")){
                                        String msg = jsonObject.optString("msg").trim();
                                        if(!TextUtils.isEmpty(msg)){
                                            ToastUtils.showShort(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onCancelled(CancelledException e) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same error mapping as isPhoneNumExist: ConnectException becomes a warning with
                // the connect message, and all other errors show the network error.
                if (ex instanceof HttpException) {
                    dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
                } else if (ex instanceof ConnectException) {
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(mContext.getResources().getString(R.string.common_connect_Exception));
                }else {
                    dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 找回密码的重置密码提交
     */
    private void modifyPassword(final String phoneNumber){
        dialog = UIHelper.showProgressSweetDailog(mContext, "正在提交……");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Built through ServerURL.getParam rather than a bare RequestParams; the field names
        // differ from registration ("username", "verificationFlag", "newPassword",
        // "reNewPassword").
        RequestParams param = ServerURL.getParam(ServerURL.url_retrievePassword);
        param.addBodyParameter("username", phoneNumber);
        param.addBodyParameter("verificationFlag",registerCode.getText().toString().trim());
        param.addBodyParameter("newPassword",registerPwOne.getText().toString().trim());
        param.addBodyParameter("reNewPassword",registerPwTwo.getText().toString().trim());
        x.http().post(param, new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString yields "" for a missing key, so a reply without resultCode or msg goes
                // to the error branch instead of throwing.
                if ("0".equals(result.optString("resultCode"))) {

                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    dialog.setTitleText("修改成功");
                    // The screen closes only when the user confirms the success dialog, not on the
                    // response itself.
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Returns Constant.forgetPassword as the result code with the reset
                            // number in "phoneNumber", so the calling screen receives the number.
                            setResult(Constant.forgetPassword,intent.putExtra("phoneNumber",phoneNumber));
                            RegisterActivity.this.finish();
                        }
                    });
                } else {
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(result.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The base callback runs first, then the shared dialog is turned into a network
                // error for every kind of failure.
                super.onError(ex, isOnCallback);
                dialog = UIHelper.showErrorSweetDailog(dialog, getResources().getString(R.string.common_network_error));
            }
        });
    }
}
