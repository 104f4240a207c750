/*
 * Feeds a list of Matsurat entries into a list view, one row layout per entry. getView fills the
 * row's four text views from the entry. It then reads the default shared preferences to size the
 * Arabic text and to decide whether the Latin and meaning lines show. The name and Arabic lines
 * show whenever their text is non-empty.
 */
package com.miberel.almatsurat.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miberel.almatsurat.R;
import com.miberel.almatsurat.model.Matsurat;

import java.util.List;

public class MatsuratAdapter extends BaseAdapter {

    private Context context;
    private List<Matsurat> items;

    public MatsuratAdapter(Context context, List<Matsurat> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the entry's own id, not its position in the list.
        return items.get(i).getId();
    }

    /**
     * Each call inflates a new row rather than reusing the passed view, hence the suppressed
     * ViewHolder warning. The Arabic font size is stored as a string, so "30" gives 30sp, and
     * parseInt throws on a non-numeric value.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //load data pref
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(viewGroup.getContext());

        //load module view
        View v = View.inflate(context, R.layout.item_matsurat, null);

        //binding
        TextView tv_nama = v.findViewById(R.id.tv_nama);
        TextView tv_arabic = v.findViewById(R.id.tv_arabic);
        TextView tv_latin = v.findViewById(R.id.tv_latin);
        TextView tv_artinya = v.findViewById(R.id.tv_artinya);

        //set text
        tv_nama.setText(items.get(i).getNama());
        tv_arabic.setText(items.get(i).getArabic());
        tv_latin.setText(items.get(i).getLatin());
        tv_artinya.setText(items.get(i).getArtinya());

        //custom font arab
        tv_arabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(data.getString("selectUkuranFontArab", "30")));

        //load visibility nama and arab
        if(!items.get(i).getNama().equals("")) tv_nama.setVisibility(View.VISIBLE);
        // Visibility is only switched on here; nothing in this method hides a view.
        if(!items.get(i).getArabic().equals("")) tv_arabic.setVisibility(View.VISIBLE);

        //set h1 as bigger nama
        if(!items.get(i).getKeterangan().equals("") && items.get(i).getKeterangan().trim().equals("h1"))
            tv_nama.setTextSize(20);

        //load visibility latin and artinya with pref
        if(data.getBoolean("switchLatin", true) && !items.get(i).getLatin().equals(""))
            tv_latin.setVisibility(View.VISIBLE);
        // The Latin and meaning lines need both their pref switch, which counts as on when unset,
        // and non-empty text.
        if(data.getBoolean("switchArtinya", true) && !items.get(i).getArtinya().equals(""))
            tv_artinya.setVisibility(View.VISIBLE);

        return v;
    }

}
