/*
 * Drives the interstitial ad of a real MainActivity under Robolectric on a landscape 1920 by 1080
 * dp screen at mdpi. setUp builds the activity and idles the main looper for three seconds, past
 * the splash removal and any posted ad load. The tests check the ad window's layout, the close and
 * show cycle, and the retry delay scheduled after each failure, read from the main looper's last
 * scheduled task.
 */
package com.fenvabex.libbyunicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import wj.utils.GDTNativeInterstitialAd;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class InterstitialAdTest {
    private MainActivity activity;
    private GDTNativeInterstitialAd ad;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ad = activity.interstitialAd;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void showAdOpensWindowAndClosingLoadsNextAd() {
        ad.showAd();
        List<View> windows = windows();
        // The ad opens its own window, so the newest view in the window manager is taken as its
        // root.
        ViewGroup root = (ViewGroup) windows.get(windows.size() - 1);
        // The indices assume the ad frame, the close button and the logo are children 0, 1 and 2
        // of the root's first child.
        ViewGroup second = (ViewGroup) root.getChildAt(0);
        View adView = ((ViewGroup) second.getChildAt(0)).getChildAt(0);
        View close = second.getChildAt(1);
        View logo = second.getChildAt(2);
        // At mdpi one dp is one pixel, so these are the pixel sizes expected for this screen.
        assertEquals(1324, adView.getLayoutParams().width);
        assertEquals(743, adView.getLayoutParams().height);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // Closing removes the window and hides the logo at once; the logo shows again only after
        // the posted main-looper work runs.
        close.performClick();
        assertFalse(windows().contains(root));
        assertEquals(View.GONE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, logo.getVisibility());

        // A second show reuses the same root window, and three idle seconds close it again with no
        // click.
        ad.showAd();
        assertTrue(windows().contains(root));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(windows().contains(root));
    }

    @Test
    public void retryDelayFollowsErrorCode() {
        // Pairs of error code and expected retry delay in ms; each pass idles the whole delay so
        // the pending retry runs before the next failure is fed.
        int[][] delays = {{2002, 60000}, {3003, 10000}, {6000, 10000}, {5008, 5000}, {5009, 3660000}};
        for (int[] codeAndDelay : delays) {
            ad.onFailed(new AdError(codeAndDelay[0], ""));
            assertEquals(codeAndDelay[1], retryDelay());
            ShadowLooper.idleMainLooper(codeAndDelay[1], TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void retriesOneAtATimeAndNoneWhileOffline() {
        // An unlisted code schedules nothing, so the last scheduled task lies less than 5 s ahead.
        ad.onFailed(new AdError(4000, "unlisted"));
        assertNoRetry();

        // While the 5004 retry is pending, the 2002 failure, whose own delay would be 60000,
        // schedules nothing new: the last task stays 5000 ms away.
        ad.onFailed(new AdError(5004, ""));
        ad.onFailed(new AdError(2002, ""));
        assertEquals(5000, retryDelay());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the 3001 failure schedules no retry; restoring the saved
        // NetworkInfo lets the same code retry after 10000 ms.
        shadowOf(cm).setActiveNetworkInfo(null);
        ad.onFailed(new AdError(3001, ""));
        assertNoRetry();

        shadowOf(cm).setActiveNetworkInfo(network);
        ad.onFailed(new AdError(3001, ""));
        assertEquals(10000, retryDelay());
    }

    private List<View> windows() {
        // Robolectric's window manager shadow lists each view added as a window, in the order
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** Every retry waits at least 5 s. */
    private static void assertNoRetry() {
        assertTrue(retryDelay() < 5000);
    }

    private static long retryDelay() {
        // Time from the current uptime to the last task posted on the main looper; negative when
        // that task is already due.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}
