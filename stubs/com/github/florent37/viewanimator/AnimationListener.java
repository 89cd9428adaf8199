// Stand-in for florent37's ViewAnimator listener types: called when a chain starts and when it ends.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
