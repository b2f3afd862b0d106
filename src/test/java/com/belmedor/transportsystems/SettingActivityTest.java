/*
 * Drives SettingActivity as a logged-out user. setUp installs an empty UserModel and builds the
 * activity through its full lifecycle, each test clicks one row or switch and reads what it
 * started or saved, and tearDown resets the shared xUtils state. The feedback row starts
 * FeedbackActivity directly, the profile row asks for login under Constant.requestLogin, and the
 * headline switch writes the isScrollNews preference in the "share" file.
 */
package com.belmedor.transportsystems;

import android.content.Context;
import android.widget.Switch;

import com.belmedor.transportsystems.activity.FeedbackActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.SettingActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub opens the account screens and holds the headline switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        // Set before the build, because the 登录/注册 text that profileRowAsksForLoginWhenLoggedOut
        // expects depends on this logged-out model.
        AppContext.mUserModel = new UserModel();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    @Test
    public void feedbackRowOpensFeedback() {
        activity.findViewById(R.id.setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileRowAsksForLoginWhenLoggedOut() {
        assertTrue(TestSupport.texts(activity).contains("登录/注册"));
        activity.findViewById(R.id.setting_user).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constant.requestLogin, started.requestCode);
    }

    @Test
    public void headlineSwitchWritesIsScrollNews() {
        Switch scrollNews = (Switch) activity.findViewById(R.id.setting_scroll_news);
        // The switch starts checked. getBoolean below defaults to true, so the assertion passes
        // only if the click actually wrote false under isScrollNews, not if the key was never
        // written.
        assertTrue(scrollNews.isChecked());
        scrollNews.performClick();
        assertFalse(activity.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isScrollNews", true));
    }
}
