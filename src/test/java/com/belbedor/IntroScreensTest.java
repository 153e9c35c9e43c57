/*
 * Walks the screens around sign-in: the guide pages, the screens that ask whether the user has a
 * band, the website page and the personal info screens. Each test opens an activity, clicks or
 * flings it, and checks which activity it started next or whether it is finishing. The guide's
 * shown flag is kept in shared preferences.
 */
package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.belbedor.context.AppContext;
import com.belbedor.obandapp.GuideActivity;
import com.belbedor.obandapp.HasBelbedorActivity;
import com.belbedor.obandapp.HasNoBelbedorActivity;
import com.belbedor.obandapp.InputPersonalInfoActivity;
import com.belbedor.obandapp.LoginOrRegisterActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandapp.PersonalInfoActivity;
import com.belbedor.obandapp.RegisterActivity;
import com.belbedor.obandapp.WebsiteActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.widget.ViewFlow;

import org.junit.Test;

/** Guide pages, the has-band and no-band screens, the website page and the personal info screens. */
public class IntroScreensTest extends AppTest {

    /**
     * Clicks the view and returns the class name of the activity that click started.
     */
    private static String clickAndNext(Activity activity, int id) {
        click(activity, id);
        return nextName(activity);
    }

    private static void fling(View view, int y) {
        // A fixed down, move and up at x 300, 200 and 100 within 20 ms: a fast 200-pixel leftward
        // fling at height y, which turns one page.
        long t = 1000;
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0, 300 }, { MotionEvent.ACTION_MOVE, 10, 200 },
                { MotionEvent.ACTION_UP, 20, 100 } }) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], e[2], y, 0));
        }
    }

    @Test
    public void guideIsSkippedOrFlungThroughSixPagesAndTheLastButtonOpensMain() {
        GuideActivity skipped = open(GuideActivity.class);
        // The skip button marks the guide as shown with "1", opens the main screen and closes the
        // guide.
        click(skipped, R.id.guideitemrightbtn);
        assertEquals("1", pref("guideshow"));
        assertEquals(MainActivity.class.getName(), nextName(skipped));
        assertTrue(skipped.isFinishing());
        // Resets the flag, so the later check sees the last page's button set it again.
        SharedPreferenceUtils.putValueAndKey(app, "guideshow", "");

        GuideActivity guide = open(GuideActivity.class);
        ViewFlow flow = guide.findViewById(R.id.guideviewflow);
        assertEquals(6, flow.getAdapter().getCount());
        int width = flow.getWidth();
        for (int page = 1; page <= 6; page++) {
            fling(flow, flow.getHeight() / 2);
            // Six flings over six pages: the scroll stops at page index 5, so the sixth fling
            // stays at 5 * width; e.g. page 3 expects 3 * width.
            int target = Math.min(page, 5) * width;
            // computeScroll stands in for the frames a screen would draw
            assertTrue(idleUntil(() -> {
                flow.computeScroll();
                return flow.getScrollX() == target;
            }));
        }
        // The last page's bottom button is visible and does what skip does.
        View last = flow.getChildAt(flow.getChildCount() - 1).findViewById(R.id.guideitembottombtn);
        assertTrue(last.isShown());
        last.performClick();
        assertEquals("1", pref("guideshow"));
        assertEquals(MainActivity.class.getName(), nextName(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void bandScreensLeadOnAndTheWebsitePageOpensTheSite() {
        Activity has = open(HasBelbedorActivity.class);
        // Having a band leads to sign-in; not having one leads to the no-band screen.
        assertEquals(LoginOrRegisterActivity.class.getName(), clickAndNext(has, R.id.hasobandlay));
        assertEquals(HasNoBelbedorActivity.class.getName(), clickAndNext(has, R.id.hasnoobandlay));
        Activity none = open(HasNoBelbedorActivity.class);
        // Without a band the user can register or open the website page, which loads the address
        // AppContext gives.
        assertEquals(RegisterActivity.class.getName(), clickAndNext(none, R.id.hasnooband_toregisterlay));
        assertEquals(WebsiteActivity.class.getName(), clickAndNext(none, R.id.hasnooband_websitelay));
        Activity site = open(WebsiteActivity.class);
        WebView web = site.findViewById(R.id.webpage_webview);
        assertEquals(AppContext.getInstance().getWebSite(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void personalInfoScreensOpenWithTheirTitleBar() {
        Activity info = open(PersonalInfoActivity.class);
        assertEquals("个人信息", text(info, R.id.base_title_txt));
        // The back buttons in the title bars of both screens are visible and finish their screen.
        for (Activity a : new Activity[] { info, open(InputPersonalInfoActivity.class) }) {
            View back = a.findViewById(R.id.base_title_left);
            assertTrue(back.isShown());
            back.performClick();
            assertTrue(a.isFinishing());
        }
    }
}
