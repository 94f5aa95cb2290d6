/*
 * ViewPager whose pages can be changed only from code: both touch handlers return false, so swipes
 * are neither intercepted nor handled. At construction it uses reflection to replace the pager's
 * private mScroller with MyScroller, which runs every page scroll at a fixed 350 ms with a
 * decelerating interpolator.
 */
package com.valvolio.app.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

class NonSwipeableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    init {
        setMyScroller()
    }

    fun setMyScroller() {
        try {
            val viewpager = ViewPager::class.java
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, MyScroller(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Never allow swiping to switch between pages
        return false
    }




    class MyScroller : Scroller {

        constructor(context: Context) : super(context, DecelerateInterpolator())

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Never allow swiping to switch between pages
        return false
    }
}
