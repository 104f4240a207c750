/*
 * Reads a Matsurat list from an XML asset under data/, turning each row element into one entry.
 * Each field comes from the first descendant tag of that name inside the row, and a missing tag or
 * the literal text "null" yields an empty string. Any parse or conversion error is logged and ends
 * the loop. The caller then gets whatever rows were built before it, possibly an empty list.
 */
package com.miberel.almatsurat.d;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.miberel.almatsurat.model.Matsurat;

public class DataXmlHelper {

    private Context context;

    public DataXmlHelper(Context context) {
        this.context = context;
    }

    public List<Matsurat> loadMatsurat(String uri){
        uri = "data/" + uri;
        List<Matsurat> items = new ArrayList<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(context.getAssets().open(uri));
            // Merging adjacent text nodes lets item(0) of a tag's children hold that tag's whole
            // text.
            doc.getDocumentElement().normalize();
            NodeList nl = doc.getElementsByTagName("row");
            Log.d("DataXMLHelper", String.valueOf(nl.getLength()));
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                NodeList nl_id = e.getElementsByTagName("id");
                // Without an id tag this stays "null", and parseInt below then throws, ending the
                // load at this row.
                String id = "null";
                if (nl_id.getLength() != 0){
                    // An empty tag has no child node, so item(0) is null and getNodeValue throws,
                    // with the same result.
                    id = nl_id.item(0).getChildNodes().item(0).getNodeValue();
                }
                NodeList nl_nama = e.getElementsByTagName("nama");
                String nama = "";
                if (nl_nama.getLength() != 0){
                    nama = nl_nama.item(0).getChildNodes().item(0).getNodeValue();
                    // The text "null" in the XML means empty, as an absent tag does.
                    if(nama.equals("null"))
                        nama = "";
                }
                NodeList nl_arabic = e.getElementsByTagName("arabic");
                String arabic = "";
                if (nl_arabic.getLength() != 0){
                    arabic = nl_arabic.item(0).getChildNodes().item(0).getNodeValue();
                    if(arabic.equals("null"))
                        arabic = "";
                }
                NodeList nl_latin = e.getElementsByTagName("latin");
                String latin = "";
                if (nl_latin.getLength() != 0){
                    latin = nl_latin.item(0).getChildNodes().item(0).getNodeValue();
                    if(latin.equals("null"))
                        latin = "";
                }
                NodeList nl_artinya = e.getElementsByTagName("artinya");
                String artinya = "";
                if (nl_artinya.getLength() != 0){
                    artinya = nl_artinya.item(0).getChildNodes().item(0).getNodeValue();
                    if(artinya.equals("null"))
                        artinya = "";
                }
                NodeList nl_keterangan = e.getElementsByTagName("keterangan");
                String keterangan = "";
                if (nl_keterangan.getLength() != 0){
                    keterangan = nl_keterangan.item(0).getChildNodes().item(0).getNodeValue();
                    if(keterangan.equals("null"))
                        keterangan = "";
                }
                // For example, a row with id 3 and nama "null" becomes an entry with id 3 and an
                // empty name.
                items.add(new Matsurat(Integer.parseInt(id), nama, arabic, latin, artinya, keterangan));
            }
        } catch (Exception e) {
            // Errors are only logged; no exception reaches the caller.
            Log.d("DataXMLHelper", ""+e);
        }
        return items;
    }
}
