/*
 * Checks through Robolectric that a MAIN/LAUNCHER intent for this package resolves to
 * MainActivity, and that this activity, once started with that intent, shows the add-alarm and
 * sleep-mode buttons and the empty-list text.
 */
package com.nordaza.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, resolved by the
 * package manager, must bring up the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());

        // Resolving through the package manager, not naming MainActivity, ties the test to the
        // manifest's launcher entry; resolveActivity returns null when nothing matches, which
        // fails on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // The launch intent itself is passed, and setup() runs create, start and resume, so the
        // views are laid out before they are checked.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity.findViewById(R.id.btnAddAlarm).isShown());
        assertTrue(activity.findViewById(R.id.btnSleepMode).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
    }
}
