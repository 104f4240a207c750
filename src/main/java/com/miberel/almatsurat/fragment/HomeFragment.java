/*
 * Builds the home screen, where each of six tappable sections either pushes a list fragment onto
 * the back stack or opens an external link, and then marks the matching navigation drawer item.
 * onCreateView inflates the layout, routes all six clicks to onClick and requests a banner.
 * onActivityCreated obtains the analytics instance that onResume later uses. onResume re-checks
 * the home drawer item, restores the app-name title and reports the current screen.
 */
package com.miberel.almatsurat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.miberel.almatsurat.R;
import com.miberel.almatsurat.util.AppUtils;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Looked up only when an ad is requested, so it stays null when loadAd skips the request.
     */
    AdView adView;
    /**
     * Set in onActivityCreated, which the fragment lifecycle runs before onResume reads it.
     */
    FirebaseAnalytics analytics;

    private void loadAd(View v) {
        // Load a banner unless no ad app id is set or the user has donated
        if (!getString(R.string.ad_app_id).isEmpty()) {
            if (!AppUtils.isDonated(getContext())) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.ad_test_device))
                        .build();
                adView = v.findViewById(R.id.adView);
                adView.loadAd(adRequest);
                // The banner is made visible only after an ad has actually loaded, so nothing is
                // shown while the request is pending or if it fails.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NavigationView mNavigationView = getActivity().findViewById(R.id.nav_view);
        // Menu checks are reset first and then only the home item is checked, so returning here
        // leaves the drawer pointing at home.
        AppUtils.resetMenuChecks(mNavigationView.getMenu());
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        getActivity().setTitle(getActivity().getResources().getString(R.string.app_name));

        // Finds the fragment under the shared tag that showFragment assigns, and sends its simple
        // class name as both screen name and class to Firebase Analytics.
        Fragment currentFragment = getFragmentManager().findFragmentByTag("fragmentTag");
        analytics.setCurrentScreen(getActivity(),currentFragment.getClass().getSimpleName(),currentFragment.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home, container, false);

        ConstraintLayout secSPagi = view.findViewById(R.id.secSPagi);
        ConstraintLayout secSSore = view.findViewById(R.id.secSSore);
        ConstraintLayout secKPagi = view.findViewById(R.id.secKPagi);
        ConstraintLayout secKSore = view.findViewById(R.id.secKSore);
        ConstraintLayout secRate = view.findViewById(R.id.secRate);
        ConstraintLayout secOther = view.findViewById(R.id.secOtherApp);

        // Every section shares this fragment as its listener, and onClick tells them apart by view
        // id.
        secSPagi.setOnClickListener(this);
        secSSore.setOnClickListener(this);
        secKPagi.setOnClickListener(this);
        secKSore.setOnClickListener(this);
        secRate.setOnClickListener(this);
        secOther.setOnClickListener(this);

        loadAd(view);

        return view;
    }

    /**
     * Checks the drawer item with the given menu id and copies that item's title into the activity
     * title. For example, tapping secKPagi ends with nav_kpagi checked and its title shown.
     */
    public void setNavSelection(Integer id) {
        NavigationView navView = getActivity().findViewById(R.id.nav_view);
        AppUtils.resetMenuChecks(navView.getMenu());
        navView.getMenu().findItem(id).setChecked(true);
        getActivity().setTitle(navView.getMenu().findItem(id).getTitle());
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Every pushed fragment gets the same tag, which the list fragments' onResume use to find
        // the screen they report. Because add is used, this fragment's view stays in the container
        // beneath the new one, and addToBackStack lets Back undo the transaction.
        transaction.add(R.id.containerView, fragment, "fragmentTag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs a Context, and onResume, which runs later in the lifecycle, depends on it being
        // set.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onClick(View v) {
        String packageName = getActivity().getPackageName();
        // Stays -1 for any id the switch does not handle, and resource ids are positive, so the
        // check below skips setNavSelection for such a click.
        Integer id = -1;
        switch (v.getId()) {
            case R.id.secSPagi:
                id = R.id.nav_spagi;
                showFragment(new SugroPagiFragment());
                break;
            case R.id.secSSore:
                id = R.id.nav_ssore;
                showFragment(new SugroSoreFragment());
                break;
            case R.id.secKPagi:
                id = R.id.nav_kpagi;
                showFragment(new KubroPagiFragment());
                break;
            case R.id.secKSore:
                id = R.id.nav_ksore;
                showFragment(new KubroSoreFragment());
                break;
            case R.id.secRate:
                id = R.id.nav_rate;
                // The link is the ws_app_base string followed by this app's package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_app_base) + packageName)));
                break;
            case R.id.secOtherApp:
                id = R.id.nav_other;
                // The other-app link comes from a single string resource, with no package suffix.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ws_other_app))));
                break;
            default:
                break;
        }
        // The rate and other-app entries also mark their drawer item, even though they open a link
        // instead of showing a fragment.
        if (id > 0) {
            setNavSelection(id);
        }
    }
}
