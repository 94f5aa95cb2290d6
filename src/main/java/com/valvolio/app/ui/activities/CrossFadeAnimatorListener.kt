/*
 * Makes the given view invisible once the animation it is attached to ends.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class CrossFadeAnimatorListener(private val viewToAnimate: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
        viewToAnimate.visibility = View.INVISIBLE
    }
}
