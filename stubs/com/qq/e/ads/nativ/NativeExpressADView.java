package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the GDT ad SDK's ad view, which no registry serves: a plain placeholder of the ad's
 * size, one solid shape with the word "AD" once rendered; a click is reported to the ad's listener.
 */
public class NativeExpressADView extends TextView {

    NativeExpressADView(Context context, ADSize size, final NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    public void render() {
        setBackgroundColor(Color.rgb(255, 204, 0));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("AD");
    }
}
