/*
 * Shows a list dialog of the donation products passed in, one row per product title, and hands the
 * tapped product back to the hosting PurchaseActivity to start its purchase; Cancel closes that
 * activity instead.
 */
package com.miberel.almatsurat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class DonationDialogFragment extends DialogFragment {
    private List<String> skuTitles = new ArrayList<>();
    private List<SkuDetails> skuDetails;
    private PurchaseActivity purchaseActivity;

    DonationDialogFragment(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Titles are added in list order, so the row index reported to onClick maps straight back
        // to the same SkuDetails entry.
        for (SkuDetails skuDetail : skuDetails) {
            skuTitles.add(skuDetail.getTitle());
        }

        CharSequence[] sku_list = skuTitles.toArray(new CharSequence[0]);
        // The cast requires this dialog to be shown from a PurchaseActivity.
        purchaseActivity = (PurchaseActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Donasi");
        builder.setItems(sku_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseActivity.launchPurchaseFlow(skuDetails.get(which));
            }
        }
        );
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseActivity.finish();
            }
        });

        return builder.create();
    }
}
