/*
 * Changes the signed-in user's password. A submit click runs checkData, which checks the old
 * password against the one cached in AppContext.mUserModel and applies emptiness, length and
 * equality rules, and only then runs updataPassword, which posts all three fields. After a
 * success, tapping the dialog's confirm button starts login through LoginUtils, clears the cached
 * user fields, sets resetPasswordSucess as the result and finishes. onActivityResult also finishes
 * the screen when that login request returns LOGIN_SUCCESS.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//用户 重置密码
public class UserResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Injected by x.view().inject in onCreate. The toolbar title and back bar are set right after
     * injection, since both need the injected toolbar.
     */
    @ViewInject(R.id.toolbar)
    private Toolbar toolBar;
    @ViewInject(R.id.user_reset_pw_used)
    private EditText pwUsed;
    @ViewInject(R.id.user_reset_pw_unused)
    private EditText pwUnused;
    @ViewInject(R.id.user_reset_pw_sure)
    private EditText pwSure;
    @ViewInject(R.id.user_reset_pw_submit)
    private Button pwSubmit;
    /**
     * Created per submission by updataPassword; the callbacks update this same instance.
     */
    private SweetAlertDialog dialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reset_password);
        x.view().inject(this);
        toolBar.setTitle(R.string.user_info_restPw);
        ToolBarUtil.setBackBar(toolBar, this);
        initView();
    }

    private void initView() {
        pwSubmit.setOnClickListener(this);
        SystemMethod.popSoftkeyboard(this, pwUsed, true);
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view registered with this listener, so only its id is
        // handled.
        switch (v.getId()) {
            case R.id.user_reset_pw_submit://提交
                if (checkData()) {
                    updataPassword();
                }
                break;
        }
    }

    /**
     * Rules are checked in order and the first failure shows its own warning and returns false.
     * The old password is checked locally against the cached one before any request is made.
     */
    private Boolean checkData() {
        //旧密码
        if (TextUtils.isEmpty(pwUsed.getText().toString().trim())) {
            UIHelper.showWarning(mContext, "请输入" + getResources().getString(R.string.user_reset_pw_used));
            return false;
        } else {
            if (!AppContext.mUserModel.getUserPassWord().equals(pwUsed.getText().toString().trim())) {
                UIHelper.showWarning(mContext, "当前密码错误");
                return false;
            }
        }
        //新密码
        if (TextUtils.isEmpty(pwUnused.getText().toString().trim())) {
            UIHelper.showWarning(mContext, "请输入" + getResources().getString(R.string.user_reset_pw_unused));
            return false;
        }
        //确认密码
        if (TextUtils.isEmpty(pwSure.getText().toString().trim())) {
            UIHelper.showWarning(mContext, "请输入" + getResources().getString(R.string.user_reset_pw_sure));
            return false;
        }

        // Trimmed lengths from 6 to 12 inclusive pass. For example, "abc12" (5 characters) is
        // rejected and "abcdef" (6) is accepted.
        if (pwUnused.getText().toString().trim().length() < 6 || pwUnused.getText().toString().trim().length() > 12) {
            UIHelper.showWarning(mContext, "密码长度6~12位");
            return false;
        }
        // The confirmation gets the same length rule, so a mismatch message appears only once both
        // lengths are valid.
        if (pwSure.getText().toString().trim().length() < 6 || pwSure.getText().toString().trim().length() > 12) {
            UIHelper.showWarning(mContext, "密码长度6~12位");
            return false;
        }

        if (!pwUnused.getText().toString().trim().equals(pwSure.getText().toString().trim())) {
            UIHelper.showWarning(mContext, getResources().getString(R.string.user_reset_pw_equal));
            return false;
        }
        // Rejects a new password that repeats the old one, comparing the trimmed texts.
        if (pwUsed.getText().toString().trim().equals(pwUnused.getText().toString().trim())
                || pwUsed.getText().toString().trim().equals(pwSure.getText().toString().trim())) {
            UIHelper.showWarning(mContext, "新密码与原始密码重复");
            return false;
        }
        return true;
    }

    /**
     * 修改密码请求
     */
    private void updataPassword() {
        //修改密码
        dialog = UIHelper.showProgressSweetDailog(mContext,
                getResources().getString(R.string.common_submit_data));
        // Unlike the profile editor, this dialog cannot be dismissed while the request is running;
        // only the callbacks change it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RequestParams params = new RequestParams(ServerURL.url_modifyPassword);
        // The "username" parameter carries the cached phone number.
        params.addBodyParameter("username", AppContext.mUserModel.getUserPhoneNum());
        params.addBodyParameter("oldPassword", pwUsed.getText().toString().trim());
        params.addBodyParameter("newPassword", pwUnused.getText().toString().trim());
        params.addBodyParameter("reNewPassword", pwSure.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On success nothing else happens until the user taps the dialog's confirm
                    // button.
                    if ("0".equals(result.getString("resultCode"))) {
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitleText("修改成功");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //请求登录 传入原类名
                                LoginUtils.requestLogin(mContext, Constant.resetPassword, intent.putExtra("from", UserResetPasswordActivity.class.getSimpleName()));
                                // Clears the cached profile fields so the old session's data is
                                // gone once login is requested.
                                AppContext.mUserModel.setUserId(null);
                                AppContext.mUserModel.setUserName(null);
                                AppContext.mUserModel.setUserPhoneNum(null);
                                AppContext.mUserModel.setUserNickName(null);
                                AppContext.mUserModel.setUserRealName(null);
                                AppContext.mUserModel.setUserIcon(null);
                                AppContext.mUserModel.setUserSex(null);
                                AppContext.mUserModel.setAddress(null);
                                AppContext.mUserModel.setUserMail(null);
                                AppContext.mUserModel.setUserStatus(null);
                                setResult(Constant.resetPasswordSucess);
                                finish();//重置密码成功 清除用户数据
                            }
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        // "msg" is optional; without it a generic failure title is shown.
                        if (result.has("msg")) {
                            dialog.setTitleText(result.get("msg").toString());
                        } else {
                            dialog.setTitleText("修改失败");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A ConnectException shows the connection-warning resource; every other error
                // shows the same generic retry text.
                if (ex instanceof ConnectException) {
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(mContext.getResources().getString(R.string.common_connect_Exception));
                } else {
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("网络错误，请重试");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a LOGIN_SUCCESS result for the resetPassword login request closes this screen; any
        // other result leaves it open.
        if (Constant.resetPassword == requestCode) {
            if (Constant.LOGIN_SUCCESS == resultCode) {
                finish();
            }
        }
    }

}
