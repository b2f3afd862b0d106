/*
 * Covers the launch path and the main screen. StartActivity sends a first run to the guide page,
 * and a later run with a saved user to YDHMainActivity while logging in silently; the guide's last
 * page saves the first-run flag; the main screen starts LocationService, switches tabs, checks for
 * updates and exits on a double back press. setUp starts the shared server, grants the guide's
 * permissions and installs an empty UserModel before each test, and tearDown clears the xUtils
 * statics. Network answers arrive as main-looper callbacks, so several tests wait with idleUntil.
 */
package com.belmedor.transportsystems;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.StartActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.frg.YDH3TransferFragment;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.service.LocationService;
import com.belmedor.transportsystems.utils.AppDownLoadUtils;
import com.belmedor.transportsystems.utils.CollectRms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The guide's permissions are granted up front so the launch and guide paths run as if the
        // user had allowed them.
        shadowOf(app).grantPermissions(GuideFragment.PERMISSIONS);
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /** First run: the launcher opens the guide and finishes. */
    @Test
    public void firstRunOpensGuide() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes an absent page extra fail, since the guide page is identified
        // only by SimpleBackPage.GUIDE's int value.
        assertEquals(SimpleBackPage.GUIDE.getValue(), next.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, -1));
        assertTrue(start.isFinishing());
    }

    /** Later run: the saved user logs in silently and the main screen opens. */
    @Test
    public void laterRunLogsInSilentlyAndOpensMain() throws Exception {
        CollectRms crm = new CollectRms(app);
        // The isfirst flag and the current versionName are what set this run apart from
        // firstRunOpensGuide, where neither is saved.
        crm.saveConfigData("isfirst", true);
        crm.saveData("versionName", SystemMethod.getVersion(app));
        UserModel saved = new UserModel();
        saved.setUserPhoneNum("13800000000");
        saved.setUserPassWord("123456");
        AppContext.db.save(saved);

        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(YDHMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The main screen is already started before the login answer is delivered, so the token
        // has to be waited for on the looper.
        TestSupport.idleUntil(() -> AppContext.mUserModel.getUserToken() != null);
        assertEquals("13800000000", AppContext.mUserModel.getUserPhoneNum());
    }

    /** Three guide pages; the last page's button saves the flags and opens the main screen. */
    @Test
    public void guideLastPageOpensMain() {
        SimpleBackActivity host = TestSupport.openSimpleBack(SimpleBackPage.GUIDE);
        ViewPager pager = host.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_action).getVisibility());
        host.findViewById(R.id.btn_login).performClick();

        assertEquals(YDHMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
        assertTrue(new CollectRms(app).loadConfigData("isfirst"));
    }

    /** The main screen starts location and switches its four tabs. */
    @Test
    public void mainScreenSwitchesTabs() {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((RadioButton) main.findViewById(R.id.rbtn_ydh2)).setChecked(true);
        // The radio ids do not match the indices: rbtn_ydh2 gives selectIndex 2 and adds
        // YDH3TransferFragment under tag_3, which findFragmentByTag sees only after
        // executePendingTransactions runs the commit.
        assertEquals(2, main.selectIndex);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_3") instanceof YDH3TransferFragment);
        ((RadioButton) main.findViewById(R.id.rbtn_ydh3)).setChecked(true);
        // rbtn_ydh3 gives selectIndex 1, not 3.
        assertEquals(1, main.selectIndex);
    }

    /** The location service publishes the device's fix in AppContext and as a broadcast. */
    @Test
    public void locationServicePublishesFix() throws Exception {
        // The position source reads transit.location as "lat,lng"; finally clears it, so a failed
        // wait still leaves no position for later tests.
        System.setProperty("transit.location", "34.7466,113.6253");
        try {
            Robolectric.buildService(LocationService.class).create();
            // locationInfo's latitude stays null until the first position is published, which
            // makes it the signal to wait for.
            TestSupport.idleUntil(() -> AppContext.locationInfo.getLatitude() != null);
        } finally {
            System.clearProperty("transit.location");
        }
        assertEquals(34.7466, AppContext.getLatLng().latitude, 1e-6);
        Intent sent = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Constant.locationBroadcast.equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent.getExtras().get(Constant.locationInfo));
    }

    /** The server answers that the installed version is the newest. */
    @Test
    public void updateCheckSaysUpToDate() throws Exception {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        // Toasts from building the main screen are cleared, so the awaited text can only come from
        // this check.
        ShadowToast.reset();
        AppDownLoadUtils.checkNewAppVersion(main, true);
        TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A newer version is offered; confirming downloads it and hands it to the installer. */
    @Test
    public void updateCheckDownloadsNewerVersion() throws Exception {
        // Changing the installed versionName before the main screen is built makes the server's
        // version count as newer, so the screen's own check shows the SweetAlert prompt without an
        // explicit call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.0";
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = TestSupport.latestSweetAlert();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // peek leaves the intent queued, so the ACTION_VIEW start found once the download ends can
        // still be taken and inspected below.
        TestSupport.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer gets the APK MIME type and a content URI under the app's provider
        // authority, not a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.belmedor.transportsystems.provider", install.getData().getAuthority());
        assertNotNull(main);
    }

    /** Two back presses within 3 s revoke the token, mark the manual logout and close everything. */
    @Test
    public void doubleBackLogsOutAndExits() throws Exception {
        // Reuses the later-run test to get a logged-in user with a token, then clears its recorded
        // starts so they do not mix with this test's.
        laterRunLogsInSilentlyAndOpensMain();
        shadowOf(app).clearNextStartedActivities();
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager device = System.getSecurityManager();
        // checkExit throws, turning the process exit into an exception the test catches, and the
        // empty checkPermission lets every other check pass; finally puts the original manager
        // back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.onBackPressed();
            // The exit may run from a looper callback, so the second press is followed by idling
            // until the activity finishes or the exit exception escapes.
            TestSupport.idleUntil(() -> main.isFinishing());
        } catch (SecurityException exited) {
            // AppContext.logout ends the process once every activity is finished
        } finally {
            System.setSecurityManager(device);
        }
        assertTrue(main.isFinishing());
        assertTrue(app.getSharedPreferences(Constant.APP_FOLDER_NAME, 0).getBoolean("manualOut", false));
        assertEquals(null, AppContext.mUserModel.getUserToken());
    }
}
