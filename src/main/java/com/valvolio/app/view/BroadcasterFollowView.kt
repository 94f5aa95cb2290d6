/*
 * Compound view, inflated from view_broadcaster_follow, that shows follow status as an icon and a
 * label. Callers use setIsFollowing, which updates both together so the icon and the text cannot
 * disagree; the two private setters are reached only through it.
 */
package com.valvolio.app.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvolio.app.R

class BroadcasterFollowView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    private val tvFollow : TextView
    private val ivFollow : ImageView
    /**
     * Inflating with this as the root attaches the layout's children here, so both views can be
     * looked up at once, and the vals are assigned before any setter can run.
     */
    init {
        val view = LinearLayout.inflate(context, R.layout.view_broadcaster_follow, this)

        ivFollow = view.findViewById(R.id.iv_follow)
        tvFollow = view.findViewById(R.id.tv_follow)

    }

    private fun setFollowIcon(isFollowing : Boolean) {
        if (isFollowing)
            ivFollow.setImageDrawable(ContextCompat.getDrawable(context , R.drawable.ic_follow))
        else
            ivFollow.setImageDrawable(ContextCompat.getDrawable(context , R.drawable.ic_unfollow))

    }

    private fun setFollowText(isFollowing : Boolean) {
        if (isFollowing)
            tvFollow.text = "Following"
        else
            tvFollow.text = "Tap to Follow"
    }

    fun setIsFollowing(isFollowing: Boolean) {
        setFollowIcon(isFollowing)
        setFollowText(isFollowing)
    }
}
