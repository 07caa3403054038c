package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.activities.publicpage.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the splash checks, then signs the user in and opens the home page. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void signedOutUserSignsInAndReachesHomePage() {
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.until(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(SignInStandInActivity.class.getName(), signIn.intent.getComponent().getClassName());

        SignInStandInActivity picker = Robolectric.buildActivity(SignInStandInActivity.class, signIn.intent).setup().get();
        picker.findViewById(R.id.anonymous_signin).performClick();
        Device.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        shadowOf(splash).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
