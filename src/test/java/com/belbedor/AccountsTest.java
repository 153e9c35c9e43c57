/*
 * Drives the account screens end to end under Robolectric against the in-process server:
 * registering by phone, logging in with data copied from the server, resetting and changing a
 * password, a refused stale token and a wrong verification code, plus the input checks in
 * StringUtils. Each test opens an activity with the AppTest helpers, types into fields and clicks.
 * Server replies only arrive while the main looper is idled, so the tests then wait on a toast or
 * on the next started activity. Results are checked in shared preferences, in BelbedorDBManager's
 * tables and on the server. seed writes data on the server before a login, so the login test finds
 * data that the device did not create.
 */
package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belbedor.bean.User;
import com.belbedor.context.AppContext;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.obandapp.ChangePwdActivity;
import com.belbedor.obandapp.FindPwdBackActivity;
import com.belbedor.obandapp.LoginActivity;
import com.belbedor.obandapp.ResetPwdActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandapp.RegisterActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountsTest extends AppTest {

    /**
     * Reads a string resource of the app, so assertions follow the resource text instead of
     * keeping copies of it. It overloads AppTest's text(Activity, int), which reads a view
     * instead.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Clicks and waits for this toast. */
    private static void clickUntilToast(Activity a, int id, String toast) {
        // Clearing first means an earlier toast with the same text cannot satisfy awaitToast
        // before this click's reply has arrived.
        ShadowToast.reset();
        click(a, id);
        awaitToast(toast);
    }

    /** Stores something for the account through the server's own API, as another device would. */
    private static void seed(String account, String service, String method, String fields) throws Exception {
        // The JSON is built by concatenation with no escaping: the account, the server's token for
        // it, then fields exactly as given. fields must therefore be JSON members without braces;
        // for example "\"value\":\"8000\"" gives {"account":"a","token":"t","value":"8000"}.
        String json = "{\"account\":\"" + account + "\",\"token\":\"" + server.token(account) + "\"," + fields + "}";
        // The URL comes from the app's own appendUrlWithToken for the "SSO" address, so it has the
        // shape the app sends. openStream issues the request through the proxy set in AppTest, and
        // closing it discards the reply.
        new URL(BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), service, method,
                json, "")).openStream().close();
    }

    @Test
    public void registerWithPhone() {
        Activity a = open(RegisterActivity.class);
        String phone = "13912345678";
        type(a, R.id.registerone_phoneedit, phone);
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerone_phoneclearlay).getVisibility());
        // The code is only sent for a valid phone number, and the confirmation toast follows the
        // server's reply.
        clickUntilToast(a, R.id.registerone_verifytxt, text(R.string.verifycodesendtophonetxt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerone_verifytimetxt).getVisibility());
        // the countdown's ticks leave the loading dialog of a pending check open
        RegisterActivity register = (RegisterActivity) a;
        register.showLoadingDialog();
        // Advancing the looper clock by 2 s lets the countdown tick while the dialog is shown; the
        // next assertion shows the ticks do not close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(register.isShow());
        register.dismissLoadingDialog();
        // server.lastCode returns the code sent to this phone, so the check on the next line
        // succeeds.
        type(a, R.id.registerone_verifycodeedit, server.lastCode(phone));
        click(a, R.id.registerbtnview_nextbtn);
        // Page two becomes visible only after the server accepts the code, so the test polls for
        // it instead of asserting at once.
        assertTrue(idleUntil(() -> a.findViewById(R.id.registertwolay).getVisibility() == View.VISIBLE));

        // Pressing next with an empty name is refused with a toast, and the page stays on page
        // two.
        clickUntilToast(a, R.id.registerbtnview_nextbtn, text(R.string.inputnametxt));
        type(a, R.id.registertwo_nameedit, "小明");
        click(a, R.id.registertwo_boyimg);
        click(a, R.id.registertwo_agetxt);
        // The age picker opens as a popup window; its list is reached through the latest popup and
        // row 3 is clicked. The chosen age is not asserted.
        ListView ages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.agepopulistview);
        ages.performItemClick(null, 3, 3);
        ((SeekBar) a.findViewById(R.id.registertwo_weightseekbar)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.registertwo_heightseekbar)).setProgress(170);
        // The weight label follows the seek bar, so progress 60 reads "60".
        assertEquals("60", text(a, R.id.registertwo_weighttxt));
        click(a, R.id.registerbtnview_nextbtn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerthreelay).getVisibility());

        type(a, R.id.registerthree_pwdedit, "abc123");
        type(a, R.id.registerthree_pwdaginedit, "abc124");
        // abc123 and abc124 differ, so the mismatch toast appears and the screen does not move on.
        clickUntilToast(a, R.id.registerbtnview_okbtn, text(R.string.twopwdisnotsametxt));
        type(a, R.id.registerthree_pwdaginedit, "abc123");
        click(a, R.id.registerbtnview_okbtn);
        // Confirming with matching passwords starts MainActivity, which nextName waits for.
        assertEquals(MainActivity.class.getName(), nextName(a));

        // Registration stores the new user id, the account and the server's token in shared
        // preferences.
        String id = pref("currentuserid");
        assertEquals(phone, pref("currentaccount"));
        assertEquals(server.token(phone), pref("token"));
        BelbedorDBManager db = new BelbedorDBManager(a);
        // The name typed on page two is saved to the local user row under the stored id.
        assertEquals("小明", db.getUserById(id).getUserName());
        // A new user also gets today's default step, sleep and diet settings, checked here by
        // their stored values.
        assertEquals("10000", db.getSportsSetting(new Date(), id).getValue());
        assertEquals(1290, db.getSleepSetting(new Date(), id).getStartTime());
        assertEquals("1980", db.getDietSetting(new Date(), id).getValue());
    }

    @Test
    public void loginCopiesServerData() throws Exception {
        String account = "login@example.com";
        String id = server.addUser(account, "abc123");
        // Server records carry their day as yyyy-MM-dd, so today's records are seeded in that
        // form.
        String today = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
        // The server gets a step target of 8000 and one record each of steps (500 at hour 9),
        // calories (300 at hour 8) and sleep (minutes 0 to 120).
        seed(account, "sportsSettingService", "sportsSetting", "\"value\":\"8000\",\"type\":\"target\",\"setupTime\":\"" + today + "\"");
        seed(account, "sportDetailService", "uploadSports", "\"data\":[{\"itemDate\":\"" + today + "\",\"hour\":9,\"stepCount\":500}]");
        seed(account, "dietDetailService", "uploadDiet", "\"data\":[{\"itemDate\":\"" + today + "\",\"hour\":8,\"caloriesCount\":300}]");
        seed(account, "sleepDetailService", "uploadSleep", "\"data\":[{\"itemDate\":\"" + today + "\",\"startMinutes\":0,\"endMinutes\":120}]");
        Intent intent = new Intent(app, LoginActivity.class);
        // An empty account and "login@" are neither phone nor email. The toast is asserted right
        // after the click without idling, so it is raised before any reply could arrive.
        for (String bad : new String[] { "", "login@", }) {
            ShadowToast.reset();
            login(intent, bad, "abc123");
            assertEquals(text(R.string.mustinputphoneoremailtxt), ShadowToast.getTextOfLatestToast());
        }
        // An empty password is refused in the same immediate way.
        login(intent, account, "");
        assertEquals(text(R.string.inputpwdtxt), ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server and its error text is shown as a toast, so this
        // check has to wait.
        login(intent, account, "abc999");
        awaitToast("密码错误");

        Activity a = login(intent, account, "abc123");
        assertEquals(MainActivity.class.getName(), nextName(a));
        assertEquals(id, pref("currentuserid"));
        assertEquals(account, pref("currentaccount"));
        BelbedorDBManager db = new BelbedorDBManager(a);
        // The step target is the seeded 8000, not the registration default of 10000.
        assertEquals("8000", db.getSportsSetting(new Date(), id).getValue());
        assertEquals(420, db.getSleepSetting(new Date(), id).getEndTime());
        assertEquals("1800", db.getDietSetting(new Date(), id).getValue());
        // Each seeded record is stored locally, and each one is the first item for today.
        assertEquals(500, db.getStepItemsByDate(new Date(), id).get(0).getStepCount());
        assertEquals(300, db.getCaloriesItemsByDate(new Date(), id).get(0).getCaloriesCount());
        // The sleep query covers minutes 0 to 720, which contains the seeded 0–120 record.
        assertEquals(120, db.getSleepItems(new Date(), 0, 720, id).get(0).getEndMinutes());
        // the copies count as uploaded: a sync does not send them back
        assertTrue(db.getStepItemsNotUpLoadByUser(id).isEmpty());
        assertTrue(db.getSleepItemNotUpLoadByUser(id).isEmpty());

        // from=1: the user is saved and the screen closes, nothing else is fetched
        SharedPreferenceUtils.putValueAndKey(a, "currentuserid", "");
        Activity again = login(new Intent(intent).putExtra("from", 1), account, "abc123");
        assertTrue(idleUntil(again::isFinishing));
        assertEquals(id, pref("currentuserid"));
        // A null here means no MainActivity or any other screen was started.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsIt() {
        String account = "reset@example.com";
        server.addUser(account, "old123");
        Activity login = open(LoginActivity.class);
        click(login, R.id.loginfindbackpwdtxt);
        // Robolectric records started activities without launching them, so each screen in the
        // chain is built from the intent that the screen before it sent.
        Activity find = open(FindPwdBackActivity.class, next(login));
        type(find, R.id.findbackpwd_phoneedit, account);
        // An email account gets the sent-to-email toast rather than the phone one.
        clickUntilToast(find, R.id.findbackpwd_verifytxt, text(R.string.verifycodesendtoemailtxt));
        type(find, R.id.findbackpwd_verifycodeedit, server.lastCode(account));
        click(find, R.id.findbackpwd_nextbtn);
        Activity reset = open(ResetPwdActivity.class, next(find));
        type(reset, R.id.resetpwd_pwdedit, "new123");
        type(reset, R.id.resetpwd_pwdaginedit, "new123");
        clickUntilToast(reset, R.id.resetpwd_okbtn, text(R.string.resetpwdsuccesstxt));
        // The reset screen routes to LoginActivity; its intent is reused for both logins below.
        Intent toLogin = next(reset);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The old password is refused once the reset has been made.
        login(toLogin, account, "old123");
        awaitToast("密码错误");
        assertEquals(MainActivity.class.getName(), nextName(login(toLogin, account, "new123")));
    }

    /**
     * Opens a new ChangePwdActivity, types the old password and the new one twice, and clicks OK.
     * It returns without waiting, so each caller chooses what to await.
     */
    private static Activity changePwd(Intent intent, String oldPwd, String newPwd) {
        Activity a = open(ChangePwdActivity.class, intent);
        type(a, R.id.changepwd_oldpwdedit, oldPwd);
        type(a, R.id.changepwd_newpwdedit, newPwd);
        type(a, R.id.changepwd_newpwdaginedit, newPwd);
        click(a, R.id.changepwd_okbtn);
        return a;
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        // logIn creates the account with password 123456, which is the correct old password below.
        logIn(new User());
        Activity main = open(MainActivity.class);
        click(main, R.id.tb_setting_button);
        // The settings page is loaded after the tab click, so the test polls until its layout
        // exists.
        assertTrue(idleUntil(() -> main.findViewById(R.id.settings_setpwdlay) != null));
        click(main, R.id.settings_setpwdlay);
        Intent intent = next(main);
        List<String> urls = new ArrayList<>();
        // Records the URL of every request the app's queue finishes from here on, including both
        // password changes.
        BelbedorApplication.getmRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        Activity wrong = changePwd(intent, "bad123", "new123");
        awaitToast("原密码错误");
        // A refused old password keeps the screen open for another try.
        assertTrue(!wrong.isFinishing());
        Activity right = changePwd(intent, "123456", "new123");
        assertTrue(idleUntil(right::isFinishing));
        assertEquals(text(R.string.changepwdsuccesstxt), ShadowToast.getTextOfLatestToast());
        // the passwords travel in the request body, not in its URL
        assertTrue(urls.size() >= 2);
        assertFalse(urls.toString(), urls.toString().contains("new123"));
    }

    @Test
    public void staleTokenAsksForLogin() {
        logIn(new User());
        // The server does not know the token "stale", so the change request is refused as
        // unauthorised.
        SharedPreferenceUtils.putValueAndKey(app, "token", "stale");
        Activity a = changePwd(new Intent(app, ChangePwdActivity.class), "123456", "new123");
        // The app answers by routing to LoginActivity with the log-in-again toast.
        assertEquals(LoginActivity.class.getName(), nextName(a));
        assertEquals(text(R.string.loginaginpleasetxt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity a = open(RegisterActivity.class);
        type(a, R.id.registerone_emailedit, "new@example.com");
        clickUntilToast(a, R.id.registerone_verifytxt, text(R.string.verifycodesendtoemailtxt));
        // The "x" prefix makes the typed code differ from the code that was sent.
        type(a, R.id.registerone_verifycodeedit, "x" + server.lastCode("new@example.com"));
        clickUntilToast(a, R.id.registerbtnview_nextbtn, "验证码错误");
        // After the refusal the form stays on page one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.registeronelay).getVisibility());
    }

    @Test
    public void inputRules() {
        // An 11-digit number starting with 1 passes; 10 digits or a leading 2 fail.
        assertTrue(StringUtils.isPhoneNO("13912345678"));
        assertFalse(StringUtils.isPhoneNO("1391234567") || StringUtils.isPhoneNO("23912345678"));
        // A dotted domain passes; "a@b" and an address containing a space fail.
        assertTrue(StringUtils.isEmail("a.b@mail.example.com"));
        assertFalse(StringUtils.isEmail("a@b") || StringUtils.isEmail("a b@c.com"));
        // Six characters pass; five characters or an embedded space fail.
        assertTrue(StringUtils.isVerifyPwd("abc123"));
        assertFalse(StringUtils.isVerifyPwd("abc12") || StringUtils.isVerifyPwd("abc 123"));
        // Chinese characters with an underscore and digits pass; a single character or "!" fail.
        assertTrue(StringUtils.isVerifyNick("小明_01"));
        assertFalse(StringUtils.isVerifyNick("明") || StringUtils.isVerifyNick("a!b"));
        // getMsg turns an empty message into the server-busy text and returns any other text
        // unchanged.
        assertEquals(text(R.string.serverisbusytxt), StringUtils.getMsg(""));
        assertEquals("密码错误", StringUtils.getMsg("密码错误"));
    }
}
