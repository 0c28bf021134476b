/*
 * Keeps one CountDownTimer at a time, ticking every second, so a listener set with
 * setOnClickListener runs when the count ends.
 */
package wj.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Shows the whole seconds left; at zero it clears them and clicks itself. */
public class CountDownTextView extends TextView {
    private CountDownTimer mTimer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public void startCountTimer(int millis) {
        // Restarting cancels the old timer, so a stale one cannot click early or overwrite the
        // text.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 2500 ms left shows 3 and 1 ms shows 1.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setText("");
                performClick();
            }
        }.start();
    }
}
