/*
 * Checks the donation screen against the test BillingClient, which start resets and
 * setNextPurchaseState tells what state the next purchase will come back in. The helpers open the
 * activity, read the purchase note only while it is visible, tap the donate button to reach the
 * options dialog, and buy the first option. held asks the store for the purchases it keeps, so
 * tests can check what was acknowledged or cleared. AppUtils.isDonated gives the donation status.
 */
package com.miberel.almatsurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.miberel.almatsurat.util.AppUtils;
import com.miberel.almatsurat.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * Both are prefixes. Notes are matched with startsWith because the text goes on after them.
     */
    private static final String THANKS = "Terima kasih, Anda sudah berdonasi.";
    private static final String PENDING = "Terima kasih sudah berdonasi. Status pembayaran";

    @Before
    public void start() throws Exception {
        AppState.reset();
    }

    private static PurchaseActivity open() {
        return Robolectric.setupActivity(PurchaseActivity.class);
    }

    private static String note(PurchaseActivity activity) {
        TextView note = activity.findViewById(R.id.tv_purchasenote);
        // Returns null while the note is hidden, so a screen with no note can be told apart from
        // one with text.
        return note.getVisibility() == View.VISIBLE ? note.getText().toString() : null;
    }

    private static boolean donated() {
        return AppUtils.isDonated(RuntimeEnvironment.getApplication());
    }

    /** Taps "Donasi Sekarang" and returns the dialog of donation options. */
    private static AlertDialog tapDonate(PurchaseActivity activity) {
        activity.findViewById(R.id.btn_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Buys the first donation option, with the store answering in the given purchase state. */
    private static PurchaseActivity donate(int state) {
        BillingClient.setNextPurchaseState(state);
        PurchaseActivity activity = open();
        // Row 0 of the options is donasi05, so each donate call buys that option.
        tapDonate(activity).getListView().performItemClick(null, 0, 0);
        return activity;
    }

    private static List<Purchase> held() {
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void unpaidScreen() {
        PurchaseActivity activity = open();
        assertEquals("Donasi (Hapus Iklan)", activity.getTitle().toString());
        Button pay = activity.findViewById(R.id.btn_pay);
        assertEquals("Donasi Sekarang", pay.getText().toString());
        assertTrue(pay.isEnabled());
        assertEquals(null, note(activity));
        assertFalse(donated());
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void donateButtonListsOptionsInOrder() {
        donate(Purchase.PurchaseState.PURCHASED);
        PurchaseActivity activity = open();
        assertTrue(donated());

        // With a completed donation held, tapping the button again empties the store's purchases
        // and clears the donated status. The note then asks the user to finish the donation.
        AlertDialog dialog = tapDonate(activity);
        assertTrue(held().isEmpty());
        assertFalse(donated());
        assertEquals("Selesaikan Proses Donasi", note(activity));
        assertEquals("Pilih Donasi", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ListView options = dialog.getListView();
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("donasi05", options.getAdapter().getItem(0));
        assertEquals("donasi10", options.getAdapter().getItem(1));
        assertEquals("donasi30", options.getAdapter().getItem(2));

        // Cancelling the options dialog closes the whole screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heldPurchasesOnOpening() {
        donate(Purchase.PurchaseState.PURCHASED);
        PurchaseActivity activity = open();
        assertTrue(note(activity).startsWith(THANKS));
        assertTrue(donated());

        // Clears the PURCHASED donation held from above, so the next purchase is the only one
        // held.
        BillingClient.reset();
        donate(Purchase.PurchaseState.PENDING);
        // While only a pending purchase is held, a stored alreadyDonated of true still counts as
        // donated.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("alreadyDonated", true);
        activity = open();
        assertTrue(note(activity).startsWith(PENDING));
        assertTrue(donated());
    }

    @Test
    public void purchaseFlowAnswers() {
        // In an unspecified state nothing is kept, and the activity finishes.
        PurchaseActivity activity = donate(Purchase.PurchaseState.UNSPECIFIED_STATE);
        assertTrue(activity.isFinishing());
        assertTrue(held().isEmpty());

        activity = donate(Purchase.PurchaseState.PURCHASED);
        assertEquals("Donasi Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(note(activity).startsWith(THANKS));
        assertTrue(donated());
        // The stored SKU is the package name joined to the option by a dot. The purchase is
        // acknowledged.
        assertEquals("com.miberel.almatsurat.donasi05", held().get(0).getSku());
        assertTrue(held().get(0).isAcknowledged());

        activity = donate(Purchase.PurchaseState.PENDING);
        assertEquals("Donasi Diproses", ShadowToast.getTextOfLatestToast());
        assertTrue(note(activity).startsWith(PENDING));
        // A pending purchase alone does not count as donated.
        assertFalse(donated());

        // Called directly with a bare response code and no purchases, to reach the error toasts.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("Donasi dengan nilai ini masih dalam proses pada donasi sebelumnya.", ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ERROR), null);
        assertEquals("Terjadi Kesalahan", ShadowToast.getTextOfLatestToast());
    }
}
