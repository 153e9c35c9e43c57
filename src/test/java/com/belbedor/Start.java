/*
 * Queries the package manager for the app's own launcher entry, builds that activity through
 * Robolectric, and waits until it records a started activity. When one is found, that activity is
 * built from the recorded intent and given about a second of idling before its visible view tree
 * is walked for non-empty texts. The shared AppTest base supplies the server setup and the
 * idleUntil helper.
 */
package com.belbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (not a test): plays the host's part. Starts the stub server with the proxy set
 * (AppTest), launches the manifest's launcher activity, lets it route, starts what it opens and
 * prints which activity shows and the texts on its screen.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // Setting the package limits resolution to this app's own launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws when the manifest declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // The copy is given an explicit component so that launch can load the class by name.
        Activity activity = launch(new Intent(main).setClassName(launcher.activityInfo.packageName,
                launcher.activityInfo.name));
        // The one-element array and the final copy exist because the lambda can only capture
        // effectively final locals, while activity is reassigned below.
        Intent[] next = new Intent[1];
        final Activity first = activity;
        // The intent is stored as it is polled because getNextStartedActivity consumes it. When
        // idleUntil returns false, the launcher activity's own texts are printed.
        if (idleUntil(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null)) {
            activity = launch(next[0]);
            // The deadline is one second ahead, and the condition becomes true only once it has
            // passed.
            long settled = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > settled);
        }
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Showing: " + activity.getClass().getName() + "\n" + texts);
    }

    /**
     * This needs an explicit component, since getComponent is null otherwise. asSubclass throws
     * when the named class is not an Activity.
     */
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the tree depth-first. An INVISIBLE or GONE view is skipped together with its whole
     * subtree, and each non-empty text goes on its own line, indented by two spaces.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
