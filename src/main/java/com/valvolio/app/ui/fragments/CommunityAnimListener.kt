/*
 * Animator listener whose end callback only passes to the base adapter, so it adds no behaviour.
 */
package com.valvolio.app.ui.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class CommunityAnimListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
