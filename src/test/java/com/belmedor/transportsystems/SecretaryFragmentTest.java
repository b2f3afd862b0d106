/*
 * Checks that the page behind SimpleBackPage.SEC, opened in a SimpleBackActivity, starts
 * LoginActivity for a result when its sec_geton view is clicked while the user model holds no
 * login. After each test, the xUtils and click-gate statics are cleared so the next test's new
 * Application starts clean.
 */
package com.belmedor.transportsystems;

import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 秘书 page (SimpleBackPage.SEC) asks for login first (HomeMapTest opens it from the map home). */
@RunWith(RobolectricTestRunner.class)
public class SecretaryFragmentTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /** Opened as FrameActivity's 秘书 button opens it (UIHelper.showSimpleBack). */
    private SimpleBackActivity openSecretary() {
        return TestSupport.openSimpleBack(SimpleBackPage.SEC);
    }

    @Test
    public void reminderAsksForLoginWhenLoggedOut() {
        // A fresh UserModel is set before the activity is built, so the page sees a logged-out
        // user from the moment it binds its views.
        AppContext.mUserModel = new UserModel();
        SimpleBackActivity activity = openSecretary();
        activity.findViewById(R.id.sec_geton).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
