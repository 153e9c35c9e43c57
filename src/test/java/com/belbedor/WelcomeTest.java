/*
 * Checks where WelcomeActivity routes: with no stored user id it starts LoginOrRegisterActivity,
 * and with a stored "currentuserid" it starts MainActivity.
 */
package com.belbedor;

import static org.junit.Assert.assertEquals;

import com.belbedor.obandapp.LoginOrRegisterActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandapp.WelcomeActivity;
import com.belbedor.utils.SharedPreferenceUtils;

import org.junit.Test;

public class WelcomeTest extends AppTest {

    @Test
    public void newUserIsSentToLoginOrRegister() {
        assertEquals(LoginOrRegisterActivity.class.getName(), nextName(open(WelcomeActivity.class)));
    }

    @Test
    public void storedUserIsSentToMain() {
        // The value is stored before open, so the id is already present when WelcomeActivity is
        // created.
        SharedPreferenceUtils.putValueAndKey(app, "currentuserid", "7");
        assertEquals(MainActivity.class.getName(), nextName(open(WelcomeActivity.class)));
    }
}
