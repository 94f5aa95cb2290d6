/*
 * Shows a grid of gift options, each tile holding a star amount and an image loaded with Glide.
 * Every bound item view is also recorded by position in viewList, so getView can return the view
 * last bound at a position. Tapping a tile passes its model to the current
 * LiveSessionAudienceActivity, but only when a user profile is stored. addList and clearList
 * change the data at once and post notifyDataSetChanged to the UI thread.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.utils.PreferencesUtils

import java.util.ArrayList

import org.jetbrains.anko.runOnUiThread

class GiftGridRecyclerAdapter(val mContext: Context) : RecyclerView.Adapter<GiftGridRecyclerAdapter.ViewHolder>() {
    var adapterStarTypeModelList: MutableList<StarTypeModel>
    /**
     * Indexed by adapter position; each slot holds the item view last bound at that position.
     */
    var viewList: ArrayList<View> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.giftgrid_item, viewGroup, false)
        return ViewHolder(v)
    }

    init {
        this.adapterStarTypeModelList = ArrayList()
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // An existing slot is overwritten and otherwise the view is inserted.
        // ArrayList.add(position) needs position <= size, so binding position 5 while the list
        // holds 2 would throw.
        if (position < viewList.size) viewList[position] = viewHolder.itemView
        else viewList.add(position, viewHolder.itemView)
        viewHolder.starTypeModel = adapterStarTypeModelList[position]
        viewHolder.tvStarValue.setText(adapterStarTypeModelList[position].sStarAmount.toString())
        // The image name is parsed as a URI and handed straight to Glide.
        val uri = Uri.parse(adapterStarTypeModelList[position].sStarTypeImageName.toString())
        Glide.with(mContext)
                .load(uri)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(viewHolder.ivGiftImage)

        val view = viewHolder.itemView
        setAnimation(view)

    }

    override fun getItemCount(): Int {
        return adapterStarTypeModelList.size
    }

    fun setAnimation(viewToAnimate: View) {

        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)

    }

    fun clearList() {
        adapterStarTypeModelList.clear()
        // The list is emptied on the calling thread, and the refresh runs later on the UI thread.
        mContext.runOnUiThread {
            notifyDataSetChanged()
        }
    }

    class ViewHolder(v: View, var starTypeModel: StarTypeModel? = null):RecyclerView.ViewHolder(v),View.OnClickListener{
        override fun onClick(view: View?) {
            // The cast expects the current activity to be LiveSessionAudienceActivity; without a
            // user profile the tap is ignored.
            if(PreferencesUtils.getUserProfile()!=null) {
                (UnlockedApplication.getInstance().currentActivity as LiveSessionAudienceActivity)
                        .giftItemSelected(starTypeModel!!)
            }
        }


        init {
            v.setOnClickListener(this)
        }

        val ivGiftImage: ImageView = v.findViewById(R.id.iv_giftimage)
        val tvStarValue: TextView = v.findViewById(R.id.tv_starvalue)

    }

    fun addList(starTypeModelList: MutableList<StarTypeModel>) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here.
        adapterStarTypeModelList = starTypeModelList
        mContext.runOnUiThread {
            notifyDataSetChanged()
        }
    }

    fun getView(position: Int): View {
        // After recycling, the returned view may show a different item than the one at this
        // position.
        return viewList[position]
    }
}
