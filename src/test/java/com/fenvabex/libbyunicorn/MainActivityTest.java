/*
 * Checks the splash, the logo sound and the back key of a MainActivity that Robolectric builds up
 * to resumed. setUp makes every media file report 5000 ms with no preparation delay and stores
 * each created MediaPlayer in sound, so the last one created is taken as the logo sound.
 */
package com.fenvabex.libbyunicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MediaPlayer sound;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startShowsSplashTextsAndPlaysSound() {
        MainActivity activity = controller.get();
        // Child 0 of the host layout is the splash, holding the logo at index 0 and the texts at 1
        // and 2.
        ViewGroup splash = (ViewGroup) activity.getLayout().getChildAt(0);
        assertEquals(activity.getString(R.string.fenvabex_health_notice), ((TextView) splash.getChildAt(1)).getText());
        assertEquals(activity.getString(R.string.fenvabex_game_code), ((TextView) splash.getChildAt(2)).getText());
        assertEquals(State.STARTED, shadowOf(sound).getState());
    }

    @Test
    public void lifecyclePausesResumesAndEnds() {
        controller.pause();
        // Pausing the activity pauses the sound and resuming starts it again, as WJUtils.onPause
        // and onResume do.
        assertEquals(State.PAUSED, shadowOf(sound).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(sound).getState());
        // Destroying releases the player, which Robolectric reports as END, and the process is
        // killed.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(sound).getState());
        // Robolectric only records the kill, so the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyIsConsumedWhileSplashShows() {
        MainActivity activity = controller.get();
        // While the splash shows, back leaves the activity running; after its three seconds the
        // layout is empty and back finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, activity.getLayout().getChildCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
