/*
 * Loops an animation with a pause between runs until it is cancelled.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator

class KeyTadaAnimatorListener : Animator.AnimatorListener
{
    private var cancelled = false

    override fun onAnimationRepeat(animation: Animator?) {
    }

    // Replays the animation after a 5 second pause.
    override fun onAnimationEnd(animation: Animator?) {
        // A cancel is followed by an end call, so the flag swallows that single end and resets,
        // letting a later start loop again.
        if (cancelled) {
            cancelled = false
            return
        }
        animation!!.startDelay= 5000
        animation.start()
    }

    override fun onAnimationCancel(animation: Animator?) {
        cancelled = true
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
