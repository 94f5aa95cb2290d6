package com.valvolio.app.ui.activities

import android.animation.Animator

/**
 * Restarts the animation after a delay each time it ends.
 */
class TadaAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationEnd(p0: Animator?) {
        p0?.let {
            // Every restart waits 3500 ms, so the animation keeps repeating for as long as this
            // listener is attached.
            it.startDelay = 3500L
            it.start()
        }
    }
    override fun onAnimationCancel(p0: Animator?) {
    }

    override fun onAnimationRepeat(p0: Animator?) {
    }

    override fun onAnimationStart(p0: Animator?) {
    }
}
