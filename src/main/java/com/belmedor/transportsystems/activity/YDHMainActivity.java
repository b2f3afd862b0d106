/*
 * Hosts the main screen, where a radio group switches among four fragments in one container. Each
 * fragment is added once under its own tag and is afterwards only shown or hidden. On creation the
 * activity binds views, starts location and version checks, requests permissions and registers
 * push tags. When a phone number is known, it also starts the alarm service and alarms and sets
 * the push alias to that number. A back press first closes the home fragment's popup; after that,
 * a second press within three seconds logs out, and a signed-in user's token is posted to the
 * logout endpoint before logout.
 */
package com.belmedor.transportsystems.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.frg.YDH1HomeFragment;
import com.belmedor.transportsystems.frg.YDH2StationFragment;
import com.belmedor.transportsystems.frg.YDH3TransferFragment;
import com.belmedor.transportsystems.frg.YDH4OutFragment;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.service.AlarmGetonService;
import com.belmedor.transportsystems.utils.AppDownLoadUtils;
import com.belmedor.transportsystems.utils.UIHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("NewApi")
public class YDHMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks {
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Index passed to changeFragment last, which does not follow the radio button order; 0 means
     * the home fragment, and onBackPressed checks for it.
     */
    public int selectIndex;
    YDH1HomeFragment homeFragment;
    /**
     * Transaction of the current switch; hideAllFrgment queues its hides on this field, so
     * changeFragment must assign it first.
     */
    FragmentTransaction transaction;
    YDH2StationFragment stationFragment;
    YDH3TransferFragment transferFragment;
    YDH4OutFragment fourFragment;

    /**
     * Tags by which fragments are found again, including ones the fragment manager restores after
     * recreation: tag_1 is home, tag_2 station, tag_3 transfer and tag_4 out.
     */
    String tag_1 = "tag_1";
    String tag_2 = "tag_2";
    String tag_3 = "tag_3";
    String tag_4 = "tag_4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydhmain);
        ButterKnife.bind(this);
        UIHelper.openLocationService(this);
        initEvent();
        // Opens on the home fragment (index 0).
        changeFragment(0);
        AppDownLoadUtils.checkNewAppVersion(this, false);
        getPersimmions();
        // Tags the device with the package name for push and sets the alias to the package name; a
        // user with a phone number gets the alias set again to that number below.
        Set<String> allTags = new HashSet<>();
        allTags.add(getPackageName());
        JPushInterface.resumePush(this);
        JPushInterface.setAliasAndTags(this, getPackageName(), allTags, null);

