/*
 * Checks the free plan's ad from launch. A fresh start shows the banner with a loaded image, and a
 * tap is counted once by the test server and opens a browser view intent. A device whose purchase
 * is recorded starts on the plus plan with the banner hidden.
 */
package com.solviza.travelmedellin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad of the free plan, from the app's start, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdJobTest extends AppTestBase {

    ImageView ad() {
        return (ImageView) activity.findViewById(R.id.publicidad);
    }

    @Test
    public void freePlanShowsTheAdAndATapReportsTheClickAndOpensItsLink() throws Exception {
        activity = Start.launch();

        assertTrue(ad().isShown());
        // A non-null bitmap shows the image was loaded, not only that the view is laid out.
        assertTrue(((BitmapDrawable) ad().getDrawable()).getBitmap() != null);

        ad().performClick();
        Start.settle();
        assertEquals(1, servers.adClicks);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.tourguide.example/medellin", browser.getDataString());
    }

    @Test
    public void plusPlanHidesTheAd() throws Exception {
        Start.setDeviceId("356938035643809");
        // The purchase is recorded for the device id set just before, so the launch is expected to
        // find it and pick PLAN_PLUS.
        servers.recordPurchase("356938035643809", MainActivity.appName);
        activity = Start.launch();

        assertEquals(MainActivity.PLAN_PLUS, MainActivity.planType);
        assertFalse(ad().isShown());
    }
}
