/*
 * Restarts the animation each time it ends, after a 10-second start delay, so it keeps repeating;
 * the other callbacks are empty.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator

internal class TadaAnimationListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        animation.startDelay = 10000
        animation.start()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
