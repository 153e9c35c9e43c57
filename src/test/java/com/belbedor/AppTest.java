/*
 * Base class for the app's Robolectric tests. It starts one in-process server per test JVM, sends
 * the app's HTTP to it through the proxy system properties, and closes the database after each
 * test. It also provides helpers to open activities, type, click and wait. idleUntil is the core
 * of every wait: it runs the main looper in small steps against real time, so replies from network
 * threads get posted and run. logIn writes the same state a real login leaves, and the record
 * builders tie items to its userId, so they need logIn to be called first.
 */
package com.belbedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belbedor.bean.DietItem;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.User;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.obandapp.LoginActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stub server in-process, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The field is static and shared by every test class in the JVM; the null check in startServer
     * means it is started only once.
     */
    protected static StubServer server;
    protected final Context app = RuntimeEnvironment.getApplication();
    /** The user logged in by logIn. */
    protected String account, userId;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which server.port() then reports.
            server = StubServer.start(0);
            // These properties apply process-wide to Java's HTTP URL connections, so requests for
            // any http address reach the server instead of the network.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @After
    public void closeDatabase() {
        // JUnit runs @After methods after every test, including failed ones.
        new BelbedorDBManager(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier done) {
        // The 10-second limit is measured on the wall clock, not on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advancing the looper clock by 20 ms runs tasks posted with a delay, such as
            // countdown ticks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to finish and post their results to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** A new user (password 123456) known to the server, stored and logged in as LoginActivity leaves it. */
    protected void logIn(User user) {
        // A random account keeps repeated calls and separate tests from colliding on the shared
        // server.
        account = UUID.randomUUID() + "@test.cn";
        // The server assigns the id; the password 123456 is the one the password-change tests use
        // as the correct old password.
        userId = server.addUser(account, "123456");
        user.setId(userId);
        new BelbedorDBManager(app).saveUser(user);
        SharedPreferenceUtils.putValueAndKey(app, "currentuserid", userId);
        SharedPreferenceUtils.putValueAndKey(app, "currentaccount", account);
        // The token is fetched from the server, so requests made as this user are accepted.
        SharedPreferenceUtils.putValueAndKey(app, "token", server.token(account));
    }

    protected String pref(String key) {
        return SharedPreferenceUtils.getValueByKey(app, key);
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible; a null intent is
        // passed as is.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        // performClick runs the listener synchronously; any network reply it causes still needs
        // the looper to be idled.
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Fills in and sends the login screen. */
    protected static Activity login(Intent intent, String account, String pwd) {
        Activity a = open(LoginActivity.class, intent);
        type(a, R.id.loginaccountedit, account);
        type(a, R.id.loginpwdedit, pwd);
        click(a, R.id.loginokbtn);
        return a;
    }

    /** Waits for the next activity this one starts. */
    protected static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes the intent it returns, so a second next() call waits for another start.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        return next[0];
    }

    protected static String nextName(Activity a) {
        return next(a).getComponent().getClassName();
    }

    protected static void awaitToast(String toast) {
        // The expected text doubles as the failure message.
        assertTrue(toast, idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Records of the logged-in user. */
    protected SportItem steps(Date date, int hour, int count) {
        SportItem s = new SportItem();
        s.setUserId(userId);
        s.setItemDate(date);
        s.setHour(hour);
        s.setStepCount(count);
        // Every step record gets calorie "12.5", which the upload test expects to find on the
        // server.
        s.setCalorie("12.5");
        return s;
    }

    protected SleepItem sleep(Date date, int start, int end, int value) {
        SleepItem s = new SleepItem();
        s.setUserId(userId);
        s.setItemDate(date);
        s.setStartMinutes(start);
        s.setEndMinutes(end);
        s.setSleepValue(value);
        return s;
    }

    protected DietItem diet(Date date, int hour, int calories) {
        DietItem d = new DietItem();
        d.setUserId(userId);
        d.setItemDate(date);
        d.setHour(hour);
        d.setCaloriesCount(calories);
        return d;
    }
}
