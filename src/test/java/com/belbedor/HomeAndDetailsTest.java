/*
 * Drives the home screen and the sport, sleep and diet detail pages under Robolectric. Each test
 * uses a logged-in user whose targets and records are written straight into the local database or
 * uploaded to the stub server first. Each test calls login() before targets() or any db use,
 * because login() is what creates the manager the helpers write through. Local rows feed the view
 * of today. Rows that exist only on the server reach a page when a swipe moves to an earlier day,
 * and the test then checks that they were also stored locally.
 */
package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belbedor.bean.DietItem;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.RspSportsDetailEntity;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.biz.session.BizDietDataSession;
import com.belbedor.biz.session.BizSleepDataSession;
import com.belbedor.biz.session.BizSportsDataSession;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.obandapp.DeviceSyncActivity;
import com.belbedor.obandapp.DietDetailActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandapp.SleepDetailActivity;
import com.belbedor.obandapp.SleepTimeSettingActivity;
import com.belbedor.obandapp.SportDetailActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CircleProgressBarView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HomeAndDetailsTest extends AppTest {

    /**
     * Both dates are fixed when the test instance is built, so every row and check in one test
     * refers to the same instant.
     */
    private final Date today = new Date();
    private final Date yesterday = day(-1);
    private BelbedorDBManager db;

    private static Date day(int offset) {
        // The 24L makes the product long, so offsets of many days don't overflow int milliseconds;
        // the result keeps the current time of day, shifted by whole 24-hour spans.
        return new Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000);
    }

    /** A girl with 70 cm steps, logged in here and on the stub server. */
    private void login() {
        User u = new User();
        u.setUserName("小红");
        u.setSex("0");
        u.setStepDistance("70");
        logIn(u);
        // db is only assigned here, so targets() and the tests hit a null manager unless login()
        // runs first.
        db = new BelbedorDBManager(app);
    }

    /** Targets set up yesterday; the sleep plan only when start and end are given. */
    private void targets(String steps, String calories, int... sleepStartEnd) {
        SportSetting sport = new SportSetting();
        sport.setUserId(userId);
        sport.setValue(steps);
        // Though dated yesterday, these targets are the ones read for today, which the 10000-step
        // remark on the home screen relies on.
        sport.setSetupTime(yesterday);
        db.addSportsSetting(sport);
        DietSetting diet = new DietSetting();
        diet.setUserId(userId);
        diet.setValue(calories);
        diet.setSetupTime(yesterday);
        db.addDietSetting(diet);
        // With no sleep values the plan is left out; when given, index 0 is the start and 1 the
        // end, in minutes after midnight, e.g. 22 * 60 = 1320 for 22:00.
        if (sleepStartEnd.length == 0) {
            return;
        }
        SleepSetting sleep = new SleepSetting();
        sleep.setUserId(userId);
        sleep.setStartTime(sleepStartEnd[0]);
        sleep.setEndTime(sleepStartEnd[1]);
        sleep.setSetupTime(yesterday);
        db.addSleepSetting(sleep);
    }

    /** A finger moving dx pixels across the screen. */
    private static void swipe(Activity a, float dx) {
        // Down at (400, 600), a move halfway and an up at 400 + dx, 20 ms apart at one height; a
        // positive dx moves right, which the detail pages take as going back a day, a negative one
        // as going forward.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 600, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 600, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 600, 0));
        // Lets the page settle after the gesture before the caller reads its views.
        idleUntil(() -> true);
    }

    private MainActivity home() {
        MainActivity main = open(MainActivity.class);
        // Waits until the home ring exists, so later findViewById calls don't come back null while
        // the home content is still being put in place.
        assertTrue(idleUntil(() -> main.findViewById(R.id.main_sportbar) != null));
        return main;
    }

    @Test
    public void homeShowsTodayAgainstTargetsAndRingsOpenPages() {
        login();
        // Targets: 10000 steps, 2000 kcal, and a sleep plan from 22:00 to 7:00, nine hours.
        targets("10000", "2000", 22 * 60, 7 * 60);
        db.addStepItem(steps(today, 9, 5000));
        db.addOrUpdateDietItem(diet(today, 8, 500));
        // the night crosses midnight: 23:00-24:00 deep yesterday, 0:00-5:00 light today
        db.addSleepItem(sleep(yesterday, 23 * 60, 24 * 60, 0));
        db.addSleepItem(sleep(today, 0, 5 * 60, 1));
        MainActivity main = home();

        assertEquals("小红", text(main, R.id.main_nicktxt));
        assertNotNull(((TextView) main.findViewById(R.id.main_nicktxt)).getCompoundDrawables()[2]);
        // 5000 of 10000 steps is 50.0%; 5000 steps of 70 cm are 350000 cm, which reads 3.50 in
        // kilometres.
        assertEquals("50.0%", text(main, R.id.main_sportpercenttxt));
        assertEquals("目标：10000步", text(main, R.id.main_sportremarktxt));
        assertEquals("3.50", text(main, R.id.main_distancetxt));
        assertEquals("12.50", text(main, R.id.main_heattxt));
        // 500 of 2000 kcal is 25.0%, leaving 1500 to eat.
        assertEquals("25.0%", text(main, R.id.main_dietpercenttxt));
        assertEquals("建议还可摄入1500千卡", text(main, R.id.main_dietremarktxt));
        // One deep hour plus five light hours make 6 of the planned 9 hours, 66.7%, and the deep
        // hour is 1 of those 6, 16.7%.
        assertEquals("66.7%", text(main, R.id.main_sleeppercenttxt));
        assertEquals("其中深睡眠占16.7%的时间", text(main, R.id.main_sleepremarktxt));
        CircleProgressBarView sport = main.findViewById(R.id.main_sportbar);
        CircleProgressBarView sleep = main.findViewById(R.id.main_sleepbar);
        CircleProgressBarView diet = main.findViewById(R.id.main_dietbar);
        // The rings run on a 360 scale: 50% gives 180, 25% gives 90 and 6/9 gives 240; polled,
        // since the bars may reach these values only after the texts are set.
        assertTrue(idleUntil(() -> sport.getProgress() == 180 && diet.getProgress() == 90
                && sleep.getProgress() == 240));

        // Each ring opens its own detail page.
        sport.performClick();
        assertEquals(SportDetailActivity.class.getName(), nextName(main));
        sleep.performClick();
        assertEquals(SleepDetailActivity.class.getName(), nextName(main));
        diet.performClick();
        assertEquals(DietDetailActivity.class.getName(), nextName(main));
    }

    @Test
    public void zeroTargetsReadAsFullAndHideTheRemark() {
        login();
        // Zero targets and no sleep plan: every percentage reads 100% whatever was recorded, the
        // full ring is 360, and the diet remark is hidden.
        targets("0", "0");
        db.addOrUpdateDietItem(diet(today, 8, 500));
        MainActivity main = home();
        assertEquals("100%", text(main, R.id.main_sportpercenttxt));
        assertEquals("100%", text(main, R.id.main_dietpercenttxt));
        assertEquals("100%", text(main, R.id.main_sleeppercenttxt));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_dietremarktxt).getVisibility());
        CircleProgressBarView sport = main.findViewById(R.id.main_sportbar);
        assertTrue(idleUntil(() -> sport.getProgress() == 360));
    }

    @Test
    public void sportPageShowsDaySwipesBackToServerDayAndStopsAtToday() throws Exception {
        login();
        // Two hours of today, 3000 + 2000, make the 5000 total; yesterday exists only on the
        // server.
        db.addStepItem(steps(today, 8, 3000));
        db.addStepItem(steps(today, 9, 2000));
        new BizSportsDataSession(app).uploadSports(Arrays.asList(steps(yesterday, 10, 1234)), account);
        SportDetailActivity page = open(SportDetailActivity.class);
        String todayText = StringUtils.dateToString(today, "yyyy-MM-dd");
        assertEquals(todayText, text(page, R.id.sportdetail_datetxt));
        assertEquals("5000", text(page, R.id.sportfirsttotalsteptxt));
        assertEquals("3.50", text(page, R.id.sportfirsttotaldistancetxt));

        swipe(page, -300); // towards tomorrow: stays on today
        assertEquals(todayText, text(page, R.id.sportdetail_datetxt));
        assertEquals("5000", text(page, R.id.sportfirsttotalsteptxt));

        swipe(page, 300); // the day before, asked from the server and stored
        assertEquals(StringUtils.dateToString(yesterday, "yyyy-MM-dd"), text(page, R.id.sportdetail_datetxt));
        assertTrue(idleUntil(() -> "1234".equals(text(page, R.id.sportsecondtotalsteptxt))));
        // The fetched day is kept in the local database, not only shown.
        assertEquals(1234, db.getStepItemsByDate(yesterday, userId).get(0).getStepCount());

        // Going forward again returns to today with its local total.
        swipe(page, -300);
        assertEquals(todayText, text(page, R.id.sportdetail_datetxt));
        assertTrue(idleUntil(() -> "5000".equals(text(page, R.id.sportfirsttotalsteptxt))));

        click(page, R.id.sportdetail_btn);
        assertEquals(DeviceSyncActivity.class.getName(), nextName(page));

        // the Y scale tops at the day's largest count, in whatever order the hours arrive
        page.callBizGetSportsCallBack(new Gson().fromJson("{\"code\":\"ok\",\"result\":[{\"hour\":8,\"stepCount\":1500},"
                + "{\"hour\":9,\"stepCount\":4100}]}", RspSportsDetailEntity.class));
        // scaleYList is read by reflection; its index 4 is the top label, 4100 rather than 1500.
        assertEquals("4100", ((List<?>) ReflectionHelpers.getField(page, "scaleYList")).get(4));
    }

    @Test
    public void sleepPageShowsNightSwipesBackToServerNightAndStopsAtToday() throws Exception {
        login();
        // Plan 22:30 to 7:05, i.e. 1350 and 425 minutes; last night is 22:30-24:00 deep yesterday,
        // 0:00-3:00 light and 3:00-4:00 deep today.
        targets("0", "0", 22 * 60 + 30, 7 * 60 + 5);
        db.addSleepItem(sleep(yesterday, 22 * 60 + 30, 24 * 60, 0));
        db.addSleepItem(sleep(today, 0, 3 * 60, 1));
        db.addSleepItem(sleep(today, 3 * 60, 4 * 60, 0));
        // the server also holds the neighbouring nights' ends: the morning of day -2 and yesterday evening
        new BizSleepDataSession(app).uploadSleep(Arrays.asList(sleep(day(-2), 0, 60, 0), sleep(day(-2), 23 * 60, 24 * 60, 1),
                sleep(yesterday, 0, 2 * 60, 0), sleep(yesterday, 23 * 60, 24 * 60, 1)), account);
        SleepDetailActivity page = open(SleepDetailActivity.class);
        ViewSwitcher switcher = page.findViewById(R.id.sleepdetail_switcher);
        assertEquals("22:30", text(page, R.id.sleepfirststarttimetxt));
        assertEquals("7:05", text(page, R.id.sleepfirstendtimetxt));
        // Light is the 3 hours after midnight; deep is the 1.5 hours before midnight plus the hour
        // from 3:00, 2.5.
        assertEquals("3.0", text(page, R.id.sleepfirstlighthourstxt));
        assertEquals("2.5", text(page, R.id.sleepfirstdelphhourstxt));

        swipe(page, -300); // towards tomorrow: stays on last night
        assertEquals(0, switcher.getDisplayedChild());

        swipe(page, 300); // the night before, asked from the server and stored
        assertEquals(1, switcher.getDisplayedChild());
        // The night before takes the day -2 evening hour as light (1.0) and yesterday's 0:00-2:00
        // as deep (2.0); the day -2 morning and yesterday evening belong to other nights.
        assertTrue(idleUntil(() -> "1.0".equals(text(page, R.id.sleepsecondlighthourstxt))));
        assertEquals("2.0", text(page, R.id.sleepseconddelphhourstxt));
        // Only the fetched 0:00-2:00 row lies between minutes 0 and 720 of yesterday, since the
        // local 22:30 row starts after noon.
        assertEquals(1, db.getSleepItems(yesterday, 0, 720, userId).size());

        // The right button in the title leads to the sleep time settings, and the bottom button to
        // device sync.
        click(page, R.id.titleRightsleep);
        assertEquals(SleepTimeSettingActivity.class.getName(), nextName(page));
        click(page, R.id.sleepdetail_btn);
        assertEquals(DeviceSyncActivity.class.getName(), nextName(page));
    }

    @Test
    public void dietPageFetchesTheDayAndRecordsCaloriesEatenNow() throws Exception {
        login();
        // Only a 2000 kcal target is set; today's 300 kcal meal at hour 7 lives on the server
        // until the page fetches it.
        targets("0", "2000");
        new BizDietDataSession(app).uploadDiet(Arrays.asList(diet(today, 7, 300)), account);
        DietDetailActivity page = open(DietDetailActivity.class);
        assertTrue(idleUntil(() -> "今日已摄入：300千卡".equals(text(page, R.id.dietdetail_totaltxt))));
        assertEquals("目标：2000千卡", text(page, R.id.dietdetail_targettxt));
        // The fetched meal is stored locally as one row.
        assertEquals(1, db.getCaloriesItemsByDate(today, userId).size());
        ListView list = page.findViewById(R.id.dietdetail_list);
        assertEquals(1, list.getAdapter().getCount());
        // a recycled row bound to a record without a food image drops the picture it held
        View row = list.getAdapter().getView(0, null, list);
        ImageView img = row.findViewById(R.id.calorieitem_img);
        Drawable earlier = new ColorDrawable(0xffff0000);
        img.setImageDrawable(earlier);
        // Passing row back as the convertView is what makes it a recycled row here.
        list.getAdapter().getView(0, row, list);
        assertTrue(img.getDrawable() != earlier);

        View dietButton = page.findViewById(R.id.base_title_rightdiet);
        // The diet entry button in the title is shown on this page.
        assertEquals(View.VISIBLE, dietButton.getVisibility());
        dietButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty field adds nothing and asks for a number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("请输入摄入的千卡数");

        dietButton.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "今日已摄入：500千卡".equals(text(page, R.id.dietdetail_totaltxt))));
        assertEquals(500, db.getCaloriesItemsByDate(today, userId).stream().mapToInt(DietItem::getCaloriesCount).sum());

        // server copies merge with the uploaded diet rows of their day and hour, not the step rows
        db.addStepItemFromServer(steps(yesterday, 9, 100));
        // The step row shares yesterday hour 9 with the second diet record below, yet hour 9 still
        // appears among the diet rows.
        db.addDietItemFromServer(diet(yesterday, 8, 300));
        // Hour 8 is already present from the server copy, so the result holds hours 8 and 9 once
        // each, with no second hour-8 row.
        db.updateDietItem(userId, new ArrayList<>(Arrays.asList(diet(yesterday, 8, 300), diet(yesterday, 9, 200))),
                yesterday, yesterday, true);
        assertEquals("[8, 9]", db.getCaloriesItemsByDate(yesterday, userId).stream().map(DietItem::getHour).sorted().toList().toString());
    }
}
