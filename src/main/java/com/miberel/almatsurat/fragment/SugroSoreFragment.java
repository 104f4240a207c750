/*
 * Shows the entries read from sugro-sore.xml in a list, with a banner that appears once an ad
 * loads. onCreateView parses the file, binds the items to a MatsuratAdapter and starts the ad
 * request. onActivityCreated obtains the analytics instance. onResume, run afterwards, refreshes
 * the list, checks the nav_ssore drawer item, sets the title and reports the screen.
 */
package com.miberel.almatsurat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.miberel.almatsurat.R;
import com.miberel.almatsurat.c.MatsuratAdapter;
import com.miberel.almatsurat.d.DataXmlHelper;
import com.miberel.almatsurat.model.Matsurat;
import com.miberel.almatsurat.util.AppUtils;

import java.util.List;

public class SugroSoreFragment extends Fragment {

    private ListView listView;
    /**
     * Filled from sugro-sore.xml in onCreateView, and the adapter displays this same list.
     */
    private List<Matsurat> items;
    private MatsuratAdapter adapter;
    private DataXmlHelper reader;
    private AdView adView;

    private FirebaseAnalytics analytics;

    private void loadAd(View v) {
        // Load a banner unless no ad app id is set or the user has donated
        if (!getString(R.string.ad_app_id).isEmpty()) {
            if (!AppUtils.isDonated(getContext())) {
                // The request carries the test device id read from resources.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.ad_test_device))
                        .build();
                adView = v.findViewById(R.id.adView);
                adView.loadAd(adRequest);
                // The banner is revealed only when an ad has loaded.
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

        // The adapter exists by now, because onCreateView runs before onResume.
        adapter.notifyDataSetChanged();
        NavigationView mNavigationView = getActivity().findViewById(R.id.nav_view);
        // Every drawer check is reset first, so nav_ssore is left as the marked entry.
        AppUtils.resetMenuChecks(mNavigationView.getMenu());
        mNavigationView.getMenu().findItem(R.id.nav_ssore).setChecked(true);
        getActivity().setTitle(getActivity().getResources().getString(R.string.nav_ssore));

        Fragment currentFragment = getFragmentManager().findFragmentByTag("fragmentTag");
        // Looks up the fragment by the tag HomeFragment.showFragment assigns, and reports its
        // class name as both screen name and class.
        analytics.setCurrentScreen(getActivity(),currentFragment.getClass().getSimpleName(),currentFragment.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_matsurat, container, false);

        listView = view.findViewById(R.id.listview_matsurat);
        reader = new DataXmlHelper(getContext());
        items = reader.loadMatsurat("sugro-sore.xml");
        adapter = new MatsuratAdapter(getContext(), items);

        listView.setAdapter(adapter);

        loadAd(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned here because onResume, which the lifecycle calls later, reads it.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }
}
