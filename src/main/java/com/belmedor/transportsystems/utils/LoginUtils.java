/*
 * Drives sign-in for the app. requestLogin opens LoginActivity for a result, and doLogin posts the
 * username and password to the login endpoint, then reports the outcome to the calling activity
 * through setResult. On a successful reply, saveDataInfoToEntity rebuilds the shared
 * AppContext.mUserModel before doLogin copies part of it into the local database, so that order
 * must hold. The static progress dialog is shared by doLogin and its callbacks. It exists only
 * when the caller is not the silent StartActivity path, which is why every use of the dialog is
 * guarded by the same class-name check.
 */
package com.belmedor.transportsystems.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.service.AlarmGetonService;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginUtils {
    /**
     * Progress dialog from the latest doLogin call, which the callbacks turn into an error message
     * or dismiss. It is not created when className is StartActivity, so it may then be null or
     * left over from an earlier call.
     */
    private static SweetAlertDialog dialog;
    /**
     * Intent reused across requestLogin calls. It keeps whatever extras were put on it between
     * calls, except "from", which is cleared and set again each time.
     */
    private static Intent intent;

    /**
     * 跳转到登陆页面
     */
    public static void requestLogin(Context context, int requestCode, Intent data) {
        // Reuse path: the previous "from" extra is dropped first, so a caller without one does not
        // inherit the last caller's value.
        if (intent != null) {
            intent.removeExtra("from");
            intent.setClass(context, LoginActivity.class);
            if (data != null && data.hasExtra("from")) {
                intent.putExtra("from", data.getStringExtra("from"));
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
            return;
        } else {
            // First call: create the shared intent, then fall through to the same extra copy and
            // launch used by the reuse path.
            intent = new Intent();
        }

        if (data != null && data.hasExtra("from")) {
            intent.putExtra("from", data.getStringExtra("from"));
        }

        intent.setClass(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * 执行登陆
     */
    public static void doLogin(final BaseActivity context, final String className, String userName, final String passWord, Boolean flag) {
        // 启动页静默登录，不显示进度框
        if (!"StartActivity".equals(className)) {
            // Shown for every caller except StartActivity. It is kept in the static field so the
            // asynchronous callbacks can reach it later.
            dialog = UIHelper.showProgressSweetDailog(context, "登录中");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getProgressHelper().setBarColor(
                    context.getAppColor(R.color.action_bar_bg));
        }
        // The credentials are sent as form body fields of a POST, and xUtils parses the reply into
        // a JSONObject.
        RequestParams params = new RequestParams(ServerURL.url_login);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", passWord);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // The alarm services start as soon as any reply arrives, before the result code is
                // checked, so they also start when login is refused.
                context.startService(new Intent(context, AlarmGetoffService.class));
                AlarmGetonService.getAlarmManager(context).openAlarms();

                Log.i("MSG", "登录成功返回的数据：" + result.optString("resultCode"));
                try {
                    // Only a resultCode equal to the String "0" counts as success; any other value
                    // goes to the failure branch.
                    if ("0".equals(result.get("resultCode"))) {
                        // This must run first because it refills AppContext.mUserModel, which the
                        // database copy below reads.
                        saveDataInfoToEntity(result, context, passWord);
                        if (!"StartActivity".equals(className)) {
                            // RegisterActivity gets Constant.registerSucess with no extras. Every
                            // other caller gets LOGIN_SUCCESS with its class name in FROM_CLASS,
                            // so onActivityResult can tell where the login started.
                            if ("RegisterActivity".equals(className)) {
                                dialog.dismissWithAnimation();
                                context.setResult(Constant.registerSucess);
                                context.finish();
                            } else {
                                dialog.dismissWithAnimation();
                                Intent intent = new Intent();
                                intent.putExtra("FROM_CLASS", className);
                                context.setResult(Constant.LOGIN_SUCCESS, intent);
                                context.finish();
                            }
                        }

                        // The stored copy holds only name, phone, token and password. The name is
                        // copied only when it is non-empty; otherwise it stays unset on the new
                        // model.
                        UserModel userModel = new UserModel();
                        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserName())) {
                            userModel.setUserName(AppContext.mUserModel.getUserName());
                        }
                        userModel.setUserPhoneNum(AppContext.mUserModel.getUserPhoneNum());
                        userModel.setUserToken(AppContext.mUserModel.getUserToken());
                        userModel.setUserPassWord(passWord);
                        try {
                            // Deleting every UserModel row before saving keeps at most one stored
                            // account. Both calls share one try, so if delete throws, save is
                            // skipped.
                            AppContext.db.delete(UserModel.class);
                            AppContext.db.save(userModel);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The two special codes get fixed messages, and any other code shows the
                        // server's msg. A reply without msg makes get throw JSONException, which
                        // is caught below.
                        if (Constant.loginErrorEnterException.equals(result.get("resultCode").toString())) {
                            if (!"StartActivity".equals(className)) {
                                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitleText("错误次数达到5次,将锁定10分钟");
                            }
                        } else if (Constant.loginErrorCode.equals(result.get("resultCode").toString())) {
                            if (!"StartActivity".equals(className)) {
                                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitleText("锁定中，请稍后重试");
                            }
                        } else {
                            if (!"StartActivity".equals(className)) {
                                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitleText(result.get("msg").toString());
                            }
                        }
                        // The activity is not finished on failure, so the dialog stays up with the
                        // error. The LOGIN_FAILURE result, with resultCode and msg, reaches the
                        // caller only when this activity finishes later.
                        if (!("StartActivity".equals(className))) {
                            Intent intent = new Intent();
                            intent.putExtra("resultCode", result.get("resultCode").toString());
                            intent.putExtra("msg", result.get("msg").toString());
                            context.setResult(Constant.LOGIN_FAILURE, intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after both outcomes and after a JSONException. The
                    // reply's msg is shown as a toast only when it is present and not blank after
                    // trimming.
                    ServerURL.addIntegralLog("loginTask", new Callback.CommonCallback<JSONObject>() {

                        @Override
                        public void onCancelled(CancelledException cancelledException) {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                if (result.has("msg")) {
                                    String msg = result.getString("msg").trim();
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showShort(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
                // Repeats the alarm start from the top of onSuccess, this time with the
                // application context, after the finally block whatever the result code.
                context.startService(new Intent(context, AlarmGetoffService.class));
                AlarmGetonService.getAlarmManager(context.getApplicationContext()).openAlarms();
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // HttpException is tested first. ConnectException gets a warning-style dialog with
                // a string resource, and every other throwable gets the same text as an HTTP
                // error. Nothing is shown for StartActivity, and no activity result is set on any
                // error.
                if (throwable instanceof HttpException) {// 网络错误
                    if (!"StartActivity".equals(className)) {
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("网络错误，请重试");
                    }
                } else if (throwable instanceof ConnectException) {
                    if (!"StartActivity".equals(className)) {
                        dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(context.getResources().getString(R.string.common_connect_Exception));
                    }
                } else {
                    if (!"StartActivity".equals(className)) {
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("网络错误，请重试");
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onFinished() {

            }


        });
    }

    /**
     * Fills AppContext.mUserModel from the login reply. Most fields are set to null first, so a
     * key missing from data leaves that field null rather than holding the previous user's value.
     * Token, regionCode and regionName are not cleared, so they keep their old values when absent.
     */
    private static void saveDataInfoToEntity(JSONObject result, Context context, String passWord) {
        AppContext.mUserModel.setUserId(null);
        AppContext.mUserModel.setUserName(null);
        AppContext.mUserModel.setUserPhoneNum(null);
        AppContext.mUserModel.setUserPassWord(null);
        AppContext.mUserModel.setUserNickName(null);
        AppContext.mUserModel.setUserRealName(null);
        AppContext.mUserModel.setUserIcon(null);
        AppContext.mUserModel.setUserSex(null);
        AppContext.mUserModel.setAddress(null);
        AppContext.mUserModel.setUserMail(null);
        AppContext.mUserModel.setUserStatus(null);
        try {
            if (result.has("token")) {
                AppContext.mUserModel.setUserToken(result.getString("token"));
            }

            // getJSONObject throws when data is missing. That jumps to the catch with the fields
            // cleared above and leaves the manualOut preference in place.
            if (result.getJSONObject("data").has("userId")) {
                AppContext.mUserModel.setUserId(result.getJSONObject("data").getString("userId"));
            }
            if (result.getJSONObject("data").has("username")) {
                AppContext.mUserModel.setUserName(result.getJSONObject("data").getString("username"));
            }
            if (result.getJSONObject("data").has("phoneNum")) {
                AppContext.mUserModel.setUserPhoneNum(result.getJSONObject("data").getString("phoneNum"));
                // The phone number is also registered as this device's push alias.
                JPushInterface.setAlias(context, result.getJSONObject("data").getString("phoneNum"), null);
            }
            // The password comes from the argument, not the reply, and is set before any later key
            // lookup can throw.
            AppContext.mUserModel.setUserPassWord(passWord);
            if (result.getJSONObject("data").has("nickname")) {
                AppContext.mUserModel.setUserNickName(result.getJSONObject("data").getString("nickname"));
            }
            if (result.getJSONObject("data").has("name")) {
                AppContext.mUserModel.setUserRealName(result.getJSONObject("data").getString("name"));
            }
            if (result.getJSONObject("data").has("photoPath")) {
                AppContext.mUserModel.setUserIcon(result.getJSONObject("data").getString("photoPath"));
            }
            if (result.getJSONObject("data").has("sex")) {
                // Sex code "1" maps to 男 and "2" maps to 女. Any other value leaves the field null
                // from the reset above.
                if ("1".equals(result.getJSONObject("data").getString("sex"))) {
                    AppContext.mUserModel.setUserSex("男");
                } else if ("2".equals(result.getJSONObject("data").getString("sex"))) {
                    AppContext.mUserModel.setUserSex("女");
                }
            }
            if (result.getJSONObject("data").has("address")) {
                AppContext.mUserModel.setAddress(result.getJSONObject("data").getString("address"));
            }
            if (result.getJSONObject("data").has("email")) {
                AppContext.mUserModel.setUserMail(result.getJSONObject("data").getString("email"));
            }
            if (result.getJSONObject("data").has("status")) {
                AppContext.mUserModel.setUserStatus(result.getJSONObject("data").getString("status"));
            }
            if (result.getJSONObject("data").has("regionCode")) {
                AppContext.mUserModel.setRegionCode(result.getJSONObject("data").getString("regionCode"));
            }
            if (result.getJSONObject("data").has("regionName")) {
                AppContext.mUserModel.setRegionName(result.getJSONObject("data").getString("regionName"));
            }

            SharedPreferences preferences = context.getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE);
            // Reached only when every lookup above succeeds. It removes the manualOut flag, and
            // commit writes the change synchronously.
            if (preferences.contains("manualOut")) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.remove("manualOut");
                edit.commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
