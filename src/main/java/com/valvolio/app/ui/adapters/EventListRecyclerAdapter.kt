/*
 * Shows a list of events as image tiles and reports which event was tapped. The caller assigns
 * `data`, and the adapter inflates one row layout per holder and binds each position's model into
 * it. Binding loads the event's banner URL with Glide and fades the image in. Each holder keeps
 * its bound model so that its click listener can pass that model to the `eventItemClick` callback.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.EventModel

import java.util.ArrayList

class EventListRecyclerAdapter(
    val mContext: Context,
    private val eventItemClick: (EventModel) -> Unit
) : RecyclerView.Adapter<EventListRecyclerAdapter.ViewHolder>() {
    /**
     * Assigning a new list doesn't refresh rows by itself, so the caller must notify the adapter
     * after replacing it.
     */
    var data: List<EventModel> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.event_list_item, viewGroup, false)
        return ViewHolder(v,eventItemClick)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = data[position]
        // Saved on the holder so a later tap reports the event now shown, not the one the recycled
        // holder first displayed.
        viewHolder.eventModel = item
        var sResourceUrl = item.sResourceURL
        // With a null or empty URL, nothing is loaded or animated, and the image view is left as
        // it was.
        if (sResourceUrl != null && sResourceUrl.isNotEmpty()) {
            val drawable = ContextCompat.getDrawable(UnlockedApplication.instance!!.currentContext, R.drawable.event_default_banner)

            // Shows the loader GIF while the image loads, falls back to the default banner if the
            // load fails, and center-crops the result.
            Glide.with(mContext)
                .load(Uri.parse(sResourceUrl))
                .error(Glide.with(UnlockedApplication.instance!!.currentContext).load(drawable))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .into(viewHolder.ivEventImage)
            setAnimation(viewHolder.ivEventImage)
        }

    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Each position becomes its own view type, so holders are reused only for the same position;
     * onCreateViewHolder ignores the type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(v: View,private val eventItemClick: (EventModel) -> Unit, var eventModel: EventModel? = null) : RecyclerView.ViewHolder(v) {
        val ivEventImage: ImageView = v.findViewById(R.id.iv_eventImage)
        init {
            v.setOnClickListener {
                // A tap before any model is bound does nothing.
                eventModel?.let {
                    eventItemClick(it)
                }
            }
        }
    }

}
