/*
 * Checks that the application class declared in the manifest runs its start-up, registers itself
 * as the global context and opens the app database. It also checks that AppContext's activity
 * stack keeps at most one activity per class. tearDown resets the xUtils state through TestSupport
 * so the database and helpers do not carry into other tests.
 */
package com.belmedor.transportsystems;

import android.content.Intent;

import com.belmedor.android.commonlib.activity.BackApplication;
import com.belmedor.transportsystems.activity.JpushContentActivity;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /** The manifest's Application runs its whole onCreate and opens the app database. */
    @Test
    public void applicationBoots() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The same Application object must back both AppContext and the common library's
        // BackApplication.
        assertSame(app, AppContext.getContextInstance());
        assertSame(app, BackApplication.context());
        assertEquals("cityplatformDB", app.getDaoConfig().getDbName());
        UserModel user = new UserModel();
        user.setUserName("boot");
        // Saving and reading back a UserModel shows the database is open and its table exists.
        AppContext.db.save(user);
        assertEquals("boot", AppContext.db.findFirst(UserModel.class).getUserName());
    }

    /** The activity stack keeps one instance per class: a newer one replaces the older. */
    @Test
    public void activityStackKeepsOneInstancePerClass() {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), JpushContentActivity.class)
                .putExtra("title", "通知").putExtra("content", "内容");
        // Only create() is run, so both activities register in the stack without going through the
        // rest of their lifecycle.
        JpushContentActivity first = Robolectric.buildActivity(JpushContentActivity.class, message).create().get();
        JpushContentActivity second = Robolectric.buildActivity(JpushContentActivity.class, message).create().get();
        // The second instance must have replaced the first in the stack and be the current
        // activity.
        assertSame(second, AppContext.getActivity(JpushContentActivity.class));
        assertSame(second, AppContext.currentActivity());
        AppContext.finishActivity(JpushContentActivity.class);
        assertTrue(second.isFinishing());
        // After finishActivity, the stack no longer holds an activity of that class.
        assertNull(AppContext.getActivity(JpushContentActivity.class));
        assertNotNull(first);
    }
}
