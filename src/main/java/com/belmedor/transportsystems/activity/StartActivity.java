/*
 * Runs once at launch and then closes itself. Unless the user logged out by hand, it first tries a
 * silent login with the first stored user. Next it starts loading the line cache. Finally it opens
 * either the guide page or the main screen. Because finish() is called on both branches, pressing
 * Back on the page it opens never returns to this one.
 */
package com.belmedor.transportsystems.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.UIHelper;

import org.xutils.ex.DbException;

/**
 * 启动页: 静默登录保存的用户(手动退出后不登录), 首次运行或升级后显示引导页, 否则进入主界面
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so on a fresh install, where no preference has been written
        // yet, the silent login is still tried.
        if (!getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE).getBoolean("manualOut", false)) {
            try {
                UserModel user = AppContext.db.findFirst(UserModel.class);
                // A stored user without a password is skipped. Otherwise the login name is the
                // user name, or the phone number when the name is empty.
                if (user != null && !TextUtils.isEmpty(user.getUserPassWord())) {
                    String name = TextUtils.isEmpty(user.getUserName()) ? user.getUserPhoneNum() : user.getUserName();
                    LoginUtils.doLogin(this, "StartActivity", name, user.getUserPassWord(), false);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // 线路名与编号的缓存(候车、搜索、换乘用)
        AllLineInfo.getAllLines(getApplicationContext());
        // The guide is shown either when "isfirst" is not set or when the saved versionName
        // differs from the running version. For example, saved "1.2" and running "1.3" show the
        // guide again after an upgrade.
        if (!crm.loadConfigData("isfirst") || !SystemMethod.getVersion(this).equals(crm.loadData("versionName"))) {
            UIHelper.showSimpleBack(this, SimpleBackPage.GUIDE);
        } else {
            startActivity(new Intent(this, YDHMainActivity.class));
        }
        // This runs after either branch, so the start page leaves the back stack whichever screen
        // it opened.
        finish();
    }
}
