/*
 * Prints what a user would land on rather than asserting it: start runs land once for a first run,
 * clicks btn_login on that screen, then runs land again. land builds StartActivity with a MAIN
 * intent, takes the activity it starts, builds that class by name from the same intent, and prints
 * the screen's texts followed by any pager page titles.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belmedor.transportsystems.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement server, launches StartActivity the way the
 * launcher does, follows it to the screen the user lands on and prints that screen's texts, for a
 * first run and for a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("replacement server: " + TestSupport.server());
        System.out.println("== first run ==");
        Activity first = land();
        System.out.println("== later run ==");
        // The click on the first screen comes before the second land, which follows StartActivity
        // again from that state.
        first.findViewById(R.id.btn_login).performClick();
        land();
        TestSupport.resetXutils();
    }

    private static Activity land() throws Exception {
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the recorded intent's component name, so whichever screen
        // StartActivity chooses is the one built and printed.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestSupport.idleUntil(() -> true);
        System.out.println(screen.getClass().getSimpleName() + ":\n" + TestSupport.texts(screen));
        ViewPager pager = screen.findViewById(R.id.pager);
        // pager is null on screens without one; the null check sits in the loop condition, so such
        // screens print no page lines.
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            System.out.println("page " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
        }
        return screen;
    }
}
