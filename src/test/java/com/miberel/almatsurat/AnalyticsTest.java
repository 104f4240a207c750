package com.miberel.almatsurat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Firebase Analytics keeps the first test's application in a static and ignores activities of any
 * later one, so this is the only test of its class: surefire runs each class in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void eachScreenReportsItselfOnResume() throws Exception {
        AppState.reset();
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The screen expected after each step. Index 0 is the start screen, and the final step
        // goes home again so a repeated screen must report again on resume.
        String[] screens = {"HomeFragment", "SugroPagiFragment", "SugroSoreFragment", "KubroPagiFragment", "KubroSoreFragment", "HomeFragment"};
        // 0 means no tap, so the first check covers the screen MainActivity opens with.
        int[] items = {0, R.id.nav_spagi, R.id.nav_ssore, R.id.nav_kpagi, R.id.nav_ksore, R.id.nav_home};
        for (int i = 0; i < items.length; i++) {
            if (items[i] != 0) nav.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            String report = null;
            // Keeps the last matching FA line, so each step checks the newest screen report and
            // not one left from an earlier step.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FA")) {
                if (log.msg.contains("current screen")) report = log.msg;
            }
            assertEquals("Setting current screen to name, class: " + screens[i] + ", " + screens[i], report);
        }
    }
}
