/*
 * Edits one field of the signed-in user's profile, chosen by the "requestCode" intent extra (0 to
 * 5). initView sets the toolbar title, hint, length limit and prefilled text, or shows radio
 * buttons for sex. The save button reads the same extra again, validates the input and closes
 * without a request when the value equals the one cached in AppContext.mUserModel; otherwise
 * updataUserInfo posts the key and value. On resultCode "0", saveUserInfo writes the value back
 * into AppContext.mUserModel, and the activity returns the mode number as its result code and
 * finishes.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.Network;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//用户信息编辑
public class UserInfoEditActivity extends BaseActivity {
    /**
     * Injected by x.view().inject in onCreate, so these views are null until that call has run.
     */
    @ViewInject(R.id.toolbar)
    private Toolbar toolBar;
    @ViewInject(R.id.edit_user_info_tip)
    private TextView infoTip;
    @ViewInject(R.id.edit_user_info_edit)
    private EditText infoEdit;
    @ViewInject(R.id.user_info_edit_save)
    private Button editSave;
    @ViewInject(R.id.edit_user_info_rb)
    private RadioGroup rb;
    @ViewInject(R.id.edit_user_info_rb_male)
    private RadioButton male;
    @ViewInject(R.id.edit_user_info_rb_female)
    private RadioButton female;
    /**
     * Holds the sex radio buttons; only mode 3 makes it visible and hides ll_input.
     */
    @ViewInject(R.id.ll_check)
    private LinearLayout ll_check;
    @ViewInject(R.id.ll_input)
    private LinearLayout ll_input;
    /**
     * Created by updataUserInfo and then changed in place by the request callbacks to show success
     * or error.
     */
    private SweetAlertDialog dialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        // Injection must come after setContentView, so the views exist, and before initView, which
        // dereferences them.
        x.view().inject(this);
        initView();
    }

    /**
     * 设置当前EditText 可输入的最大长度
     */
    private void setEtCoustomLength(int length) {
        // A length of zero or less leaves the EditText's filters unchanged; otherwise setFilters
        // replaces every filter it had, including any set in the layout.
        if (length > 0) {
            infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    private void initView() {
        // A missing extra defaults to 0 (username mode). A value outside 0 to 5 matches no case,
        // so the title, hint and limit stay as the layout defines them.
        switch (getIntent().getIntExtra("requestCode", 0)) {
            case 0://修改用户名
                toolBar.setTitle("用户名");
                infoEdit.setHint("输入最大长度为11位");
                setEtCoustomLength(11);
                if (getIntent().hasExtra("username")) {
                    infoEdit.setText(getIntent().getStringExtra("username"));
                    // Moves the cursor to the end of the prefilled text, for example position 5
                    // for a five-character name.
                    infoEdit.setSelection(infoEdit.getText().length());
                }
                infoTip.setVisibility(View.VISIBLE);
                infoTip.setText("昵称只能设置一次且不可修改，设置成功下次即可使用用户名登录");
                break;
            case 1://修改真实姓名
                toolBar.setTitle("真实姓名");
                infoEdit.setHint("输入最大长度为11位");
                setEtCoustomLength(11);
                if (getIntent().hasExtra("realName")) {
                    infoEdit.setText(getIntent().getStringExtra("realName"));
                    infoEdit.setSelection(infoEdit.getText().length());
                }
                break;
            case 2://修改昵称
                toolBar.setTitle("昵称");
                infoEdit.setHint("输入最大长度为11位");
                setEtCoustomLength(11);
                if (getIntent().hasExtra("nickName")) {
                    infoEdit.setText(getIntent().getStringExtra("nickName"));
                    infoEdit.setSelection(infoEdit.getText().length());
                }
                break;
            case 3://修改性别
                SystemMethod.popSoftkeyboard(this, infoEdit, false);
                toolBar.setTitle("性别");
                infoEdit.setHint("输入最大长度为11位");
                setEtCoustomLength(11);
                if (getIntent().hasExtra("sex")) {
                    // Any value other than "女" checks the male button. With no "sex" extra,
                    // neither button is checked.
                    if ("女".equals(getIntent().getStringExtra("sex"))) {
                        female.setChecked(true);
                    } else {
                        male.setChecked(true);
                    }
                }
                // Sex mode swaps the text input panel for the radio-button panel.
                ll_check.setVisibility(View.VISIBLE);
                ll_input.setVisibility(View.GONE);
                break;
            case 4://修改手机号
                toolBar.setTitle("手机号码");
                infoEdit.setHint("输入最大长度为11位");
                setEtCoustomLength(11);
                if (getIntent().hasExtra("phoneNum")) {
                    infoEdit.setText(getIntent().getStringExtra("phoneNum"));
                    infoEdit.setSelection(infoEdit.getText().length());
                }
                break;
            case 5://修改邮箱
                toolBar.setTitle("邮箱");
                infoEdit.setHint("输入最大长度为20位");
                setEtCoustomLength(20);
                if (getIntent().hasExtra("mail")) {
                    infoEdit.setText(getIntent().getStringExtra("mail"));
                    infoEdit.setSelection(infoEdit.getText().length());
                }
                break;
        }
        ToolBarUtil.setBackBar(toolBar, this);
        editSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the network check fails, a warning is shown and nothing is validated or
                // sent.
                if (!Network.checkNetWork(mContext)) {
                    UIHelper.showWarning(mContext, getResources().getString(R.string.common_network_error));
                    return;
                }
                // The mode is read from the intent on every click, with the same default of 0 that
                // initView uses, so both always agree on the mode.
                if (getIntent().getIntExtra("requestCode", 0) == 0) {
                    //用户名
                    //判断用户名修改是否为空或者与原来用户名相同
                    if (!TextUtils.isEmpty(infoEdit.getText().toString().trim())) {
                        // Trimmed input equal to the cached username closes the screen without a
                        // request. Only the username goes to url_setUserName; the other fields go
                        // to url_updateUserInfo.
                        if (infoEdit.getText().toString().trim().equals(AppContext.mUserModel.getUserName())) {
                            UserInfoEditActivity.this.finish();
                        } else {
                            updataUserInfo("username", infoEdit.getText().toString().trim(), ServerURL.url_setUserName);
                        }
                    } else {
                        UIHelper.showWarning(mContext, "用户名不能为空");
                    }
                } else if (1 == getIntent().getIntExtra("requestCode", 0)) {
                    //真实姓名
                    if (!TextUtils.isEmpty(infoEdit.getText().toString().trim())) {
                        if (infoEdit.getText().toString().trim().equals(AppContext.mUserModel.getUserRealName())) {
                            UserInfoEditActivity.this.finish();
                        } else {
                            updataUserInfo("name", infoEdit.getText().toString().trim(), ServerURL.url_updateUserInfo);
                        }
                    } else {
                        UIHelper.showWarning(mContext, "真实姓名不能为空");
                    }
                } else if (2 == getIntent().getIntExtra("requestCode", 0)) {
                    if (!TextUtils.isEmpty(infoEdit.getText().toString().trim())) {
                        if (infoEdit.getText().toString().trim().equals(AppContext.mUserModel.getUserNickName())) {
                            UserInfoEditActivity.this.finish();
                        } else {
                            updataUserInfo("nickname", infoEdit.getText().toString().trim(), ServerURL.url_updateUserInfo);
                        }
                    } else {
                        UIHelper.showWarning(mContext, "昵称不能为空");
                    }
                } else if (3 == getIntent().getIntExtra("requestCode", 0)) {
                    // The choice is sent as "2" for female and "1" for male. If neither button is
                    // checked, the male branch runs. Example: female checked and cached sex "男"
                    // posts sex=2.
                    if (female.isChecked()) {
                        if ("女".equals(AppContext.mUserModel.getUserSex())) {
                            UserInfoEditActivity.this.finish();
                        } else {
                            updataUserInfo("sex", "2", ServerURL.url_updateUserInfo);
                        }
                    } else {
                        if ("男".equals(AppContext.mUserModel.getUserSex())) {
                            UserInfoEditActivity.this.finish();
                        } else {
                            updataUserInfo("sex", "1", ServerURL.url_updateUserInfo);

                        }
                    }
                } else if (5 == getIntent().getIntExtra("requestCode", 0)) {
                    // The email must pass UIHelper.isEmail before it is compared with the cached
                    // address, so an invalid entry returns here with a warning.
                    if (!UIHelper.isEmail(infoEdit.getText().toString().trim())) {
                        UIHelper.showWarning(mContext, "邮箱错误");
                        return;
                    }
                    if (infoEdit.getText().toString().trim().equals(AppContext.mUserModel.getUserMail())) {
                        UserInfoEditActivity.this.finish();
                    } else {
                        updataUserInfo("email", infoEdit.getText().toString().trim(), ServerURL.url_updateUserInfo);
                    }
                }


            }

        });


    }

    /**
     * 修改用户数据请求
     */
    private void updataUserInfo(final String key, final String value, String requestURL) {
        // The progress dialog can be dismissed by back or an outside touch while the request is
        // running.
        dialog = UIHelper.showProgressSweetDailog(mContext, "正在保存……");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        RequestParams param = ServerURL.getParam(requestURL);
        // The username request identifies the user by phone number; every other update sends the
        // userId.
        if (ServerURL.url_setUserName.equals(requestURL)) {
            param.addBodyParameter("phoneNumber", AppContext.mUserModel.getUserPhoneNum());
        } else {
            param.addBodyParameter("userId", AppContext.mUserModel.getUserId());
        }
        param.addBodyParameter(key, value);
        x.http().post(param, new MyCommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only resultCode "0" counts as success. saveUserInfo runs before setResult
                    // and finish, so the caller sees the updated model when the result arrives.
                    // The result code is the mode, for example 2 after a nickname change.
                    if ("0".equals(result.getString("resultCode"))) {
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitleText("保存成功");
                        dialog.dismissWithAnimation();
                        saveUserInfo(key, value);
                        setResult(getIntent().getIntExtra("requestCode", 0));
                        UserInfoEditActivity.this.finish();
                    } else {
                        // On failure the dialog stays open and shows the server's "msg". If
                        // "resultCode" or "msg" is missing, getString throws; the exception is
                        // only printed and the dialog keeps its current state.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // HttpException and any other error type show the same network-error text. Only
                // ConnectException gets the warning style and the connection message.
                if (ex instanceof HttpException) {
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getResources().getString(R.string.common_network_error));
                } else if (ex instanceof ConnectException) {
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(mContext.getResources().getString(R.string.common_connect_Exception));
                } else {
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getResources().getString(R.string.common_network_error));
                }
            }
        });
    }


    /**
     * 修改成功后保存修改数据
     */
    private void saveUserInfo(String key, String value) {
        // The keys must match those passed by the click handler. Sex codes are turned back into
        // "男" and "女", the strings the click handler compares against; any other sex code leaves
        // the model unchanged.
        if ("username".equals(key)) {
            AppContext.mUserModel.setUserName(value);
        } else if ("name".equals(key)) {
            AppContext.mUserModel.setUserRealName(value);
        } else if ("nickname".equals(key)) {
            AppContext.mUserModel.setUserNickName(value);
        } else if ("sex".equals(key)) {
            if ("1".equals(value)) {
                AppContext.mUserModel.setUserSex("男");
            } else if ("2".equals(value)) {
                AppContext.mUserModel.setUserSex("女");
            }
        } else if ("email".equals(key)) {
            AppContext.mUserModel.setUserMail(value);
        }
    }


}
