/*
 * Prints the started app's view tree, the logo sound's state while running, after pause and after
 * destroy, and whether the process was killed, with every media file reported as 300 ms long.
 */
package com.fenvabex.libbyunicorn;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/** The start command (README), run by name only: Robolectric, the host here, launches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private MediaPlayer sound;

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // getLayout holds the splash, so the printed tree shows its image and texts.
        print(app.get().getLayout(), "");
        System.out.println("logo sound: " + shadowOf(sound).getState());
        app.pause();
        System.out.println("paused, logo sound: " + shadowOf(sound).getState());
        app.stop().destroy();
        System.out.println("destroyed, logo sound: " + shadowOf(sound).getState() + ", process killed: " + ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void print(View view, String indent) {
        // Each view prints as its class's simple name, a TextView also with its text, indented two
        // spaces per level.
        System.out.println(indent + view.getClass().getSimpleName() + (view instanceof TextView ? " " + ((TextView) view).getText() : ""));
        // The loop runs only for ViewGroups, so any other view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
