package com.belmedor.transportsystems;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.BusWaitAddAlarmActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.bean.BusWaitAttentionInfo;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.service.AlarmGetonService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders and followed stops against the replacement server, the clock fixed at 10:00. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        System.setProperty("transit.time", "10:00");
        app = RuntimeEnvironment.getApplication();
        AppContext.mUserModel = new UserModel();
        AppContext.mUserModel.setUserId("1");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("transit.time");
        System.clearProperty("transit.location");
        AlarmGetonService.stopService(app);
        AlarmGetoffService.stopService(app);
        TestSupport.resetXutils();
    }

    /** The add screen as BusWaitActivity's buttons a/b/c open it for a line and waiting stop. */
    private BusWaitAddAlarmActivity addFromArrivals(String line, int button) throws Exception {
        BusWaitActivity wait = Robolectric.buildActivity(BusWaitActivity.class, new Intent(app, BusWaitActivity.class)
                .putExtra("name", line).putExtra("isUpDown", 0).putExtra("stationNum", 1)).setup().get();
        wait.findViewById(button).performClick();
        return openAdd(wait);
    }

    private BusWaitAddAlarmActivity openAdd(Activity from) throws Exception {
        BusWaitAddAlarmActivity add = Robolectric.buildActivity(BusWaitAddAlarmActivity.class,
                TestSupport.nextStarted(from, BusWaitAddAlarmActivity.class)).setup().get();
        ListView stops = add.findViewById(R.id.result_listview);
        TestSupport.idleUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 3
                && stops.getVisibility() == View.VISIBLE);
        return add;
    }

    /** Taps the stop row of the add screen (the adapter's row click). */
    private static void tapStop(BusWaitAddAlarmActivity add, int row) {
        ListView stops = add.findViewById(R.id.result_listview);
        TestSupport.rowView(stops, row).performClick();
    }

    /** How many notifications "title/text" were posted (a reply to an earlier test's poll may add others). */
    private int rung(String titleAndText) {
        int count = 0;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (titleAndText.equals(n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT))) {
                count++;
            }
        }
        return count;
    }

    /** The reminders screen's add button; the user types a line, picks it, the direction and a stop. */
    @Test
    public void addReminderByLineName() throws Exception {
        BusWaitAlarmGetOnActivity reminders = Robolectric.buildActivity(BusWaitAlarmGetOnActivity.class).setup().get();
        TestSupport.eventClick(reminders.findViewById(R.id.bus_wait_alarm_geton_add));
        BusWaitAddAlarmActivity add = Robolectric.buildActivity(BusWaitAddAlarmActivity.class,
                TestSupport.nextStarted(reminders, BusWaitAddAlarmActivity.class)).setup().get();
        TestSupport.type(add, R.id.input_text, "K906");
        ListView list = add.findViewById(R.id.result_listview);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("K906路", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals("郑州东站", TestSupport.text(add, R.id.radio_up));
        TestSupport.eventClick(add.findViewById(R.id.radio_down));
        tapStop(add, 1);
        assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
        AlarmGetonInfo saved = AppContext.db.findFirst(AlarmGetonInfo.class);
        assertEquals("东风南路", saved.getStationName());
        assertEquals("0906-1-S23_0", saved.getStationId());
        ListView shown = reminders.findViewById(R.id.bus_wait_alarm_geton_listview);
        assertEquals("K906路  开往:火车站西广场", ((TextView) TestSupport.rowView(shown, 0).findViewById(R.id.tv_distance)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(add.isFinishing());
    }

    /** At most 5 get-on reminders per user; a stop already added is refused. */
    @Test
    public void atMostFiveReminders() throws Exception {
        for (int stop = 0; stop < 6; stop++) {
            BusWaitAddAlarmActivity add = addFromArrivals("1路", R.id.action_a);
            tapStop(add, stop == 5 ? 0 : stop);
            assertEquals(stop < 5 ? "添加闹铃成功" : "最多只能添加5个", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(5, AppContext.db.selector(AlarmGetonInfo.class).count());
        AlarmGetonService.getAlarmManager(app).removeAlarm(4);
        tapStop(addFromArrivals("1路", R.id.action_a), 0);
        assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
    }

    /** With the stops-ahead rule: at 10:00 the 1路 buses have reached stops 7, 4 and 1; a reminder
     * for stop 9 one stop ahead stays quiet, two stops ahead it rings and switches itself off. */
    @Test
    public void getOnReminderRingsWhenBusIsWithinStopsAhead() throws Exception {
        tapStop(addFromArrivals("1路", R.id.action_a), 8);
        BusWaitAlarmGetOnActivity reminders = Robolectric.buildActivity(BusWaitAlarmGetOnActivity.class).setup().get();
        ListView list = reminders.findViewById(R.id.bus_wait_alarm_geton_listview);
        View r = TestSupport.rowView(list, 0);
        assertEquals("省人民医院", ((TextView) r.findViewById(R.id.tv_option)).getText().toString());
        assertEquals("提前提醒:1站", ((TextView) r.findViewById(R.id.tv_stationcount_select)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rung("上车提醒/省人民医院车到了"));

        r.findViewById(R.id.tv_stationcount_select_layout).performClick();
        ListView choices = TestSupport.firstView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(choices).performItemClick(1);
        assertEquals("提前提醒:2站", ((TextView) TestSupport.rowView(list, 0).findViewById(R.id.tv_stationcount_select)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.idleUntil(() -> rung("上车提醒/省人民医院车到了") == 1);
        Uri sound = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channelId").getSound();
        assertEquals(app.getPackageName() + ":raw/alarm", app.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));
        assertFalse(((CompoundButton) TestSupport.rowView(list, 0).findViewById(R.id.btn_switch)).isChecked());
        // switched on again it asks at once, and the bus is still within two stops
        ((CompoundButton) TestSupport.rowView(list, 0).findViewById(R.id.btn_switch)).setChecked(true);
        TestSupport.idleUntil(() -> rung("上车提醒/省人民医院车到了") == 2);

        TestSupport.rowView(list, 0).findViewById(R.id.tv_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
        assertEquals(0, AppContext.db.selector(AlarmGetonInfo.class).count());
    }

    /** A reminder's row reused for another reminder (as the list scrolls) leaves the first one off. */
    @Test
    public void reusedRowKeepsReminderSwitch() throws Exception {
        tapStop(addFromArrivals("1路", R.id.action_a), 5);
        tapStop(addFromArrivals("1路", R.id.action_a), 8);
        ListView list = Robolectric.buildActivity(BusWaitAlarmGetOnActivity.class).setup().get().findViewById(R.id.bus_wait_alarm_geton_listview);
        View row = TestSupport.rowView(list, 0);
        ((CompoundButton) row.findViewById(R.id.btn_switch)).setChecked(false);
        list.getAdapter().getView(1, row, list);
        assertFalse(AlarmGetonService.getAlarmManager(app).getAlarmGetonInfo(0).getAlarmSwitch());
    }

    /** A reminder switched off while its first poll is under way stays quiet when the answer comes. */
    @Test
    public void reminderSwitchedOffDuringPollStaysQuiet() throws Exception {
        tapStop(addFromArrivals("1路", R.id.action_a), 7); // 紫荆山: at 10:00 a bus has reached stop 7
        Handler poll = AlarmGetonService.getAlarmManager(app).getAlarmGetonInfo(0).getHandler();
        while (poll.hasMessages(0)) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the first poll being sent, and not its answer
        }
        AlarmGetonService.getAlarmManager(app).stopAlarm(0); // as the reminders screen's switch does
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rung("上车提醒/紫荆山车到了"));
    }

    /** With the 0.5 km rule: a get-off reminder for 紫荆山 keeps the distance while the user is far,
     * and rings once the position comes within 0.5 km. */
    @Test
    public void getOffReminderRingsWithinHalfKilometre() throws Exception {
        TestSupport.locate("34.7640,113.6180"); // Baidu position at 秦岭路, 7 km away
        BusWaitAlarmGetOffActivity reminders = Robolectric.buildActivity(BusWaitAlarmGetOffActivity.class).setup().get();
        TestSupport.eventClick(reminders.findViewById(R.id.bus_wait_alarm_geton_add));
        BusWaitAddAlarmActivity add = Robolectric.buildActivity(BusWaitAddAlarmActivity.class,
                TestSupport.nextStarted(reminders, BusWaitAddAlarmActivity.class)).setup().get();
        TestSupport.type(add, R.id.input_text, "1路");
        ListView list = add.findViewById(R.id.result_listview);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        tapStop(add, 7);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rung("下车提醒/紫荆山到了"));
        AlarmGetonInfo saved = AppContext.db.findFirst(AlarmGetonInfo.class);
        assertTrue(String.valueOf(saved.getCurrentDistance()), saved.getCurrentDistance() > 5);
        ListView shown = reminders.findViewById(R.id.bus_wait_alarm_geton_listview);
        assertEquals("距离站点:" + saved.getCurrentDistance() + "公里",
                ((TextView) TestSupport.rowView(shown, 0).findViewById(R.id.tv_stationcount_select)).getText().toString());

        System.setProperty("transit.location", "34.7700,113.6930"); // about 0.3 km from 紫荆山
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, rung("下车提醒/紫荆山到了"));
    }

    /** A followed stop (added from the arrivals' button c) is listed, tagged, opened and deleted. */
    @Test
    public void followedStops() throws Exception {
        tapStop(addFromArrivals("2路", R.id.action_c), 7);
        assertEquals("添加关注成功~", ShadowToast.getTextOfLatestToast());
        BusWaitAttentionActivity followed = Robolectric.buildActivity(BusWaitAttentionActivity.class).setup().get();
        ListView list = followed.findViewById(R.id.bus_wait_alarm_geton_listview);
        View r = TestSupport.rowView(list, 0);
        assertEquals("黄河路", ((TextView) r.findViewById(R.id.attention_bus_info_name)).getText().toString());
        assertEquals("标签:其他", ((TextView) r.findViewById(R.id.attention_tag)).getText().toString());

        r.findViewById(R.id.attention_tag_ll).performClick();
        shadowOf(TestSupport.firstView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        assertEquals("公司", AppContext.db.findFirst(BusWaitAttentionInfo.class).getStationTag());

        TestSupport.rowView(list, 0).findViewById(R.id.attention_bus_info_rl).performClick();
        Intent wait = TestSupport.nextStarted(followed, BusWaitActivity.class);
        assertEquals("2路", wait.getStringExtra("name"));
        assertEquals(8, wait.getIntExtra("stationNum", 0));

        TestSupport.rowView(list, 0).findViewById(R.id.attention_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppContext.db.selector(BusWaitAttentionInfo.class).count());
    }

    /** 花园路 can be followed and reminded on 2路 and on B3路 (each line's stop has its own id). */
    @Test
    public void sameStopOnTwoLines() throws Exception {
        for (String line : new String[]{"2路", "B3路"}) {
            int row = line.equals("2路") ? 8 : 3; // 花园路
            tapStop(addFromArrivals(line, R.id.action_c), row);
            tapStop(addFromArrivals(line, R.id.action_a), row);
            assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, AppContext.db.selector(BusWaitAttentionInfo.class).count());
    }

    /** Saved get-on reminders poll again when the main screen opens for a logged-in user. */
    @Test
    public void remindersResumeOnMainScreen() throws Exception {
        tapStop(addFromArrivals("1路", R.id.action_a), 7); // 紫荆山: at 10:00 a bus has reached stop 7
        AlarmGetonService.stopService(app); // as when the process ends, before the first poll
        ShadowLooper.idleMainLooper();
        assertEquals(0, rung("上车提醒/紫荆山车到了"));
        AppContext.mUserModel.setUserPhoneNum("13800000000");
        Robolectric.buildActivity(YDHMainActivity.class).setup();
        TestSupport.idleUntil(() -> rung("上车提醒/紫荆山车到了") == 1);
    }
}
