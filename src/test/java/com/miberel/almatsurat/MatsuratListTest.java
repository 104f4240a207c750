/*
 * Checks the dzikir list screens and the XML loader behind them. open taps a drawer item and
 * returns the list of the shown fragment, whose adapter yields Matsurat rows. Settings are changed
 * through SettingActivity's preference fragment, and the test then checks how a heading row and a
 * reading row lay out. load writes hand-made XML into a temporary asset zip and runs DataXmlHelper
 * on it to check its parsing rules.
 */
package com.miberel.almatsurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.miberel.almatsurat.d.DataXmlHelper;
import com.miberel.almatsurat.model.Matsurat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MatsuratListTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        AppState.reset();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Idles the looper so the new fragment's view, and its list, exist before findViewById.
     */
    private ListView open(int drawerItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(drawerItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listview_matsurat);
    }

    @Test
    public void eachListShowsItsOwnFile() {
        int[] items = {R.id.nav_spagi, R.id.nav_ssore, R.id.nav_kpagi, R.id.nav_ksore};
        String[] headings = {"Sugro Pagi", "Sugro Sore", "Kubro Pagi", "Kubro Sore"};
        for (int i = 0; i < items.length; i++) {
            ListView list = open(items[i]);
            // Every bundled file is expected to hold three rows: a heading named after the screen,
            // then Ta'awudz.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Al-Ma'tsurat " + headings[i], ((Matsurat) list.getAdapter().getItem(0)).getNama());
            assertEquals("Ta'awudz", ((Matsurat) list.getAdapter().getItem(1)).getNama());
        }
    }

    private static TextView field(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void rowsFollowTheSettings() {
        // The values are set through the preference objects, so they reach storage the same way a
        // user's choice would, before any list is opened.
        PreferenceFragment settings = (PreferenceFragment) Robolectric.setupActivity(SettingActivity.class)
                .getFragmentManager().findFragmentById(R.id.fragmentFrame);
        ((ListPreference) settings.findPreference("selectUkuranFontArab")).setValue("40");
        ((SwitchPreference) settings.findPreference("switchLatin")).setChecked(false);

        ListView list = open(R.id.nav_spagi);
        // Row 0 is a heading. Its nama is shown at size 20, and its Arabic text and translation
        // are hidden.
        View heading = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, field(heading, R.id.tv_nama).getVisibility());
        assertEquals(20f, field(heading, R.id.tv_nama).getTextSize(), 0.1);
        assertEquals(View.GONE, field(heading, R.id.tv_arabic).getVisibility());
        assertEquals(View.GONE, field(heading, R.id.tv_artinya).getVisibility());

        View reading = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, field(reading, R.id.tv_arabic).getVisibility());
        // 40 is the Arabic font size chosen above, and the Latin line is hidden because
        // switchLatin is off.
        assertEquals(40f, field(reading, R.id.tv_arabic).getTextSize(), 0.1);
        assertEquals(View.GONE, field(reading, R.id.tv_latin).getVisibility());
        assertEquals(View.VISIBLE, field(reading, R.id.tv_artinya).getVisibility());
        // On a reading row, nama is smaller than on a heading.
        assertTrue(field(reading, R.id.tv_nama).getTextSize() < 20f);

        ((SwitchPreference) settings.findPreference("switchLatin")).setChecked(true);
        ((SwitchPreference) settings.findPreference("switchArtinya")).setChecked(false);
        // The row is built again so it picks up the changed switches. The view built before is not
        // updated.
        reading = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, field(reading, R.id.tv_latin).getVisibility());
        assertEquals(View.GONE, field(reading, R.id.tv_artinya).getVisibility());
    }

    /** Loads data/test.xml holding the given rows through an asset path of its own. */
    private static List<Matsurat> load(String rows) throws Exception {
        // A zip laid out like an APK. The entry sits under assets/data/ because loadMatsurat is
        // given only the file name.
        File apk = File.createTempFile("assets", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/data/test.xml"));
            out.write(("<matsurat>" + rows + "</matsurat>").getBytes(StandardCharsets.UTF_8));
        }
        // A new AssetManager pointed at the zip, so reads come from the test XML.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden. Everything else DataXmlHelper needs comes from the
        // application.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        return new DataXmlHelper(context).loadMatsurat("test.xml");
    }

    private static String row(String id) {
        // The arabic and keterangan elements hold the literal text "null". The id element is
        // passed in, so callers can give a bad id or none.
        return "<row>" + id + "<nama>Doa</nama><arabic>null</arabic><latin>Allahumma</latin><artinya>Ya Allah</artinya><keterangan>null</keterangan></row>";
    }

    @Test
    public void loaderRules() throws Exception {
        // Ids are parsed as numbers, and the text "null" becomes an empty string, while other
        // fields are kept as written.
        List<Matsurat> rows = load(row("<id>7</id>") + row("<id>8</id>"));
        assertEquals(2, rows.size());
        assertEquals(8, rows.get(1).getId());
        assertEquals("", rows.get(0).getArabic());
        assertEquals("", rows.get(0).getKeterangan());
        assertEquals("Allahumma", rows.get(0).getLatin());

        // A non-numeric id "2a" ends loading: only the row before it is returned, and row 3 is
        // dropped too. A missing id has the same effect.
        assertEquals(1, load(row("<id>1</id>") + row("<id>2a</id>") + row("<id>3</id>")).size());
        assertEquals(1, load(row("<id>1</id>") + row("") + row("<id>3</id>")).size());
        // A missing asset gives an empty list, not an exception.
        assertTrue(new DataXmlHelper(activity).loadMatsurat("none.xml").isEmpty());
    }
}
