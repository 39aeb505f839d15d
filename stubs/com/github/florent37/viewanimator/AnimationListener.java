/*
 * Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served): only the members the app
 * calls, animating views with Android's own property animators.
 */
package com.github.florent37.viewanimator;

import android.view.View;

public interface AnimationListener {
    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }

    interface Update<V extends View> {
        void update(V view, float value);
    }
}
