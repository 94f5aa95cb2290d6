/*
 * Hides the given view once its animation finishes, for the fade-out half of a cross-fade.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CrossFadeInHideAnimationListener(private val viewToAnimate: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // GONE rather than INVISIBLE, so the view also stops taking layout space.
        viewToAnimate.visibility = View.GONE
    }
}
