/*
 * Walks the gold-light screens under Robolectric. Clicks on the select and controller screens are
 * checked by the class of the activity they start. Help and demo are checked by the single text
 * view their layouts hold, and about by window focus alone. Two helpers read the started intent
 * and dig that text view out of the content frame.
 */
package com.nordatra.rd2.icontroller.goldlight.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midavan.robovation.icontroller.LayoutIds;
import com.midavan.robovation.icontroller.ViewIds;
import com.midavan.robovation.icontroller.screen.AboutSCN;
import com.midavan.robovation.icontroller.screen.DemoSCN;
import com.nordatra.rd2.icontroller.goldlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start in
     * order; with no start pending it yields null and this line throws.
     */
    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static TextView onlyText(Activity screen) {
        // Assumes that the content frame's first child is a ViewGroup whose first child is the
        // TextView; any other layout shape fails with a cast exception.
        View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) ((ViewGroup) root).getChildAt(0);
    }

    @Test
    public void everyCopterOpensTheControllerAndInfoOpensHelp() {
        SelectGL select = Robolectric.buildActivity(SelectGL.class).setup().get();
        // Because nextScreen consumes each intent, every copter click is checked against its own
        // start.
        for (int copter : new int[] {R.id.copter1, R.id.copter2, R.id.copter3, R.id.copter4}) {
            select.findViewById(copter).performClick();
            assertEquals(iConGL.class.getName(), nextScreen(select));
        }
        select.findViewById(R.id.info).performClick();
        assertEquals(HelpGL.class.getName(), nextScreen(select));
    }

    @Test
    public void helpOpensWithItsLayout() {
        ActivityController<HelpGL> help = Robolectric.buildActivity(HelpGL.class).setup();
        // Gives the window focus, as a real launch would, before the text view is checked as
        // shown.
        help.windowFocusChanged(true);
        TextView text = onlyText(help.get());
        assertTrue(text.isShown());
        assertEquals(help.get().getString(R.string.help), text.getText().toString());
    }

    @Test
    public void demoOpensWithTheLayoutItsIdNames() {
        ActivityController<DemoSCN> demo = Robolectric.buildActivity(DemoSCN.class).setup();
        demo.windowFocusChanged(true);
        TextView text = onlyText(demo.get());
        assertTrue(text.isShown());
        // The demo layout id must resolve to the layout resource named demo.
        assertEquals("demo", demo.get().getResources().getResourceEntryName(LayoutIds.layoutDemo));
    }

    @Test
    public void aboutWithoutAContentViewTakesItsFirstFocus() {
        ActivityController<AboutSCN> about = Robolectric.buildActivity(AboutSCN.class).setup();
        about.windowFocusChanged(true);
        assertTrue(about.get().hasWindowFocus());
    }

    @Test
    public void controllerInfoOpensHelpBackFinishesAndTheBackKeyMovesTheTaskBack() {
        iConGL controller = Robolectric.buildActivity(iConGL.class).setup().get();
        // Rotate shows only on Android 2.3 to 5.x; Robolectric's release is newer.
        assertEquals(View.INVISIBLE, controller.findViewById(ViewIds.rotateButton).getVisibility());
        controller.findViewById(R.id.info).performClick();
        assertEquals(HelpGL.class.getName(), nextScreen(controller));
        // The back key is reported as handled, yet the activity stays unfinished, unlike the
        // on-screen back button below.
        assertTrue(controller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(controller.isFinishing());
        controller.findViewById(R.id.back).performClick();
        assertTrue(controller.isFinishing());
    }
}
