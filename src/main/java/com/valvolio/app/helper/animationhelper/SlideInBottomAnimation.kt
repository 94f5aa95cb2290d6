package com.valvolio.app.helper.animationhelper

import android.animation.Animator
import android.view.View

/** Slides up in from the bottom edge of the parent. */
class SlideInBottomAnimation : BaseViewAnimator() {

    override fun animators(target: View): List<Animator> =
            slideIn(target, View.TRANSLATION_Y, ((target.parent as View).height - target.top).toFloat())
}
