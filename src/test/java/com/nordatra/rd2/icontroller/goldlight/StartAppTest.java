/*
 * Resolves the launch intent from the app's own manifest, builds whatever activity it names, and
 * checks that this is the select screen with its first copter and info views shown.
 */
package com.nordatra.rd2.icontroller.goldlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordatra.rd2.icontroller.goldlight.screen.SelectGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would: the activity that the manifest's MAIN/LAUNCHER intent
 * names, in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsTheSelectScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, so a
        // wrong manifest entry fails here.
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(screen, launch).setup().get();
        assertEquals(SelectGL.class, started.getClass());
        // isShown is true only if the view and every ancestor are visible and attached to a
        // window.
        assertTrue(started.findViewById(R.id.copter1).isShown());
        assertTrue(started.findViewById(R.id.info).isShown());
        System.out.println("Started " + screen.getName() + ": the select screen is up");
    }
}
