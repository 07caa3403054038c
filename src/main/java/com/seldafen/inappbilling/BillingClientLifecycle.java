/*
 * Keeps one shared Play Billing client for the app and reports purchases through a live event.
 * Observed lifecycles call create when they are created and destroy when they are destroyed, and a
 * count of them decides when the client is built, connected and closed. Once setup reports OK, the
 * in-app purchases already owned are queried, and later purchase results arrive through
 * onPurchasesUpdated. Both paths post the list, possibly null, to purchaseUpdateEvent.
 * launchPurchaseCreditsFlow checks the Firebase user first and opens the billing flow only for a
 * signed-in user who is not anonymous.
 */
package com.seldafen.inappbilling;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.activities.settings.SettingsActivity;
import com.seldafen.enums.DialogType;
import com.seldafen.util.GeneralUtil;

import java.util.List;

import services.SingleLiveEvent;

    /**
     * Lifecycle-aware holder for the BillingClient. It connects the client when an observed lifecycle
     * is created and closes the connection once the last observed lifecycle is destroyed.
     * In addition this also handles all the BillingClient callbacks.
     */
    public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
        private static final String TAG = "BillingLifecycle";
        /**
         * Created lazily by getInstance and then shared by every caller.
         */
        private static volatile BillingClientLifecycle instance;

        public BillingClient billingClient;
        /**
         * Receives each purchase list handled here, including null when no list is available.
         */
        public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
        public MutableLiveData<Boolean> loading = new MutableLiveData<>();
        /**
         * Counts observed lifecycles between ON_CREATE and ON_DESTROY. With two activities
         * observing, the count is 2; destroying one leaves 1 and the client stays open, and
         * destroying the second brings it to 0 and ends the connection.
         */
        public int observersCount = 0;
        /**
         * Set after endConnection so that the next create builds a new client instead of reusing
         * the closed one.
         */
        public boolean connectionEnded = false;

        private BillingClientLifecycle() {}

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        public static BillingClientLifecycle getInstance() {
            if (instance == null) {
                instance = new BillingClientLifecycle();
            }
            return instance;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void create() {
            // Counted before the connection checks so that each create is matched by a decrement
            // in destroy.
            observersCount++;
            // A client is built on first use or after destroy has closed the previous one, and
            // this object is registered as its purchase listener.
            if (billingClient == null || connectionEnded) {
                billingClient = BillingClient.newBuilder(App.getInstance().getApplicationContext())
                        .setListener(this)
                        .build();
                connectionEnded = false;
            }
            // Only a client that is not ready starts connecting, and the outcome comes back
            // through onBillingSetupFinished.
            if (!billingClient.isReady()) {
                GeneralUtil.Logd(TAG, "BillingClient: Start connection...");
                billingClient.startConnection(this);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void destroy() {
            observersCount--;
            // The connection ends only when no observer is left and the client is ready. While
            // other observers remain, the shared client stays open.
            if (billingClient.isReady() && observersCount == 0) {
                GeneralUtil.Logd(TAG, "BillingClient can only be used once -- closing");
                // BillingClient can only be used once.
                // After calling endConnection(), we must create a new BillingClient.
                billingClient.endConnection();
                connectionEnded = true;
            }
        }


        @Override
        public void onBillingSetupFinished(int billingResponseCode) {
            GeneralUtil.Logd(TAG, "onBillingSetupFinished: $billingResponseCode");
            // Only an OK setup triggers the purchase query; any other code is only logged.
            if (billingResponseCode == BillingClient.BillingResponse.OK) {
                // The billing client is ready. You can query purchases here.
                updatePurchases();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            GeneralUtil.Logd(TAG, "onBillingServiceDisconnected");
        }

        /**
         * Queries owned in-app items through the client and passes the list on. A null result and
         * a null list both become handlePurchases(null), so observers get null instead of an empty
         * list.
         */
        private void updatePurchases() {
            if (!billingClient.isReady()) {
                GeneralUtil.Logd(TAG, "BillingClient is not ready to query for existing purchases");
            }
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result == null) {
                GeneralUtil.Logd(TAG, "Update purchase: Null purchase result");
                handlePurchases(null);
            } else {
                if (result.getPurchasesList() == null) {
                    GeneralUtil.Logd(TAG, "Update purchase: Null purchase list");
                    handlePurchases(null);
                } else {
                    handlePurchases(result.getPurchasesList());
                }
            }
        }


        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            GeneralUtil.Logd(TAG, "onPurchasesUpdated, response code: $responseCode");

            // Only an OK response posts purchases. Cancelled, already owned, developer-error and
            // other codes are only logged, so observers hear nothing for them.
            if (responseCode == BillingClient.BillingResponse.OK) {
                if (purchases == null) {
                    GeneralUtil.Logd(TAG, "Purchase update: No purchases");
                    handlePurchases(null);
                } else {
                    handlePurchases(purchases);
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                // Handle an error caused by a user canceling the purchase flow.
                GeneralUtil.Logd(TAG, "User canceled the purchase");
            } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                GeneralUtil.Logd(TAG, "The user already owns this item");
            } else if (responseCode == BillingClient.BillingResponse.DEVELOPER_ERROR) {
                GeneralUtil.Logd(TAG, "Developer error means that Google Play does not recognize the configuration. " +
                        "If you are just getting started, make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you are using must be signed with " +
                        "release keys.");
            } else {
                GeneralUtil.Logd(TAG, "See error code in BillingClient.BillingResponse: $responseCode");
            }
        }

        /**
         * The list is posted as given, null included.
         */
        public void handlePurchases(List<Purchase> purchasesList) {
            GeneralUtil.Logd(TAG, "Handling ${purchasesList?.size} purchase(s)");
            purchaseUpdateEvent.postValue(purchasesList);
        }

        /**
         * Branches on the Firebase user. With no user, a general error dialog is shown. An
         * anonymous user gets a sign-in prompt whose positive button opens settings. Anyone else
         * starts the billing flow for productId as an in-app SKU.
         */
        public void launchPurchaseCreditsFlow(BaseActivity activity, String productId) {
            if (App.getInstance().getmFirebaseAuth().getCurrentUser() == null) {
                activity.createDialog(DialogType.GENERAL_ERROR);
            } else if (App.getInstance().getmFirebaseAuth().getCurrentUser().isAnonymous()) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            activity.startActivity(new Intent(activity, SettingsActivity.class));
                            break;
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.sign_in_required).setPositiveButton(R.string.sig_in_now, dialogClickListener)
                        .setNegativeButton(R.string.cancel, dialogClickListener).show();
            } else {
                // Names the single product to buy as an in-app SKU. The purchase result comes back
                // to onPurchasesUpdated, since this object is the client's listener, and not to
                // this method.
                BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                        .setSku(productId)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                GeneralUtil.Logd(TAG, "Launching billing flow inapp with sku: " + productId);
                if (!billingClient.isReady()) {
                    GeneralUtil.Logd(TAG, "BillingClient is not ready to start billing flow");
                }
                billingClient.launchBillingFlow(activity, billingParams);
            }
        }
    }
