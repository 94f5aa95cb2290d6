/*
 * Makes the given view invisible, still taking layout space, when the attached animation ends,
 * including after a cancel.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CrossFadeInVisibleListener(private val viewToAnimate : View) : AnimatorListenerAdapter(){
    override fun onAnimationEnd(animation: Animator?)
    {   viewToAnimate.visibility = View.INVISIBLE   }
}
