/*
 * Runs the app's main screen: a navigation drawer swaps content fragments into one container, each
 * time under the tag "fragmentTag", while drawer and toolbar items for rating, other apps,
 * settings, donation and exit start other activities or end the process. Interstitial ads load
 * once the ads SDK finishes initializing and reload after each close; they are shown only on back
 * presses that pop the back stack, at most once a minute and not while AppUtils.isDonated reports
 * a donation. onStart writes TimeStartKey in seconds and clears FirstRunKey, and exitApp sets
 * FirstRunKey again before ending the process.
 */
package com.miberel.almatsurat;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miberel.almatsurat.fragment.HomeFragment;
import com.miberel.almatsurat.fragment.KubroPagiFragment;
import com.miberel.almatsurat.fragment.KubroSoreFragment;
import com.miberel.almatsurat.fragment.SugroPagiFragment;
import com.miberel.almatsurat.fragment.SugroSoreFragment;
import com.miberel.almatsurat.notification.NotificationReceiver;
import com.miberel.almatsurat.util.AppUtils;
import com.miberel.almatsurat.util.PrefsHelper;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Null until the ads SDK finishes initializing; replaced by a fresh instance after each ad is
     * closed.
     */
    private InterstitialAd interstitialAd;
    private PrefsHelper prefs;
    /**
     * Set by the first back press on an empty back stack and cleared 3 seconds later; a second
     * press while it is set exits the app.
     */
    private boolean backPressedOnce = false;
    private NotificationReceiver notificationReceiver;
    private final String tag = MainActivity.class.getSimpleName();

    /**
     * Returning true lets the tapped item show as selected; all routing happens in
     * handleNavigationItem.
     */
    private void setupNavigationView(final NavigationView navView){
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                handleNavigationItem(menuItem, navView);
                return true;
            }
        });
    }

    /**
     * Header view 0 holds the tv_nav_versi label; if the package lookup fails the label keeps the
     * text from its layout.
     */
    private void showAppVersion(NavigationView navigationView){
        View headerLayout = navigationView.getHeaderView(0);
        TextView tvNavVersi = headerLayout.findViewById(R.id.tv_nav_versi);
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            tvNavVersi.setText("App Version : " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tapped item to a fragment class and replaces the container with a new instance of
     * it. For rate, other apps and settings, the class of the fragment now tagged "fragmentTag" is
     * reused, falling back to HomeFragment, so the same screen is rebuilt while the external
     * activity opens. Example: tapping settings while KubroPagiFragment is shown starts
     * SettingActivity and puts a fresh KubroPagiFragment back in the container.
     */
    public void handleNavigationItem(MenuItem item, NavigationView navView){
        Intent intent;
        Class fragmentClass = null;
        Fragment fragment = null;

        AppUtils.resetMenuChecks(navView.getMenu());
        String packageName = getPackageName();
        switch (item.getItemId()){
            case R.id.nav_kpagi:
                fragmentClass = KubroPagiFragment.class;
                break;
            case R.id.nav_ksore:
                fragmentClass = KubroSoreFragment.class;
                break;
            case R.id.nav_spagi:
                fragmentClass = SugroPagiFragment.class;
                break;
            case R.id.nav_ssore:
                fragmentClass = SugroSoreFragment.class;
                break;
            case R.id.nav_rate:
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                fragmentClass = fragment == null ? HomeFragment.class : fragment.getClass();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_app_base) + packageName));
                startActivity(intent);
                break;
            case R.id.nav_other:
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                fragmentClass = fragment == null ? HomeFragment.class : fragment.getClass();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_other_app)));
                startActivity(intent);
                break;
            case R.id.nav_setting:
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                fragmentClass = fragment == null ? HomeFragment.class : fragment.getClass();
                intent = new Intent(getBaseContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_exit:
                exitApp();
                break;
            default:
                fragmentClass = HomeFragment.class;
                break;
        }

        try {
            // newInstance needs the chosen fragment class to have an accessible no-argument
            // constructor; any exception here is printed and not rethrown.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, fragment, "fragmentTag");
        fragmentTransaction.commit();

        // Items that open another activity leave the title alone; home shows the app name and
        // every other item shows its own menu title.
        if(item.getItemId() != R.id.nav_other && item.getItemId() != R.id.nav_rate && item.getItemId() != R.id.nav_setting){
            setTitle(item.getItemId() == R.id.nav_home ? getResources().getString(R.string.app_name) : item.getTitle());
        }
        drawerLayout.closeDrawers();
    }

    public void showToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Exits only when FirstRunKey is false, which onStart ensures after each start. It writes true
     * before finishing, so the next onStart treats the launch as fresh and restarts the ad timer;
     * System.exit then ends the whole process right after finish().
     */
    public void exitApp(){
        boolean first = prefs.getBoolean("FirstRunKey", false);
        if(!first){
            prefs.putBoolean("FirstRunKey", true);
            finish();
            System.exit(0);
        }else{
            Log.i(tag, "first run not changed yet");
        }
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            if(backPressedOnce){
                exitApp();
                return;
            }
            backPressedOnce = true;
            showToast("Tekan sekali lagi untuk keluar");

            // The Handler uses the main thread's looper, so the reset runs on the UI thread after
            // 3000 ms and closes the window for a second press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);
        }else{
            getSupportFragmentManager().popBackStack();
            long now = System.currentTimeMillis() / 1000;
            long then = prefs.getLong("TimeStartKey", 0);
            long diff = now - then;
            // interstitialAd is only set once ads initialization completes, so until then no ad
            // shows. The timestamp is updated only when an ad is actually shown, giving at least
            // 60 seconds between ads.
            if( diff > 60 && interstitialAd != null && interstitialAd.isLoaded() && !AppUtils.isDonated(this)){
                prefs.putLong("TimeStartKey", now);
                interstitialAd.show();
            }else{
                Log.i(tag, "Ads belum terloading");
            }

            Log.i(tag, "now " + String.valueOf(now) + " then " + String.valueOf(then) + " diff " + String.valueOf(diff));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force before any view is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialization is asynchronous; the first interstitial load happens only in this
        // callback, so interstitialAd stays null until then.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(tag, "initialize mobile ads completed");
                loadInterstitialAd();
            }
        });

        prefs = PrefsHelper.getInstance(this);
        FirebaseAnalytics.getInstance(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nav_view);
        setupNavigationView(navigationView);
        showAppVersion(navigationView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reusing a fragment already tagged "fragmentTag" keeps the shown screen across activity
        // recreation; a new HomeFragment is used only when none exists.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
        if(fragment == null) fragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, fragment, "fragmentTag");
        fragmentTransaction.commit();

        //create notification and schedule
        notificationReceiver =  new NotificationReceiver();
        // The channel is created and the alarms scheduled on every onCreate of this activity.
        notificationReceiver.createNotificationChannel(this);
        notificationReceiver.scheduleAlarms(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // The drawer toggle handles the home button first, so the switch below only sees the
        // action menu items.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        String packageName = getPackageName();
        switch (item.getItemId()){
            case R.id.item_donate:
                intent = new Intent(getBaseContext(),PurchaseActivity.class);
                startActivity(intent);
                break;
            case R.id.item_rate:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_app_base) + packageName));
                startActivity(intent);
                break;
            case R.id.item_other:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_other_app)));
                startActivity(intent);
                break;
            case R.id.item_settings:
                intent = new Intent(getBaseContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.item_exit:
                exitApp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Seconds since the epoch, the same unit onBackPressed compares against its 60-second gap.
        long now = System.currentTimeMillis() / 1000;

        prefs = PrefsHelper.getInstance(this);
        // A missing FirstRunKey reads as true, so both a first launch and a start after exitApp
        // reset TimeStartKey to now, holding off the first ad for at least 60 seconds; the key is
        // then cleared.
        boolean statusAwal = prefs.getBoolean("FirstRunKey", true);
        if(statusAwal){
            prefs.putLong("TimeStartKey", now);
            prefs.putBoolean("FirstRunKey", false);
        }

        AppUtils.setDefaultAlarms(prefs);
    }

    /**
     * Each call builds a new ad object and starts loading it; the listener calls this again after
     * every close, so the next ad begins loading as soon as one is dismissed.
     */
    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.ad_app_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
    }
}
