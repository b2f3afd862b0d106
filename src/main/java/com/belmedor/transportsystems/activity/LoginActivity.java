/*
 * Login screen: on start it pre-fills the account field from the locally stored UserModel records,
 * then routes taps to one of three actions. A login tap runs the non-empty checks in
 * DataValidation, checks connectivity, and only then passes the trimmed credentials to
 * LoginUtils.doLogin. Register and forgot-password taps open RegisterActivity for a result with a
 * "from" flag of 0 or 1. onActivityResult then either finishes with Constant.LOGIN_SUCCESS after a
 * registration or refills the account field after a password reset. The password field is also
 * cleared in onResume when the screen was opened from UserResetPasswordActivity.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.Network;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private EditText username;
    private EditText password;
    private TextView loginCode;
    private Button loginSendCode;
    private TextView loginForgetPw;
    private TextView registerUser;
    private int status;
    private int login_exception = 1;
    private int login_unException = 0;
    private String FROM_CLASS = "";
    private int isgetUserInfo = 1;
    private List<UserModel> userListData = new ArrayList<>();
    private SweetAlertDialog dialog;
    @ViewInject(R.id.toolbar)
    private Toolbar toolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Fills the @ViewInject fields; toolBar is read on the next lines and would be null
        // without this call, while the other views are looked up by hand in initView.
        x.view().inject(this);

        toolBar.setTitle(R.string.login);
        ToolBarUtil.setBackBar(toolBar,this);

        initView();
    }

    private void initView() {
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        registerUser = (TextView) findViewById(R.id.login_register_user);
        btnLogin = (Button) findViewById(R.id.btn_login);
        loginForgetPw = (TextView) findViewById(R.id.login_forget_pw);
        loginCode = (TextView) findViewById(R.id.login_code);
        loginSendCode = (Button) findViewById(R.id.login_SendCode);
        btnLogin.setOnClickListener(this);
        loginForgetPw.setOnClickListener(this);
        registerUser.setOnClickListener(this);
        loginSendCode.setOnClickListener(this);

        // The list from findAll is reversed so its last record becomes index 0. That record's
        // phone number is preferred over its user name, and if both are empty nothing is filled. A
        // database error is only logged, leaving the fields blank.
        try {
            userListData = AppContext.db.findAll(UserModel.class);
            if (userListData != null && userListData.size() > 1) {
                Collections.reverse(userListData);
            }
            if (userListData != null && !userListData.isEmpty()) {
                UserModel model = userListData.get(0);
                if (!TextUtils.isEmpty(model.getUserPhoneNum())) {
                    username.setText(model.getUserPhoneNum());
                    // Focus moves to the password so a returning user only has to type that.
                    password.requestFocus();
                } else if (!TextUtils.isEmpty(model.getUserName())) {
                    username.setText(model.getUserName());
                    password.requestFocus();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /*输入非空校验*/
    private Boolean DataValidation() {
        String msg = "";
        if (TextUtils.isEmpty(username.getText().toString().trim())
                && TextUtils.isEmpty(password.getText().toString().trim())) {
            msg = "请输入手机号/用户名和密码";
            UIHelper.showWarning(mContext, msg);
            return false;
        }

        if (TextUtils.isEmpty(username.getText().toString().trim())) {
            msg = "请输入手机号/用户名";
            UIHelper.showWarning(mContext, msg);
            return false;
        }

        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            msg = "请输入密码";
            UIHelper.showWarning(mContext, msg);
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent() returns the launching intent, so the password is cleared on every resume,
        // not just the first, while that from extra names UserResetPasswordActivity.
        if (getIntent().hasExtra("from")) {
            if (UserResetPasswordActivity.class.getSimpleName().equals(getIntent().getStringExtra("from"))) {
                password.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A fresh Bundle on each click, so extras from an earlier tap never carry over.
        bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btnBack:
                /*页面关闭*/
                finish();
                break;
            case R.id.btnRight:
                /*免费注册*/
                bundle.clear();
                // Unlike the two cases below, the bundle is passed directly instead of nested
                // under fromActivity.
                bundle.putInt("from", 0);
                passNext(mContext, RegisterActivity.class, bundle);
                break;
            case R.id.btn_login:
                /*登录*/
                if (DataValidation()) {
                    if (Network.checkNetWork(mContext)) {

                        LoginUtils.doLogin(mContext, LoginActivity.class.getSimpleName(), username.getText().toString().trim(),
                                password.getText().toString().trim(), true);
                    } else {
                        UIHelper.showWarning(mContext, getResources().getString(R.string.common_network_error));
                    }
                }
                break;
            case R.id.login_forget_pw:
                /*忘记密码*/
                bundle.clear();
                // from 1 selects the reset flow, and 0 below selects registration;
                // RegisterActivity gets the flag inside the fromActivity bundle.
                bundle.putInt("from", 1);
                Intent i = new Intent(this, RegisterActivity.class);
                i.putExtra("fromActivity", bundle);
                startActivityForResult(i, Constant.forgetPassword);
                break;
            case R.id.login_register_user:
                /*免费注册*/
                bundle.clear();
                bundle.putInt("from", 0);
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("fromActivity", bundle);
                startActivityForResult(intent, Constant.requestLogin);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only, not requestCode; 0 is Activity.RESULT_CANCELED, so a
        // cancelled child leaves this screen unchanged.
        if (resultCode != 0) {
            if (Constant.registerSucess == resultCode) {
                // Passes LOGIN_SUCCESS on to this screen's own caller, treating a completed
                // registration as a login.
                setResult(Constant.LOGIN_SUCCESS);
                /*注册成功后退出页面*/
                finish();
            } else if (Constant.forgetPassword == resultCode) {
                if (data.hasExtra("phoneNumber")) {
                    username.setText(data.getStringExtra("phoneNumber"));
                }
                // The old password is cleared after a reset even when no phoneNumber extra came
                // back.
                password.setText("");
            }
        }
    }

}
