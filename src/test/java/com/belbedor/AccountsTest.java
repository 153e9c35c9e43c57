package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbedor.context.AppContext;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Date;

public class AccountsTest extends AppTest {

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String pref(String key) {
        return SharedPreferenceUtils.getValueByKey(RuntimeEnvironment.getApplication(), key);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for this toast. */
    private static void clickUntilToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        assertTrue(toast, idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Stores something for the account through the server's own API, as another device would. */
    private static void seed(String account, String service, String method, String fields) throws Exception {
        String json = "{\"account\":\"" + account + "\",\"token\":\"" + server.token(account) + "\"," + fields + "}";
        new URL(BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), service, method,
                json, "")).openStream().close();
    }

    private static Activity login(Intent intent, String account, String pwd) {
        Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(a, R.id.loginaccountedit, account);
        type(a, R.id.loginpwdedit, pwd);
        click(a, R.id.loginokbtn);
        return a;
    }

    @Test
    public void registerWithPhone() {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = "13912345678";
        type(a, R.id.registerone_phoneedit, phone);
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerone_phoneclearlay).getVisibility());
        clickUntilToast(a, R.id.registerone_verifytxt, text(R.string.verifycodesendtophonetxt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerone_verifytimetxt).getVisibility());
        type(a, R.id.registerone_verifycodeedit, server.lastCode(phone));
        click(a, R.id.registerbtnview_nextbtn);
        assertTrue(idleUntil(() -> a.findViewById(R.id.registertwolay).getVisibility() == View.VISIBLE));

        clickUntilToast(a, R.id.registerbtnview_nextbtn, text(R.string.inputnametxt));
        type(a, R.id.registertwo_nameedit, "小明");
        click(a, R.id.registertwo_boyimg);
        click(a, R.id.registertwo_agetxt);
        ListView ages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.agepopulistview);
        ages.performItemClick(null, 3, 3);
        ((SeekBar) a.findViewById(R.id.registertwo_weightseekbar)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.registertwo_heightseekbar)).setProgress(170);
        assertEquals("60", ((TextView) a.findViewById(R.id.registertwo_weighttxt)).getText().toString());
        click(a, R.id.registerbtnview_nextbtn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.registerthreelay).getVisibility());

        type(a, R.id.registerthree_pwdedit, "abc123");
        type(a, R.id.registerthree_pwdaginedit, "abc124");
        clickUntilToast(a, R.id.registerbtnview_okbtn, text(R.string.twopwdisnotsametxt));
        type(a, R.id.registerthree_pwdaginedit, "abc123");
        click(a, R.id.registerbtnview_okbtn);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        String id = pref("currentuserid");
        assertEquals(phone, pref("currentaccount"));
        assertEquals(server.token(phone), pref("token"));
        BelbedorDBManager db = new BelbedorDBManager(a);
        assertEquals("小明", db.getUserById(id).getUserName());
        assertEquals("10000", db.getSportsSetting(new Date(), id).getValue());
        assertEquals(1290, db.getSleepSetting(new Date(), id).getStartTime());
        assertEquals("1980", db.getDietSetting(new Date(), id).getValue());
    }

    @Test
    public void loginCopiesServerData() throws Exception {
        String account = "login@example.com";
        String id = server.addUser(account, "abc123");
        String today = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
        seed(account, "sportsSettingService", "sportsSetting", "\"value\":\"8000\",\"type\":\"target\",\"setupTime\":\"" + today + "\"");
        seed(account, "sportDetailService", "uploadSports", "\"data\":[{\"itemDate\":\"" + today + "\",\"hour\":9,\"stepCount\":500}]");
        seed(account, "dietDetailService", "uploadDiet", "\"data\":[{\"itemDate\":\"" + today + "\",\"hour\":8,\"caloriesCount\":300}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        for (String bad : new String[] { "", "login@", }) {
            ShadowToast.reset();
            login(intent, bad, "abc123");
            assertEquals(text(R.string.mustinputphoneoremailtxt), ShadowToast.getTextOfLatestToast());
        }
        login(intent, account, "");
        assertEquals(text(R.string.inputpwdtxt), ShadowToast.getTextOfLatestToast());
        login(intent, account, "abc999");
        assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));

        Activity a = login(intent, account, "abc123");
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(id, pref("currentuserid"));
        assertEquals(account, pref("currentaccount"));
        BelbedorDBManager db = new BelbedorDBManager(a);
        assertEquals("8000", db.getSportsSetting(new Date(), id).getValue());
        assertEquals(420, db.getSleepSetting(new Date(), id).getEndTime());
        assertEquals("1800", db.getDietSetting(new Date(), id).getValue());
        assertEquals(500, db.getStepItemsByDate(new Date(), id).get(0).getStepCount());
        assertEquals(300, db.getCaloriesItemsByDate(new Date(), id).get(0).getCaloriesCount());

        // from=1: the user is saved and the screen closes, nothing else is fetched
        SharedPreferenceUtils.putValueAndKey(a, "currentuserid", "");
        Activity again = login(new Intent(intent).putExtra("from", 1), account, "abc123");
        assertTrue(idleUntil(again::isFinishing));
        assertEquals(id, pref("currentuserid"));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsIt() {
        String account = "reset@example.com";
        server.addUser(account, "old123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginfindbackpwdtxt);
        Activity find = Robolectric.buildActivity(FindPwdBackActivity.class, next(login)).setup().get();
        type(find, R.id.findbackpwd_phoneedit, account);
        clickUntilToast(find, R.id.findbackpwd_verifytxt, text(R.string.verifycodesendtoemailtxt));
        type(find, R.id.findbackpwd_verifycodeedit, server.lastCode(account));
        click(find, R.id.findbackpwd_nextbtn);
        Activity reset = Robolectric.buildActivity(ResetPwdActivity.class, next(find)).setup().get();
        type(reset, R.id.resetpwd_pwdedit, "new123");
        type(reset, R.id.resetpwd_pwdaginedit, "new123");
        clickUntilToast(reset, R.id.resetpwd_okbtn, text(R.string.resetpwdsuccesstxt));
        Intent toLogin = next(reset);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        login(toLogin, account, "old123");
        assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(MainActivity.class.getName(), next(login(toLogin, account, "new123")).getComponent().getClassName());
    }

    /** A logged-in user: the stored account, id and current token. */
    private static void loggedIn(String account, String pwd) {
        String id = server.addUser(account, pwd);
        SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "currentaccount", account);
        SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "currentuserid", id);
        SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "token", server.token(account));
    }

    private static Activity changePwd(Intent intent, String oldPwd, String newPwd) {
        Activity a = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        type(a, R.id.changepwd_oldpwdedit, oldPwd);
        type(a, R.id.changepwd_newpwdedit, newPwd);
        type(a, R.id.changepwd_newpwdaginedit, newPwd);
        click(a, R.id.changepwd_okbtn);
        return a;
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        loggedIn("13700000001", "old123");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tb_setting_button).performClick();
        assertTrue(idleUntil(() -> main.findViewById(R.id.settings_setpwdlay) != null));
        click(main, R.id.settings_setpwdlay);
        Intent intent = next(main);
        Activity wrong = changePwd(intent, "bad123", "new123");
        assertTrue(idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!wrong.isFinishing());
        Activity right = changePwd(intent, "old123", "new123");
        assertTrue(idleUntil(right::isFinishing));
        assertEquals(text(R.string.changepwdsuccesstxt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staleTokenAsksForLogin() {
        loggedIn("13700000002", "old123");
        SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "token", "stale");
        Activity a = changePwd(new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class), "old123", "new123");
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(text(R.string.loginaginpleasetxt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.registerone_emailedit, "new@example.com");
        clickUntilToast(a, R.id.registerone_verifytxt, text(R.string.verifycodesendtoemailtxt));
        type(a, R.id.registerone_verifycodeedit, "x" + server.lastCode("new@example.com"));
        clickUntilToast(a, R.id.registerbtnview_nextbtn, "验证码错误");
        assertEquals(View.VISIBLE, a.findViewById(R.id.registeronelay).getVisibility());
    }

    @Test
    public void inputRules() {
        assertTrue(StringUtils.isPhoneNO("13912345678"));
        assertFalse(StringUtils.isPhoneNO("1391234567") || StringUtils.isPhoneNO("23912345678"));
        assertTrue(StringUtils.isEmail("a.b@mail.example.com"));
        assertFalse(StringUtils.isEmail("a@b") || StringUtils.isEmail("a b@c.com"));
        assertTrue(StringUtils.isVerifyPwd("abc123"));
        assertFalse(StringUtils.isVerifyPwd("abc12") || StringUtils.isVerifyPwd("abc 123"));
        assertTrue(StringUtils.isVerifyNick("小明_01"));
        assertFalse(StringUtils.isVerifyNick("明") || StringUtils.isVerifyNick("a!b"));
        assertEquals(text(R.string.serverisbusytxt), StringUtils.getMsg(""));
        assertEquals("密码错误", StringUtils.getMsg("密码错误"));
    }
}
