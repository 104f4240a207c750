/*
 * Shows the entries read from kubro-pagi.xml in a list, with a banner that appears only once an ad
 * loads. onCreateView parses the file through DataXmlHelper, binds the items to a MatsuratAdapter
 * and requests an ad. onActivityCreated fetches the analytics instance. onResume runs after both:
 * it refreshes the list, checks the nav_kpagi drawer item, sets the title and reports the screen.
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

public class KubroPagiFragment extends Fragment {

    private ListView listView;
    /**
     * Parsed again on each view creation, and the adapter is built over this same list.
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
                // A default request is built here, with no test device added.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = v.findViewById(R.id.adView);
                adView.loadAd(adRequest);
                // The banner becomes visible only after an ad has loaded.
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

        // Redraws rows from items. The adapter is always present here because onCreateView runs
        // before onResume.
        adapter.notifyDataSetChanged();
        NavigationView mNavigationView = getActivity().findViewById(R.id.nav_view);
        AppUtils.resetMenuChecks(mNavigationView.getMenu());
        mNavigationView.getMenu().findItem(R.id.nav_kpagi).setChecked(true);
        getActivity().setTitle(getActivity().getResources().getString(R.string.nav_kpagi));

        // Reports the fragment that HomeFragment.showFragment tagged, using its class name as both
        // screen name and class.
        Fragment currentFragment = getFragmentManager().findFragmentByTag("fragmentTag");
        analytics.setCurrentScreen(getActivity(),currentFragment.getClass().getSimpleName(),currentFragment.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_matsurat, container, false);

        listView = view.findViewById(R.id.listview_matsurat);
        reader = new DataXmlHelper(getContext());
        items = reader.loadMatsurat("kubro-pagi.xml");
        adapter = new MatsuratAdapter(getContext(), items);

        listView.setAdapter(adapter);

        loadAd(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before onResume uses it, and the lifecycle calls this first.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }
}