        // Only a user with a stored phone number gets the get-off service, the get-on alarms and
        // the phone-number alias.
        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum())) {
            startService(new Intent(this, AlarmGetoffService.class));
            AlarmGetonService.getAlarmManager(this).openAlarms();
            JPushInterface.setAlias(this, AppContext.mUserModel.getUserPhoneNum(), null);
        }
    }

    private void initEvent() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rbtn_ydh0:
                changeFragment(0);
                break;
            case R.id.rbtn_ydh1:
                changeFragment(3);
                break;
            case R.id.rbtn_ydh2:
                changeFragment(2);
                break;
            case R.id.rbtn_ydh3:
                changeFragment(1);
                break;
        }
    }

    /**
     * Builds one transaction that hides every added fragment, then adds or shows the chosen one.
     * For example, pos 3 looks up tag_2, creates the station fragment on first use and adds it to
     * fl_content, or shows it if it is already added. A pos outside 0 to 3 only hides all.
     */
    public void changeFragment(int pos) {
        selectIndex = pos;
        transaction = getSupportFragmentManager().beginTransaction();
        // Must run after the new transaction is created, since the hides are queued on the
        // transaction field.
        hideAllFrgment();

        switch (pos) {
            case 0:
                // Reuses a fragment the manager already holds under this tag, so no duplicate is
                // added to the container.
                homeFragment = (YDH1HomeFragment) getSupportFragmentManager().findFragmentByTag(tag_1);
                if (homeFragment == null) {
                    homeFragment = new YDH1HomeFragment();
                }
                if (!homeFragment.isAdded()) {
                    transaction.add(R.id.fl_content, homeFragment, tag_1);
                } else {
                    transaction.show(homeFragment);
                }
                break;

            case 1:
                fourFragment = (YDH4OutFragment) getSupportFragmentManager().findFragmentByTag(tag_4);
                if (fourFragment == null) {
                    fourFragment = new YDH4OutFragment();
                }
                if (!fourFragment.isAdded()) {
                    transaction.add(R.id.fl_content, fourFragment, tag_4);
                } else {
                    transaction.show(fourFragment);
                }
                break;

            case 2:
                transferFragment = (YDH3TransferFragment) getSupportFragmentManager().findFragmentByTag(tag_3);
                if (transferFragment == null) {
                    transferFragment = new YDH3TransferFragment();
                }
                if (!transferFragment.isAdded()) {
                    transaction.add(R.id.fl_content, transferFragment, tag_3);
                } else {
                    transaction.show(transferFragment);
                }
                break;

            case 3:
                stationFragment = (YDH2StationFragment) getSupportFragmentManager().findFragmentByTag(tag_2);
                if (stationFragment == null) {
                    stationFragment = new YDH2StationFragment();
                }
                if (!stationFragment.isAdded()) {
                    transaction.add(R.id.fl_content, stationFragment, tag_2);
                } else {
                    transaction.show(stationFragment);
                }
                break;
        }

        // commit only schedules the transaction; the switch becomes visible when the fragment
        // manager runs it.
        transaction.commit();
    }


    /**
     * Only fragments already added are hidden. The hides go onto the transaction field, so this
     * runs only inside changeFragment after that field is set.
     */
    private void hideAllFrgment() {
        // Fragments restored by the fragment manager are picked up by tag so they get hidden too.
        homeFragment = (YDH1HomeFragment) getSupportFragmentManager().findFragmentByTag(tag_1);
        stationFragment = (YDH2StationFragment) getSupportFragmentManager().findFragmentByTag(tag_2);
        transferFragment = (YDH3TransferFragment) getSupportFragmentManager().findFragmentByTag(tag_3);
        fourFragment = (YDH4OutFragment) getSupportFragmentManager().findFragmentByTag(tag_4);
        if (homeFragment != null && homeFragment.isAdded()) {
            transaction.hide(homeFragment);
        }
        if (stationFragment != null && stationFragment.isAdded()) {
            transaction.hide(stationFragment);
        }
        if (transferFragment != null && transferFragment.isAdded()) {
            transaction.hide(transferFragment);
        }
        if (fourFragment != null && fourFragment.isAdded()) {
            transaction.hide(fourFragment);
        }
    }

    /**
     * Time of the last unconfirmed back press in milliseconds; starting at 0, the first press
     * always shows the toast, since the current time is far past 3000.
     */
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        // On the home tab, a back press that closes the home popup is consumed and does not count
        // toward exit.
        if (selectIndex == 0 && homeFragment.closePopWindow()) {
            return;
        }

        // Example: a first press at 10000 ms stores that time; a second at 12500 ms differs by
        // 2500 and exits, while one at 13500 ms stores a new time and shows the toast again.
        if (System.currentTimeMillis() - firstTime < 3000) {
            // Without a token the app logs out at once; otherwise the token is sent to the server
            // first and logout follows the request.
            if(TextUtils.isEmpty(AppContext.mUserModel.getUserToken())){
                AppContext.getContextInstance().logout();
            }else {
                destroyToken();
            }
        } else {
            firstTime = System.currentTimeMillis();
            ToastUtils.showShort(this, R.string.press_again_backrun);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取手机权限
     */
    private void getPersimmions() {
        // Requests all GuideFragment permissions with code 10001 when any is missing; results come
        // back through onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, GuideFragment.PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, "获取手机定位,相机,存储等所需权限", 10001, GuideFragment.PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after any activity result, including the return from the app settings screen, and
        // closes this activity if any permission is still missing.
        if (!EasyPermissions.hasPermissions(this, GuideFragment.PERMISSIONS)) {
            finish();
        }
    }

    @Override

    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission can only be granted in settings, so the settings dialog
        // is shown; otherwise the activity finishes if any denied permission is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).
                    setRationale("权限被拒绝，此应用程序可能无法正常工作。打开应用设置--权限管理界面允许相应的权限")
                    .setTitle("必需权限").build().show();
        } else {
            if (!EasyPermissions.hasPermissions(this, perms.toArray(new String[0]))) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Marks the exit as manual in shared preferences, then posts the current token to the logout
     * URL and resets the user model when resultCode is "0".
     */
    void destroyToken(){
        SharedPreferences sp = mContext.getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("manualOut", true); //标记为手动退出
        // commit writes synchronously, so the flag is stored before the request starts.
        editor.commit();
        RequestParams params = new RequestParams(ServerURL.url_logout);
        params.addBodyParameter("token", AppContext.mUserModel.getUserToken());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String code = result.getString("resultCode");
                    if ("0".equals(code)) {
                        AppContext.mUserModel = new UserModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the app logs out
                // whatever the server answers.
                AppContext.getContextInstance().logout();
            }
        });
    }

}
