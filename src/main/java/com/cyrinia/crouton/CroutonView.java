/*
 * A TextView that shows a text on a colored background and hides itself DURATION milliseconds
 * later. Crouton calls show, and each call restarts the hide timer.
 */
package com.cyrinia.crouton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The view a {@link Crouton} shows in: hidden until a crouton shows, then hidden again after a few
 * seconds.
 */
public class CroutonView extends TextView {

    private static final long DURATION = 3000;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CroutonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setPadding(8, 8, 8, 8);
    }

    void show(CharSequence text, int color) {
        setText(text);
        setBackgroundColor(color);
        setVisibility(VISIBLE);
        // Removing the pending hide first means a second crouton shown within 3000 ms stays for
        // its full time instead of vanishing at the first one's deadline.
        removeCallbacks(mHide);
        postDelayed(mHide, DURATION);
    }
}
