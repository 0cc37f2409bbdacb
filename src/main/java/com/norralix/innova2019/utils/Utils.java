package com.norralix.innova2019.utils;

import android.view.View;

/**
 * Small view helpers.
 */
public class Utils {

    /**
     * How long a view stays disabled after a tap.
     */
    private static final long CLICK_DELAY = 1000;

    /**
     * Disables the tapped view for a moment, so a quick second tap does not open the same
     * screen twice; the view is enabled again after CLICK_DELAY ms.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_DELAY);
    }
}
