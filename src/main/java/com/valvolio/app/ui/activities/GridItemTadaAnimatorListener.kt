/*
 * Implements every animator callback as an empty method, so attaching it leaves an animation's
 * start, end, cancel and repeat unchanged.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator

internal class GridItemTadaAnimatorListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
