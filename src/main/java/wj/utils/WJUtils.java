/*
 * start must run first. It stores the host interface and a main-looper Handler in static fields,
 * which sendMessage and isInternetConnected then use from any instance or thread, and it adds a
 * full-screen RelativeLayout over the activity's content. Every message the game sends is handed
 * to the interface's onBeforeHandleMessage on the main thread. The splash is a white column of
 * logo and optional texts that removes itself after three seconds. The logo sound is paused and
 * resumed with the activity and released on destroy.
 */
package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The bridge between the game's C++ and the activity, with the splash and the logo sound. */
public class WJUtils {
    private static final long SPLASH_MILLIS = 3000;

    /**
     * Static, so the latest start replaces these for every instance; sendMessage or
     * isInternetConnected before any start throws a NullPointerException.
     */
    private static WJUtilsInterface sInterface;
    private static Handler sHandler;

    private RelativeLayout mAbsLayout;
    private LinearLayout mSplash;
    private MediaPlayer mSoundPlayer;
    private boolean mSoundPaused;

    /**
     * Removing the splash also nulls mSplash, which is what switches onBackKeyPressed back to
     * null.
     */
    private final Runnable mRemoveSplash = new Runnable() {
        @Override
        public void run() {
            mAbsLayout.removeView(mSplash);
            mSplash = null;
        }
    };

    /** Implemented by the game's C++. */
    public static native void call_cpp_back(String param);

    /** Called by the game's C++ through JNI; the started interface handles it on the main thread. */
    public static void sendMessage(int what, String param) {
        // The game's code travels as the message's what and its text in the Bundle under the key
        // "param".
        Message msg = sHandler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("param", param);
        msg.setData(data);
        sHandler.sendMessage(msg);
    }

    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) sInterface.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as offline, as does a network that is only connecting.
        return info != null && info.isConnected();
    }

    public void start(WJUtilsInterface wjInterface) {
        sInterface = wjInterface;
        // Bound to the main looper, so the handler always runs on the UI thread whatever thread
        // sent the message; the boolean returned by onBeforeHandleMessage is dropped.
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sInterface.onBeforeHandleMessage(msg);
            }
        };
        Activity activity = wjInterface.getActivity();
        mAbsLayout = new RelativeLayout(activity);
        // addContentView lays this layout over the content already set, so the splash added to it
        // covers the game.
        activity.addContentView(mAbsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RelativeLayout getAbsLayout() {
        return mAbsLayout;
    }

    public void playFenvabexSound() {
        // MediaPlayer.create gives null when the resource cannot be prepared, and then no sound
        // plays.
        mSoundPlayer = MediaPlayer.create(sInterface.getActivity(), R.raw.fenvabex_sound);
        if (mSoundPlayer != null) {
            mSoundPlayer.start();
        }
    }

    /** @param type 0: the logo splash, the only kind */
    public void showSplashView(int type, boolean showHealthNotice, String gameCode) {
        Activity activity = sInterface.getActivity();
        mSplash = new LinearLayout(activity);
        mSplash.setOrientation(LinearLayout.VERTICAL);
        mSplash.setGravity(Gravity.CENTER);
        mSplash.setBackgroundColor(Color.WHITE);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.fenvabex_logo);
        mSplash.addView(logo);
        // The array holds the notice, or null when it is off, followed by the game code; null
        // entries add no text, so the children run logo, notice, code, and MainActivityTest reads
        // the texts at indices 1 and 2.
        for (String text : new String[]{showHealthNotice ? activity.getString(R.string.fenvabex_health_notice) : null, gameCode}) {
            if (text != null) {
                TextView textView = new TextView(activity);
                textView.setText(text);
                textView.setTextColor(Color.DKGRAY);
                mSplash.addView(textView);
            }
        }
        mAbsLayout.addView(mSplash, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted through sHandler with a field Runnable, so onDestroy can cancel exactly this
        // removal.
        sHandler.postDelayed(mRemoveSplash, SPLASH_MILLIS);
    }

    public String onBackKeyPressed() {
        // As MainActivityTest shows, back is ignored while this returns "1" and finishes the
        // activity once the splash is gone.
        return mSplash != null ? "1" : null;
    }

    public void onStart() {
    }

    public void onResume() {
        // Restarts only a sound that onPause paused, so a sound that had already finished stays
        // silent.
        if (mSoundPaused) {
            mSoundPlayer.start();
            mSoundPaused = false;
        }
    }

    public void onPause() {
        if (mSoundPlayer != null && mSoundPlayer.isPlaying()) {
            mSoundPlayer.pause();
            mSoundPaused = true;
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Cancels a still-pending splash removal so it cannot run after the activity is gone.
        sHandler.removeCallbacks(mRemoveSplash);
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    public void unRegisterIap() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
