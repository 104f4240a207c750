/*
 * Runs the donation screen on Google Play Billing: onCreate disables the pay button and connects
 * the billing client, and once the connection reports OK the product details are fetched
 * asynchronously and existing purchases are read, which re-enables the button. Tapping the button
 * consumes the known purchases and then opens DonationDialogFragment, whose choice comes back
 * through launchPurchaseFlow; the outcome arrives in onPurchasesUpdated. The donation flag is
 * stored through PrefsHelper under "alreadyDonated", and purchases that Play has not yet recorded
 * as acknowledged are acknowledged here.
 */
package com.miberel.almatsurat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.miberel.almatsurat.util.AppUtils;
import com.miberel.almatsurat.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private Button payButton;
    private TextView noteView;
    private BillingClient billingClient;
    /**
     * Starts empty and is replaced by the product query response; it is passed to the dialog as it
     * stands, so a tap before that response arrives offers an empty list.
     */
    List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * Last purchase list read in queryPurchases; these are the purchases consumed when the pay
     * button is tapped.
     */
    private List<Purchase> purchases = new ArrayList<>();
    private String thankYouMessage = "Terima kasih, Anda sudah berdonasi. \nJika ingin berdonasi kembali, silahkan sentuh tombol dibawah (NB: Iklan akan muncul kembali sampai proses donasi berhasil).";
    private String pendingMessage = "Terima kasih sudah berdonasi. Status pembayaran donasi Anda sebelumnya masih dalam proses. Cek kembali halaman ini setelah beberapa waktu untuk melihat status terakhir. Jika tidak ada pesan disini, berarti donasi Anda belum berhasil.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        setTitle("Donasi (Hapus Iklan)");

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        payButton = findViewById(R.id.btn_pay);
        noteView = findViewById(R.id.tv_purchasenote);
        // The button stays disabled until queryPurchases runs, or shows an error label if billing
        // setup fails.
        payButton.setText("Loading...");
        payButton.setEnabled(false);
        startBillingSetup();

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consuming lets the same in-app products be bought again, and clears the stored
                // donation flag until a new purchase succeeds.
                consumePendingPurchases();
                showNote("Selesaikan Proses Donasi");
                FragmentManager manager = getSupportFragmentManager();
                DialogFragment dialogFragment = new DonationDialogFragment(skuDetails);
                dialogFragment.show(manager, "dialog donasi fragment");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Reads the cached in-app purchases synchronously. Each purchase in turn overwrites the note,
     * so the last entry decides which message shows; a PURCHASED one sets the flag to true, while
     * any other state rewrites it with what AppUtils.isDonated returns. An empty or null list sets
     * the flag to false, and the button is enabled on every path.
     */
    public void queryPurchases(){
        List<Purchase> purchasesList = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        Log.d("PurchaseActivity", "get purchased list " + purchasesList);

        if( purchasesList != null ){
            purchases = purchasesList;

            for(Purchase purchase : purchasesList){
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    saveDonationStatus(true);
                    enablePayButton();
                    showNote(thankYouMessage);
                    Log.d("PurchaseActivity", "Sudah berdonasi sku " + purchase.getSku());
                }else{
                    saveDonationStatus(AppUtils.isDonated(this));
                    showNote(pendingMessage);
                    enablePayButton();
                    Log.d("PurchaseActivity", "status donasi terakhir " + AppUtils.isDonated(this));
                }
            }

            if(purchasesList.isEmpty()){
                saveDonationStatus(false);
                enablePayButton();
            }

        }else {
            saveDonationStatus(false);
            enablePayButton();
        }
    }

    private void startBillingSetup(){
        //start the billing setup...
        Log.d("PurchaseActivity", "billing setup started");
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The builder requires enablePendingPurchases before build(); with it, purchases paid by
        // delayed methods arrive in the PENDING state handled in handlePurchaseResult.
        builder.enablePendingPurchases();
        // Purchase results for this client are delivered to this activity's onPurchasesUpdated.
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("PurchaseActivity", "billing setup finished. Billing Result: " + billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Log.d("PurchaseActivity", "billing client response code OK");

                    // The product query returns asynchronously while queryPurchases runs at once,
                    // so the button can become usable before skuDetails is filled.
                    querySkuDetails();
                    queryPurchases();

                }else{
                    disablePayButton("Koneksi Server Error");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("PurchaseActivity", "billing service disconnected");
            }
        });
    }

    private void querySkuDetails(){
        List<String> skuList = new ArrayList<>();
        // These product IDs must match in-app products configured for the app on Google Play; the
        // dialog lists whichever of them the response returns.
        skuList.add("com.miberel.almatsurat.donasi05");
        skuList.add("com.miberel.almatsurat.donasi10");
        skuList.add("com.miberel.almatsurat.donasi30");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                skuDetails = skuDetailsList;
                Log.d("PurchaseActivity", "query SKU detail list " + skuDetailsList);
            }
        });
    }

    private void enablePayButton(){
        payButton.setEnabled(true);
        payButton.setText("Donasi Sekarang");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        //intercept the result and save the status
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null){
            for(Purchase purchase : purchasesList){
                handlePurchaseResult(purchase);
            }
        }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            finish();
            boolean statusDonasi = AppUtils.isDonated(this);
            saveDonationStatus(statusDonasi);
        }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            Log.d("PurchaseActivity", "item already owned");
            Toast.makeText(this, "Donasi dengan nilai ini masih dalam proses pada donasi sebelumnya.", Toast.LENGTH_LONG).show();
        }else {
            //handle any other error codes
            Log.d("PurchaseActivity", "purchase result billing response " + billingResult.getResponseCode());
            Toast.makeText(this, "Terjadi Kesalahan", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PENDING stores false until the payment completes; a PURCHASED update stores true and
     * acknowledges the purchase if it is not yet acknowledged; any other state changes nothing.
     */
    private void handlePurchaseResult( Purchase purchases ){
        //process the result
        Log.d("PurchaseActivity", "purchase status code " + purchases.getPurchaseState());

        if(purchases.getPurchaseState() == Purchase.PurchaseState.PENDING){
                Toast.makeText(this, "Donasi Diproses", Toast.LENGTH_SHORT).show();
                showNote(pendingMessage);
                saveDonationStatus(false);
        }else if(purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                Toast.makeText(this,"Donasi Berhasil", Toast.LENGTH_SHORT).show();
                showNote(thankYouMessage);
                saveDonationStatus(true);
                if(!purchases.isAcknowledged()) {

                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchases.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }
        }
    }

    /**
     * Only a successful acknowledgment is logged; other response codes are ignored.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                Log.d("PurchaseActivity", "Acknowledge success");
            }
        }
    };

    private void saveDonationStatus(boolean status){
        PrefsHelper.getInstance(this).putBoolean("alreadyDonated", status);
        Log.d("PurchaseActivity", "set status donasi : " + status);
    }

    private void disablePayButton(String statusLabel){
        payButton.setEnabled(false);
        payButton.setText(statusLabel);
    }

    /**
     * Called by DonationDialogFragment with the tapped product; Play shows its own purchase screen
     * and reports the result to onPurchasesUpdated.
     */
    public void launchPurchaseFlow(SkuDetails skuDetail){
        //at this point, we want to launch the Google Play purchase flow....
        Log.d("PurchaseActivity", "Launching purchase flow");
        Log.d("PurchaseActivity", "Purchase SkuDetail " + skuDetail);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetail);
        BillingFlowParams billingFlowParams = builder.build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void showNote(String note){
        noteView.setVisibility(View.VISIBLE);
        noteView.setText(note);
    }

    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.d("PurchaseActivity", "consume response " + purchaseToken + " - " + billingResult.getResponseCode());
        }
    };

    /**
     * Consumption is identified by the purchase token and reports only to consumeListener, which
     * logs it; the local purchases list is not changed.
     */
    private void consumePurchase(Purchase purchase){
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){ // otherwise pending purchase is can't be consume
            ConsumeParams.Builder params = ConsumeParams.newBuilder();
            params.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams consumeParams = params.build();
            billingClient.consumeAsync(consumeParams, consumeListener);
        } else {
            Log.d("PurchaseActivity", "consume product not finished purchased");
        }
    }

    private void consumePendingPurchases(){
        // The flag is cleared before any consume call returns, even when there is nothing to
        // consume.
        saveDonationStatus(false);
        for(Purchase purchase : purchases){
            consumePurchase(purchase);
        }
    }
}
