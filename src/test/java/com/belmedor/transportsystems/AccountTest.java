/*
 * Robolectric tests of the account screens, run against the test server set up by
 * TestSupport.server(). Each test builds the real activities, types into fields and clicks, then
 * waits in TestSupport.idleUntil for the asynchronous replies before checking dialogs, toasts,
 * result codes and AppContext.mUserModel. Verification codes only appear on standard output, so
 * setUp copies System.out into CONSOLE and code() scans it for the latest code printed for a
 * phone. account() registers and logs in a new user through direct posts, so tests that only need
 * a signed-in user skip the screens.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.belmedor.android.commonlib.bean.ApiResult;
import com.belmedor.transportsystems.activity.FeedbackActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.MyJifenActivity;
import com.belmedor.transportsystems.activity.MyJingyanZhiActivity;
import com.belmedor.transportsystems.activity.RegisterActivity;
import com.belmedor.transportsystems.activity.SettingActivity;
import com.belmedor.transportsystems.activity.UserInfoActivity;
import com.belmedor.transportsystems.activity.UserInfoEditActivity;
import com.belmedor.transportsystems.activity.UserResetPasswordActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.model.UserModel;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register and recover, profile, avatar, password, points, feedback, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Counter that supplies the last digit of each number from newPhone, so two numbers made in
     * the same microsecond still differ.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    /**
     * Shared, never-closed buffer of everything printed during a test run; static, so output from
     * earlier tests stays in it unless it is reset.
     */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        TestSupport.server();
        // Each test starts with an empty user, so none inherits a login from another.
        AppContext.mUserModel = new UserModel();
        stdout = System.out;
        final PrintStream through = stdout;
        // Tee stream: every byte goes both into CONSOLE and to the real stdout, so printed codes
        // can be read back while still showing in the test log.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Locked on CONSOLE because the server may print from another thread while code()
                // copies the buffer.
                synchronized (CONSOLE) {
                    CONSOLE.write(b);
                }
                through.write(b);
            }
        }, true));
    }

    @After
    public void tearDown() throws Exception {
        // Restores the real stream; without this, the next setUp would wrap the tee again and
        // every byte would be copied twice.
        System.setOut(stdout);
        TestSupport.resetXutils();
    }

    /** From the settings hub; an empty form is refused, then the saved user, token and alias. */
    @Test
    public void loginFromSettings() throws Exception {
        LoginActivity login = start(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.setting_user,
                LoginActivity.class);
        // First click with both fields empty; validation must refuse it before any request is
        // sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号/用户名和密码", TestSupport.latestSweetAlert().getContentText());

        TestSupport.type(login, R.id.username, "13800000000");
        TestSupport.type(login, R.id.password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes with result code 1 after it saves the user and sets the push alias, so
        // the checks that follow only run once it is finishing.
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        UserModel saved = AppContext.db.findFirst(UserModel.class);
        assertEquals("13800000000", saved.getUserPhoneNum());
        assertNotNull(saved.getUserToken());
        assertEquals("13800000000", JPushInterface.getAlias());
    }

    /** The fifth wrong password locks the account; while locked even the right one is refused. */
    @Test
    public void fiveFailuresLockTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.username, "13900000001");
        // Six attempts: five wrong passwords, the fifth answered with the lock message, and a
        // sixth with a different password while the account is locked.
        String[] answers = {"密码错误", "密码错误", "密码错误", "密码错误", "错误次数达到5次,将锁定10分钟", "锁定中，请稍后重试"};
        for (int i = 0; i < answers.length; i++) {
            TestSupport.type(login, R.id.password, i < 5 ? "wrong" + i : "abc12345");
            login.findViewById(R.id.btn_login).performClick();
            SweetAlertDialog dialog = TestSupport.latestSweetAlert();
            // The dialog first shows the 登录中 title; the test waits until the server's answer
            // replaces it.
            TestSupport.idleUntil(() -> !"登录中".equals(dialog.getTitleText()));
            assertEquals(answers[i], dialog.getTitleText());
        }
    }

    /** Register: the printed SMS code; a wrong code is refused; success logs in and closes login with 1. */
    @Test
    public void registerWithPrintedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_user).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        // The agreement link must open a plain AlertDialog whose message starts with the agreement
        // title.
        register.findViewById(R.id.register_service_agreement).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("城市公交用户协议"));

        // A number never used before, so registration cannot collide with an earlier test's user.
        String phone = newPhone();
        TestSupport.type(register, R.id.register_number, phone);
        TestSupport.eventClick(register, R.id.register_SendCode);
        TestSupport.idleUntil(() -> code(phone) != null);
        // Picks a code that surely differs from the printed one: 111111 if the server printed
        // 000000, otherwise 000000.
        TestSupport.type(register, R.id.register_code, code(phone).equals("000000") ? "111111" : "000000");
        TestSupport.type(register, R.id.register_PwOne, "pass1234");
        TestSupport.type(register, R.id.register_PwTwo, "pass1234");
        register.findViewById(R.id.register_checkbox_agree).performClick();
        TestSupport.eventClick(register, R.id.register_submit);
        // The wrong code must be refused with the 验证码失效 toast before the right one is tried.
        TestSupport.idleUntil(() -> "验证码失效".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.type(register, R.id.register_code, code(phone));
        TestSupport.eventClick(register, R.id.register_submit);
        TestSupport.idleUntil(register::isFinishing);
        // Register closes with Constant.registerSucess, and AppContext.mUserModel must already
        // hold the new phone and token.
        assertEquals(Constant.registerSucess, shadowOf(register).getResultCode());
        assertEquals(phone, AppContext.mUserModel.getUserPhoneNum());
        assertNotNull(AppContext.mUserModel.getUserToken());
        // Passing that result back to login must make login close with code 1 as well.
        shadowOf(login).receiveResult(started.intent, Constant.registerSucess, null);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    /** Recover: forgotten password reset with the printed code; login gets the phone back and works. */
    @Test
    public void recoverPassword() throws Exception {
        // Uses a registered user and then clears the in-app user, so the app is logged out for
        // this test.
        String phone = account();
        AppContext.mUserModel = new UserModel();
        synchronized (CONSOLE) {
            CONSOLE.reset(); // forget the registration's code: wait for the new one
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        TestSupport.type(register, R.id.register_number, phone);
        TestSupport.eventClick(register, R.id.register_SendCode);
        TestSupport.idleUntil(() -> code(phone) != null);
        TestSupport.type(register, R.id.register_code, code(phone));
        TestSupport.type(register, R.id.register_PwOne, "newpass1");
        TestSupport.type(register, R.id.register_PwTwo, "newpass1");
        TestSupport.eventClick(register, R.id.register_submit);
        // The change of password is confirmed by a 修改成功 dialog; its confirm button is what closes
        // the screen.
        TestSupport.idleUntil(() -> "修改成功".equals(TestSupport.latestSweetAlert().getTitleText()));
        TestSupport.latestSweetAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Constant.forgetPassword, shadowOf(register).getResultCode());

        // Hands register's result intent back to login, which must fill the username field with
        // the phone.
        shadowOf(login).receiveResult(started.intent, Constant.forgetPassword, shadowOf(register).getResultIntent());
        assertEquals(phone, TestSupport.text(login, R.id.username));
        TestSupport.type(login, R.id.password, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    /** The profile from the hub; a gallery picture, cropped, goes up as Base64 and becomes the avatar. */
    @Test
    public void avatarFromGallery() throws Exception {
        account();
        UserInfoActivity info = start(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.setting_user,
                UserInfoActivity.class);
        assertTrue(TestSupport.texts(info).contains(AppContext.mUserModel.getUserPhoneNum()));
        // The avatar chooser needs mounted external storage; the shadow reports it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_info_head_img_ll).performClick();
        // Item 1 is the gallery choice; the assertion below checks that it starts an ACTION_PICK
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 200 by 200 JPEG in the cache directory stands for the gallery picture, so the app
        // gets a readable file URI.
        File picked = new File(info.getCacheDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result returns the bitmap in the "data" extra.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", image));
        // The upload is asynchronous, and the user icon is only set after the server answers.
        TestSupport.idleUntil(() -> AppContext.mUserModel.getUserIcon() != null);
        JSONObject login = TestSupport.post("/userAuthenticate/login.do", "username", AppContext.mUserModel.getUserPhoneNum(),
                "password", "pass1234");
        // A fresh login reads the stored photo back from the server, which shows the upload
        // reached it; over 100 characters means real image data, not an empty field.
        assertTrue(login.getJSONObject("data").getString("photoPath").length() > 100);
    }

    /** The nickname row opens the editor; an empty value is refused; the saved value comes back. */
    @Test
    public void editNickname() throws Exception {
        account();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_nickName_ll).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, started.intent).setup().get();
        // An empty nickname must be refused with a dialog before anything is saved.
        TestSupport.type(edit, R.id.edit_user_info_edit, "");
        edit.findViewById(R.id.user_info_edit_save).performClick();
        assertEquals("昵称不能为空", TestSupport.latestSweetAlert().getContentText());

        TestSupport.type(edit, R.id.edit_user_info_edit, "公交迷");
        edit.findViewById(R.id.user_info_edit_save).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        // The editor returns result code 2, which UserInfoActivity must accept to show the new
        // nickname.
        assertEquals(2, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(started.intent, 2, null);
        assertEquals("公交迷", TestSupport.text(info, R.id.user_info_nickName));
    }

    /** A stored mail longer than the editor's 20 characters opens cut to them, cursor at the end. */
    @Test
    public void editLongMail() throws Exception {
        account();
        // 29 characters; the editor keeps only the first 20, so it must open with
        // "zhang.sanfeng1990@ex".
        AppContext.mUserModel.setUserMail("zhang.sanfeng1990@example.com");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_mail_ll).performClick();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("zhang.sanfeng1990@ex", TestSupport.text(edit, R.id.edit_user_info_edit));
    }

    /** Old/new/confirm (a mismatch is refused), then login again with the new password. */
    @Test
    public void changePassword() throws Exception {
        account();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_restPw_ll).performClick();
        UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        // The old password is the one account() registered; the two new ones differ on purpose to
        // trigger the mismatch check.
        TestSupport.type(reset, R.id.user_reset_pw_used, "pass1234");
        TestSupport.type(reset, R.id.user_reset_pw_unused, "changed1");
        TestSupport.type(reset, R.id.user_reset_pw_sure, "changed2");
        reset.findViewById(R.id.user_reset_pw_submit).performClick();
        assertEquals("两次输入的密码不一致", TestSupport.latestSweetAlert().getContentText());

        TestSupport.type(reset, R.id.user_reset_pw_sure, "changed1");
        reset.findViewById(R.id.user_reset_pw_submit).performClick();
        SweetAlertDialog done = TestSupport.latestSweetAlert();
        TestSupport.idleUntil(() -> "修改成功".equals(done.getTitleText()));
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success dialog ends with Constant.resetPasswordSucess and starts login
        // for a result with Constant.resetPassword.
        assertEquals(Constant.resetPasswordSucess, shadowOf(reset).getResultCode());
        ShadowActivity.IntentForResult relogin = shadowOf(reset).getNextStartedActivityForResult();
        assertEquals(Constant.resetPassword, relogin.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin.intent).setup().get();
        // The login screen opened after the change must not prefill a password.
        assertEquals("", TestSupport.text(login, R.id.password));
        TestSupport.type(login, R.id.username, phoneOfLastAccount);
        TestSupport.type(login, R.id.password, "changed1");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    /** The login task counts once a day; the points and experience screens list it. */
    @Test
    public void pointsAndExperience() throws Exception {
        account();
        AtomicInteger answers = new AtomicInteger();
        // Reports the login task twice and waits for each reply before the next, so both reach the
        // server in order. The list below must still show a single entry.
        for (int i = 0; i < 2; i++) {
            ServerURL.addIntegralLog("loginTask", new MyCommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    answers.incrementAndGet();
                }
            });
            TestSupport.idleUntil(() -> answers.get() > 0);
            answers.set(0);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MyJifenActivity points = start(setting, R.id.setting_jifen, MyJifenActivity.class);
        // Waits for the list to fill; the exact count of 1 is what shows the second report was not
        // counted.
        TestSupport.idleUntil(() -> ((ListView) points.findViewById(R.id.listview_data)).getAdapter().getCount() > 0);
        assertEquals(1, ((ListView) points.findViewById(R.id.listview_data)).getAdapter().getCount());
        assertTrue(TestSupport.texts(points).contains("每日登录\n"));
        MyJingyanZhiActivity experience = start(setting, R.id.setting_jingyan, MyJingyanZhiActivity.class);
        TestSupport.idleUntil(() -> TestSupport.texts(experience).contains("+5"));
    }

    /** An empty text is refused; a sent one thanks the user and closes. */
    @Test
    public void feedback() throws Exception {
        FeedbackActivity feedback = start(Robolectric.buildActivity(SettingActivity.class).setup().get(),
                R.id.setting_feedback, FeedbackActivity.class);
        TestSupport.eventClick(feedback, R.id.btn_updatepost);
        assertEquals("反馈内容为空！", TestSupport.latestSweetAlert().getContentText());
        // Padded with spaces; it is sent and accepted as is.
        TestSupport.type(feedback, R.id.et_updatecontent, "  希望增加夜班线路  ");
        TestSupport.eventClick(feedback, R.id.btn_updatepost);
        TestSupport.idleUntil(feedback::isFinishing);
        assertEquals("谢谢您的建议，我们会尽快处理!", ShadowToast.getTextOfLatestToast());
    }

    /** The home tab's settings icon opens the hub; logout ends the session on the server. */
    @Test
    public void logoutFromSettings() throws Exception {
        account();
        // Kept before logout, because logout clears the user, and the token is needed to ask the
        // server afterwards.
        String token = AppContext.mUserModel.getUserToken();
        // Grants GuideFragment.PERMISSIONS before the main screen starts, so the test starts
        // already holding them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GuideFragment.PERMISSIONS);
        SettingActivity setting = start(Robolectric.buildActivity(YDHMainActivity.class).setup().get(),
                R.id.frme_icon_user, SettingActivity.class);
        assertTrue(TestSupport.texts(setting).contains("个人资料(" + phoneOfLastAccount + ")"));
        TestSupport.eventClick(setting, R.id.setting_logout);
        TestSupport.idleUntil(() -> TestSupport.texts(setting).contains("登录/注册"));
        // A second logout with the old token must answer MTPS-001015; the test relies on this
        // reply to show that the app's logout reached the server.
        assertEquals("MTPS-001015", TestSupport.post("/userAuthenticate/logout.do", "token", token).getString("resultCode"));
        // The app marks a manual logout in its preferences under manualOut.
        assertTrue(setting.getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE).getBoolean("manualOut", false));
    }

    /** The MyCommonCallback join: a not-logged-in ApiResult opens the login screen. */
    @Test
    public void noLoginResultOpensLogin() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Builds a raw ApiResult from JSON with the not-logged-in result code and feeds it
        // straight to the callback, with no server involved.
        new MyCommonCallback<ApiResult<String>>(setting).onSuccess(
                new Gson().fromJson("{\"resultCode\":\"MTPS-001013\",\"msg\":\"用户未登录\"}", ApiResult.class));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private static String phoneOfLastAccount;

    private static String newPhone() {
        // Microseconds mod 10,000,000 times 10, plus the counter's last digit, padded to 8 digits.
        // For example, 123456789012 µs gives 6789012, then 67890120, plus 1 gives "13767890121".
        // The largest value is 99,999,999, so the number always has 11 digits.
        return "137" + String.format("%08d", (System.nanoTime() / 1000 % 10_000_000) * 10 + PHONES.incrementAndGet() % 10);
    }

    /** The last code the replacement server printed for the phone. */
    static String code(String phone) {
        String text;
        synchronized (CONSOLE) {
            text = new String(CONSOLE.toByteArray(), StandardCharsets.UTF_8);
        }
        // Scans the whole buffer and keeps the last match, so a resent code replaces an older one
        // for the same phone; null means none has been printed yet.
        Matcher m = Pattern.compile("verification code for " + phone + ": (\\d{6})").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A new user (password pass1234) registered on the server with its printed code, then logged in as the app does. */
    static String account() throws Exception {
        String phone = newPhone();
        // Asks for a code, which the server prints, so code(phone) can read it right away for the
        // registration post.
        TestSupport.post("/verificationCode/getVerificationCode.do", "username", phone);
        assertEquals("0", TestSupport.post("/userManage/registered.do", "phoneNumber", phone, "verificationCode", code(phone),
                "password", "pass1234", "rePassword", "pass1234").getString("resultCode"));
        // Logs in through the API and copies userId, phone, password and token into a new
        // UserModel, which gives the same signed-in state the login screen produces.
        JSONObject login = TestSupport.post("/userAuthenticate/login.do", "username", phone, "password", "pass1234");
        JSONObject data = login.getJSONObject("data");
        UserModel user = new UserModel();
        user.setUserId(data.getString("userId"));
        user.setUserPhoneNum(phone);
        user.setUserPassWord("pass1234");
        user.setUserToken(login.getString("token"));
        AppContext.mUserModel = user;
        phoneOfLastAccount = phone;
        return phone;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Activity from, int row, Class<T> type) throws InterruptedException {
        // Clicks the row through TestSupport.eventClick, then checks that the started activity is
        // of the expected class before building it with the same intent. The assertion is what
        // backs the unchecked cast.
        TestSupport.eventClick(from, row);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }
}
