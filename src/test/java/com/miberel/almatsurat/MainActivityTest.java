/*
 * Drives MainActivity under Robolectric and checks several things: the screen it starts on; how
 * home sections, drawer items and action-bar items switch the fragment, the title and the checked
 * drawer item, or start other activities; the back and exit rules; and when banners are requested.
 * start resets the shared app state and builds a fresh activity for each test. The helpers idle
 * the main looper, so fragment transactions have finished before the shown fragment is looked up
 * by its tag.
 */
package com.miberel.almatsurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.miberel.almatsurat.fragment.HomeFragment;
import com.miberel.almatsurat.fragment.KubroPagiFragment;
import com.miberel.almatsurat.fragment.KubroSoreFragment;
import com.miberel.almatsurat.fragment.SugroPagiFragment;
import com.miberel.almatsurat.fragment.SugroSoreFragment;
import com.miberel.almatsurat.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four arrays are parallel: index i in each describes the same list screen, so reordering
     * one of them breaks the loops that pair them.
     */
    private static final int[] LIST_ITEMS = {R.id.nav_spagi, R.id.nav_ssore, R.id.nav_kpagi, R.id.nav_ksore};
    private static final int[] SECTIONS = {R.id.secSPagi, R.id.secSSore, R.id.secKPagi, R.id.secKSore};
    private static final Class<?>[] LISTS = {SugroPagiFragment.class, SugroSoreFragment.class, KubroPagiFragment.class, KubroSoreFragment.class};
    private static final String[] TITLES = {"Sugro Pagi", "Sugro Sore", "Kubro Pagi", "Kubro Sore"};

    private MainActivity activity;
    private NavigationView nav;

    @Before
    public void start() throws Exception {
        AppState.reset();
        activity = Robolectric.setupActivity(MainActivity.class);
        nav = activity.findViewById(R.id.nav_view);
    }

    /**
     * Fragment commits are posted to the main looper, so it is idled first. Otherwise the previous
     * fragment would still be found under the tag.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    private void tapDrawer(int id) {
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns 0 when no item is checked. Android resource IDs are never 0, so that result fails
     * every comparison with a real item.
     */
    private int checkedDrawerItem() {
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).isChecked()) return nav.getMenu().getItem(i).getItemId();
        }
        return 0;
    }

    private void assertStarted(String action, String data) {
        // Each call takes the next started intent off the queue, so consecutive checks must follow
        // the order in which the activities were started. If nothing was started, the null intent
        // makes the test fail.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startShowsHomeAndSetsUpReminders() {
        assertEquals("Al Matsurat", activity.getTitle().toString());
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(R.id.nav_home, checkedDrawerItem());
        assertEquals("App Version : 1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_nav_versi)).getText().toString());
        PrefsHelper prefs = PrefsHelper.getInstance(activity);
        assertFalse(prefs.getBoolean("FirstRunKey", true));
        assertEquals("05:30", prefs.getString("alarmPagi", "0"));
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_ID"));
        // Two repeating alarms: the morning and the evening reminder.
        assertEquals(2, shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void homeSectionsOpenListsAndLinks() {
        for (int i = 0; i < SECTIONS.length; i++) {
            activity.findViewById(SECTIONS[i]).performClick();
            assertEquals(LISTS[i], shown().getClass());
            assertEquals(TITLES[i], activity.getTitle().toString());
            assertEquals(LIST_ITEMS[i], checkedDrawerItem());
            // Back from a list screen must return to the home fragment before the next section is
            // tried.
            activity.onBackPressed();
            assertTrue(shown() instanceof HomeFragment);
        }
        activity.findViewById(R.id.secRate).performClick();
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_app_base) + "com.miberel.almatsurat");
        activity.findViewById(R.id.secOtherApp).performClick();
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_other_app));
    }

    @Test
    public void drawerItems() {
        for (int i = 0; i < LIST_ITEMS.length; i++) {
            tapDrawer(LIST_ITEMS[i]);
            assertEquals(LISTS[i], shown().getClass());
            assertEquals(TITLES[i], activity.getTitle().toString());
            assertEquals(LIST_ITEMS[i], checkedDrawerItem());
        }
        tapDrawer(R.id.nav_home);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Al Matsurat", activity.getTitle().toString());

        // Opens a list first, so the test can show that rate, other apps and settings start
        // activities without replacing the shown fragment or its title.
        tapDrawer(R.id.nav_kpagi);
        tapDrawer(R.id.nav_rate);
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_app_base) + "com.miberel.almatsurat");
        tapDrawer(R.id.nav_other);
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_other_app));
        tapDrawer(R.id.nav_setting);
        assertStarted(SettingActivity.class);
        assertTrue(shown() instanceof KubroPagiFragment);
        assertEquals("Kubro Pagi", activity.getTitle().toString());

        // The exit item calls System.exit, which assertExits turns into an exception so the JVM
        // survives. The activity is also finishing.
        AppState.assertExits(() -> tapDrawer(R.id.nav_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionBarMenu() {
        shadowOf(activity).clickMenuItem(R.id.item_donate);
        assertStarted(PurchaseActivity.class);
        shadowOf(activity).clickMenuItem(R.id.item_rate);
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_app_base) + "com.miberel.almatsurat");
        shadowOf(activity).clickMenuItem(R.id.item_other);
        assertStarted(Intent.ACTION_VIEW, activity.getString(R.string.ws_other_app));
        shadowOf(activity).clickMenuItem(R.id.item_settings);
        assertStarted(SettingActivity.class);
        AppState.assertExits(() -> shadowOf(activity).clickMenuItem(R.id.item_exit));
        // After exiting, FirstRunKey reads true.
        assertTrue(PrefsHelper.getInstance(activity).getBoolean("FirstRunKey", false));
    }

    @Test
    public void exitOnlyWhileFirstRunKeyIsFalse() {
        // While FirstRunKey is true, the exit item neither exits nor finishes the activity.
        PrefsHelper.getInstance(activity).putBoolean("FirstRunKey", true);
        shadowOf(activity).clickMenuItem(R.id.item_exit);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backPopsToHomeThenTwoPressesWithinThreeSecondsExit() {
        // over a minute since the last ad, but before ads initialization completes: no interstitial yet
        PrefsHelper.getInstance(activity).putLong("TimeStartKey", 0);
        activity.findViewById(R.id.secKSore).performClick();
        assertTrue(shown() instanceof KubroSoreFragment);
        activity.onBackPressed();
        assertTrue(shown() instanceof HomeFragment);

        // On home, a first press only shows the toast. After three idle seconds the window has
        // lapsed, so the third press toasts again instead of exiting. The fourth press comes at
        // once and exits.
        activity.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowToast.reset();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        AppState.assertExits(activity::onBackPressed);
        assertTrue(activity.isFinishing());
    }

    private static AdView banner(Fragment fragment) {
        // Every screen in these tests has an AdView with the same ID in its fragment layout.
        return fragment.getView().findViewById(R.id.adView);
    }

    @Test
    public void bannersOnlyWhileNotDonated() {
        // unknown donation status counts as donated: no banner is requested
        assertNull(banner(shown()).getAdListener());
        tapDrawer(R.id.nav_spagi);
        assertNull(banner(shown()).getAdListener());

        // Once alreadyDonated is false, each screen's banner gets a listener. The banner stays
        // GONE until onAdLoaded makes it visible.
        PrefsHelper.getInstance(activity).putBoolean("alreadyDonated", false);
        for (int id : new int[]{R.id.nav_home, R.id.nav_spagi, R.id.nav_ssore, R.id.nav_kpagi, R.id.nav_ksore}) {
            tapDrawer(id);
            AdView adView = banner(shown());
            assertEquals(View.GONE, adView.getVisibility());
            adView.getAdListener().onAdLoaded();
            assertEquals(View.VISIBLE, adView.getVisibility());
        }
    }
}
