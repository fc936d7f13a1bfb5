package br.com.mv.checkin.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the settings list. No caller reads a swipe from it, so it keeps no state and
 * never consumes the touch: taps and scrolls reach the list as usual.
 */
public class SwipeDetector implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
