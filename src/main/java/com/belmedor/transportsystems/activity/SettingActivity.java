/*
 * A settings screen whose views and click handlers are bound by xUtils injection. Login state
 * comes from the shared AppContext.mUserModel: a non-empty user id counts as logged in. showUser
 * redraws the user row and the logout button from that state on every resume and after logout. The
 * scroll-news switch writes to the "share" preferences on each change. Logout records a manual
 * exit, posts the token to the server and, when the request ends, replaces the user model.
 */
package com.belmedor.transportsystems.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.utils.AppDownLoadUtils;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置: 个人资料、积分、经验值、消息、反馈、分享、滚动新闻开关、检查更新和退出登录
 */
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.setting_user)
    private TextView tvUser;
    @ViewInject(R.id.setting_scroll_news)
    private Switch scrollNews;
    @ViewInject(R.id.setting_logout)
    private TextView tvLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Injection must run before the toolbar is used, because the @ViewInject fields stay null
        // until then and the @Event handler is bound here.
        x.view().inject(this);
        toolbar.setTitle("设置");
        ToolBarUtil.setBackBar(toolbar, this);

        // FrameActivity.onResume reads this key from the "share" file, default on.
        final SharedPreferences shared = getSharedPreferences("share", Context.MODE_PRIVATE);
        // The switch starts from the stored value, defaulting to on when the key has never been
        // written.
        scrollNews.setChecked(shared.getBoolean("isScrollNews", true));
        scrollNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the value is already on disk by the time the
                // home screen resumes and reads it.
                shared.edit().putBoolean("isScrollNews", isChecked).commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, so a login or logout elsewhere shows here.
        showUser();
    }

    private void showUser() {
        if (isLogin()) {
            // The shown name falls back from nickname to user name to phone number. For example,
            // an empty nickname and the user name "u01" give "个人资料(u01)".
            String name = !TextUtils.isEmpty(AppContext.mUserModel.getUserNickName()) ? AppContext.mUserModel.getUserNickName()
                    : !TextUtils.isEmpty(AppContext.mUserModel.getUserName()) ? AppContext.mUserModel.getUserName()
                    : AppContext.mUserModel.getUserPhoneNum();
            tvUser.setText("个人资料(" + name + ")");
            tvLogout.setVisibility(View.VISIBLE);
        } else {
            tvUser.setText("登录/注册");
            tvLogout.setVisibility(View.GONE);
        }
    }

    private boolean isLogin() {
        // TextUtils.isEmpty is true for both null and "", so a model without an id always counts
        // as logged out.
        return !TextUtils.isEmpty(AppContext.mUserModel.getUserId());
    }

    @Event(value = {R.id.setting_user, R.id.setting_jifen, R.id.setting_jingyan, R.id.setting_message,
            R.id.setting_feedback, R.id.setting_share, R.id.setting_update, R.id.setting_logout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_user:
            case R.id.setting_jifen:
            case R.id.setting_jingyan:
                // Profile, points and experience belong to a user: without one, log in first.
                if (!isLogin()) {
                    // Only these three rows require a user; the message, feedback, share and
                    // update rows work without one.
                    LoginUtils.requestLogin(this, Constant.requestLogin, null);
                    return;
                }
                if (v.getId() == R.id.setting_user) {
                    startActivity(new Intent(this, UserInfoActivity.class));
                } else if (v.getId() == R.id.setting_jifen) {
                    startActivity(new Intent(this, MyJifenActivity.class));
                } else {
                    startActivity(new Intent(this, MyJingyanZhiActivity.class));
                }
                break;
            case R.id.setting_message:
                startActivity(new Intent(this, JpushActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_share:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.setting_update:
                AppDownLoadUtils.checkNewAppVersion(this, true);
                break;
            case R.id.setting_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录: 标记手动退出(启动页不再静默登录), 注销 token, 清除当前用户
     */
    private void logout() {
        SharedPreferences sp = getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE);
        // The flag is written before the request is sent, so it stays set even if the server call
        // fails.
        sp.edit().putBoolean("manualOut", true).commit();
        RequestParams params = new RequestParams(ServerURL.url_logout);
        // The token is read here, before onFinished replaces the model that holds it.
        params.addBodyParameter("token", AppContext.mUserModel.getUserToken());
        x.http().post(params, new MyCommonCallback<JSONObject>() {
            @Override
            public void onFinished() {
                // The local session ends whatever the server answers, as the exit in
                // YDHMainActivity ends it with the process.
                AppContext.mUserModel = new UserModel();
                ToastUtils.showShort("已退出登录");
                // Redraws the screen from the replaced model while the user is still on it.
                showUser();
            }
        });
    }
}
