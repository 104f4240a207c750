/*
 * Lists the entries read from kubro-sore.xml and shows a banner once an ad loads. onCreateView
 * parses the file, binds it to a MatsuratAdapter, logs the first entry and requests an ad.
 * onActivityCreated supplies the analytics instance that onResume later uses. onResume refreshes
 * the list, checks the nav_ksore drawer item, sets the title and reports the screen.
 */
package com.miberel.almatsurat.fragment;

import android.os.Bundle;
import android.util.Log;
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

public class KubroSoreFragment extends Fragment {

    private ListView listView;
    private List<Matsurat> items;
    private MatsuratAdapter adapter;
    private DataXmlHelper reader;
    private AdView adView;
    private FirebaseAnalytics analytics;

    /**
     * Log tag used only by the verbose log in onCreateView.
     */
    private String tag = "FragmentKubroSore";

    private void loadAd(View v) {
        // Load a banner unless no ad app id is set or the user has donated
        if (!getString(R.string.ad_app_id).isEmpty()) {
            if (!AppUtils.isDonated(getContext())) {
                // The request includes the test device id taken from resources.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.ad_test_device))
                        .build();
                adView = v.findViewById(R.id.adView);
                adView.loadAd(adRequest);
                // The banner is shown only once an ad has loaded, so a failed request leaves it as
                // the layout set it.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public void onResume() {
        super.onResume();

        // The adapter was created in onCreateView, which always precedes onResume, so the refresh
        // has a list to draw from.
        adapter.notifyDataSetChanged();
        NavigationView mNavigationView = getActivity().findViewById(R.id.nav_view);
        AppUtils.resetMenuChecks(mNavigationView.getMenu());
        mNavigationView.getMenu().findItem(R.id.nav_ksore).setChecked(true);
        getActivity().setTitle(getActivity().getResources().getString(R.string.nav_ksore));

        // The shared tag comes from HomeFragment.showFragment, and the found fragment's simple
        // class name is sent as both screen name and class.
        Fragment currentFragment = getFragmentManager().findFragmentByTag("fragmentTag");
        analytics.setCurrentScreen(getActivity(),currentFragment.getClass().getSimpleName(),currentFragment.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_matsurat, container, false);

        listView = view.findViewById(R.id.listview_matsurat);
        reader = new DataXmlHelper(getContext());
        items = reader.loadMatsurat("kubro-sore.xml");
        adapter = new MatsuratAdapter(getContext(), items);

        listView.setAdapter(adapter);

        // Logs the first entry's text at verbose level. get(0) throws IndexOutOfBoundsException if
        // kubro-sore.xml yields no items, so the file must have at least one entry.
        Log.v(tag, items.get(0).getText());

        loadAd(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs a Context, and it is assigned here so that the later onResume call finds it set.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }
}
