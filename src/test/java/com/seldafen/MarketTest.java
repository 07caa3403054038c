/*
 * Robolectric tests of the market list and the purchase path. They check that tapping a pack
 * requires sign-in before billing, that a purchase reported to BillingClientLifecycle adds its
 * credits, and that billing connects and disconnects with the activities that observe it.
 * openMarket signs in, anonymously or with an email credential, then waits until three pack rows
 * are laid out. Log lines under the BillingLifecycle tag show whether a billing flow was launched.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.activities.settings.SettingsActivity;
import com.seldafen.inappbilling.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import services.model.pojo.container.PurchasesContainer;

/** The market lists the credit packs, and buying one adds its credits. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private HomePageActivity openMarket(String email) {
        if (email == null) {
            FirebaseAuth.getInstance().signInAnonymously();
        } else {
            // A password credential with an email gives a non-anonymous user, which is the case
            // that reaches billing in these tests.
            FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("password", email));
        }
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // rv_purchases may not exist until the market page is built, so it is null-checked inside
        // the wait.
        Device.until(() -> home.findViewById(R.id.rv_purchases) != null && ((RecyclerView) home.findViewById(R.id.rv_purchases)).getChildCount() == 3);
        return home;
    }

    private static View pack(HomePageActivity home, int position) {
        return ((RecyclerView) home.findViewById(R.id.rv_purchases)).getChildAt(position);
    }

    @Test
    public void marketListsThePacksAndASignedInUserReachesBillingWithTheSku() {
        HomePageActivity home = openMarket("buyer@seldafen.example");
        assertEquals("1000 credits", ((TextView) pack(home, 0).findViewById(R.id.credits_tv)).getText().toString());
        // Pack 0 has no discount, so its old-price text is hidden; pack 1 shows the old price
        // $24.99 beside the current $19.99.
        assertEquals(View.GONE, pack(home, 0).findViewById(R.id.price_discount_tv).getVisibility());
        assertEquals("$24.99", ((TextView) pack(home, 1).findViewById(R.id.price_discount_tv)).getText().toString());
        assertEquals("$19.99", ((TextView) pack(home, 1).findViewById(R.id.price_tv)).getText().toString());

        pack(home, 1).findViewById(R.id.get_now_bt).performClick();
        // The last BillingLifecycle log line names the sku credits_5000, showing that the flow was
        // launched for pack 1.
        assertEquals("Launching billing flow inapp with sku: credits_5000", ShadowLog.getLogsForTag("BillingLifecycle").get(ShadowLog.getLogsForTag("BillingLifecycle").size() - 1).msg);

        ((MutableLiveData<PurchasesContainer>) App.getInstance().getServerFunction().getPurchasesInfo()).setValue(new PurchasesContainer());
        // An empty purchases container posted to the server's LiveData swaps the list for the
        // no-data placeholder.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_nodata).getVisibility());
    }

    @Test
    public void withoutAnAccountTheFlowStopsBeforeBilling() {
        HomePageActivity home = openMarket(null);
        pack(home, 0).findViewById(R.id.get_now_bt).performClick();
        // An anonymous user gets sign_in_required, and its positive button opens Settings.
        assertEquals(home.getString(R.string.sign_in_required), Device.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.advance(50);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With no user at all the click shows the general error instead, and no log line shows a
        // billing flow being launched.
        FirebaseAuth.getInstance().signOut();
        pack(home, 0).findViewById(R.id.get_now_bt).performClick();
        assertEquals(home.getString(R.string.general_error_message), Device.dialogMessage());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingLifecycle")) {
            assertFalse(item.msg.startsWith("Launching"));
        }
    }

    @Test
    public void aPurchaseThatBillingReportsAddsItsCredits() throws Exception {
        HomePageActivity home = openMarket("buyer@seldafen.example");
        TextView credits = home.findViewById(R.id.tv_credits);
        // The purchase is handed to billing through its update callback with an OK response; the
        // wait passes once the credits text shows 5000, the amount of the pack.
        BillingClientLifecycle.getInstance().onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"credits_5000\",\"purchaseToken\":\"token-1\"}", "signature")));
        Device.until(() -> credits.getText().toString().equals("5000"));
    }

    @Test
    public void billingConnectsWithTheActivitiesAndClosesAfterTheLast() {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance();
        // Building the home activity alone is enough to connect the billing client.
        assertTrue(billing.billingClient.isReady());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class);
        FirebaseAuth.getInstance().signInAnonymously();
        settings.setup();
        // Each activity adds billing as a lifecycle observer in BaseActivity.onCreate, so two open
        // screens give a count of 2.
        assertEquals(2, billing.observersCount);
        home.pause().stop().destroy();
        // Destroying one screen keeps the client connected; only destroying the last one ends the
        // connection.
        assertTrue(billing.billingClient.isReady());
        settings.pause().stop().destroy();
        assertFalse(billing.billingClient.isReady());
        assertTrue(billing.connectionEnded);
    }
}
