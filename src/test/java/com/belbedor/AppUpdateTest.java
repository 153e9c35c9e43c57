/*
 * Tests the update offer shown when WelcomeActivity starts. start() makes the server offer version
 * 2 with an update type, a note and APK bytes, sets a connected network of a chosen type, and
 * opens the screen. Each test then clicks dialog buttons and waits for the dialog that follows. It
 * checks where the app routes next, which toast appears, and whether the installer receives the
 * downloaded file. After each test the offer is replaced so the next test sees only what it sets
 * itself.
 */
package com.belbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.belbedor.obandapp.LoginOrRegisterActivity;
import com.belbedor.obandapp.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The update offered at start: tips or force dialog, size tip on a mobile network, download and installer. */
public class AppUpdateTest extends AppTest {
    /**
     * 2048 zero bytes; the mobile-network tip shows this size as 2048 / 1024 = "2.00KB".
     */
    private static final byte[] APK = new byte[2048];

    private WelcomeActivity welcome;

    @After
    public void offerNoNewerVersion() {
        // Runs after every test, so no test's offer carries over to the next.
        server.offerVersion(1, 0, "", null);
    }

    private AlertDialog start(int updatetype, byte[] apk, int networkType) {
        // As the tests use it, type 0 gives the optional tips dialog and type 1 gives the forced
        // one; a null apk makes the download fail.
        server.offerVersion(2, updatetype, "修复若干问题", apk);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is connected and of the given type; a mobile type puts a size tip
        // before the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        welcome = open(WelcomeActivity.class);
        // With no previous dialog, any dialog counts as the next one.
        return nextDialog(null);
    }

    private static AlertDialog nextDialog(AlertDialog previous) {
        AlertDialog[] d = new AlertDialog[1];
        // A clicked dialog can remain the latest one until its successor is shown, so the wait
        // also requires a different instance.
        assertTrue(idleUntil(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0] != previous));
        return d[0];
    }

    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Only fit for buttons that open another dialog; otherwise the wait times out and the
        // assertion fails.
        return nextDialog(dialog);
    }

    private void assertInstallerOpened() throws Exception {
        // After the download the app starts ACTION_VIEW with the APK MIME type; the file at the
        // data URI's path must hold exactly the bytes the server served.
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void optionalUpdateOnWifiDownloadsAndInstallsThenRoutesOn() throws Exception {
        AlertDialog tips = start(0, APK, ConnectivityManager.TYPE_WIFI);
        assertEquals("发现新版本", shadowOf(tips).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(tips).getMessage().toString());
        // Accepting starts the download behind a progress dialog.
        assertTrue(click(tips, AlertDialog.BUTTON_POSITIVE) instanceof ProgressDialog);
        // The app routes on before the installer opens, so the started intents come in that order.
        assertEquals(LoginOrRegisterActivity.class.getName(), nextName(welcome));
        assertInstallerOpened();
    }

    @Test
    public void optionalUpdateCancelRoutesOn() {
        start(0, APK, ConnectivityManager.TYPE_WIFI).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginOrRegisterActivity.class.getName(), nextName(welcome));
        // Nothing follows the route, so no installer was opened.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateOnMobileShowsSizeFirstAndCancelRoutesOn() {
        AlertDialog sizeTip = click(start(0, APK, ConnectivityManager.TYPE_MOBILE), AlertDialog.BUTTON_POSITIVE);
        assertEquals("流量提示", shadowOf(sizeTip).getTitle().toString());
        // The size tip's message ends with the package size: 2048 bytes reads "2.00KB".
        assertTrue(shadowOf(sizeTip).getMessage().toString().endsWith("2.00KB"));
        sizeTip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginOrRegisterActivity.class.getName(), nextName(welcome));
    }

    @Test
    public void forcedUpdateInstallsAndItsDismissalClosesTheApp() throws Exception {
        AlertDialog force = start(1, APK, ConnectivityManager.TYPE_WIFI);
        // The forced dialog hides its cancel button, so the update cannot be declined.
        assertEquals(View.GONE, force.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        AlertDialog progress = click(force, AlertDialog.BUTTON_POSITIVE);
        // After the download the progress dialog closes and the welcome screen finishes.
        assertTrue(idleUntil(() -> !progress.isShowing() && welcome.isFinishing()));
        assertInstallerOpened();
    }

    @Test
    public void failedDownloadSaysSoAndInstallsNothing() {
        // A null apk makes the download fail: the app routes on, shows the failure toast and opens
        // no installer.
        click(start(0, null, ConnectivityManager.TYPE_WIFI), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginOrRegisterActivity.class.getName(), nextName(welcome));
        assertEquals("新版本下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
