package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belbedor.obandapp.LoginOrRegisterActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandapp.WelcomeActivity;
import com.belbedor.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends AppTest {

    private String routeFromWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void newUserIsSentToLoginOrRegister() {
        assertEquals(LoginOrRegisterActivity.class.getName(), routeFromWelcome());
    }

    @Test
    public void storedUserIsSentToMain() {
        SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "currentuserid", "7");
        assertEquals(MainActivity.class.getName(), routeFromWelcome());
    }
}
