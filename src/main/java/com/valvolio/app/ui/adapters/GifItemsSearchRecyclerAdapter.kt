/*
 * Shows GIF search results as a mixed list in which an entry that carries a category list becomes
 * one horizontally scrolling row of categories and every other entry becomes a single GIF tile.
 * getItemViewType and onBindViewHolder both test categoryItemList on the same entry, so the view
 * holder created for a type always matches the cast made during binding. Category taps and GIF
 * taps both go to the one GifIItemSearchClickListener passed to the constructor. Callers fill
 * gifSearchItemList directly and clear it through clearList.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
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
import com.valvolio.app.models.GifItemModel
import com.valvolio.app.models.GifSearchItem

import java.util.ArrayList

class GifItemsSearchRecyclerAdapter(val mContext: Context, val gifIItemSearchClickListener: GifIItemSearchClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var gifSearchItemList: MutableList<GifSearchItem>
    /**
     * Reassigned on every bind of a categories row, so it refers only to the adapter of the row
     * bound most recently.
     */
    private lateinit var gifCategoriesRecyclerAdapter: GifCategoriesRecyclerAdapter
    var categoryName: String? = null

    init {
        this.gifSearchItemList = ArrayList()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        // View type 0 is the categories row, anything else a single GIF item
        if (viewType == 0) {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycler_item, viewGroup, false)
            viewHolder = CategoriesViewHolder(v, gifIItemSearchClickListener)
        } else {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.gif_search_item, viewGroup, false)
            viewHolder = GifItemsViewHolder(view, gifIItemSearchClickListener)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return gifSearchItemList.size
    }

    /**
     * The type comes from the item, not the position; for entries [categories, gif, gif] this
     * yields 0, 1, 1.
     */
    override fun getItemViewType(position: Int): Int {
        val sValue = gifSearchItemList[position]
        return if (sValue.categoryItemList != null)
            0
        else
            1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val gifSearchItem: GifSearchItem = gifSearchItemList[position]

        if (gifSearchItem.categoryItemList != null) {
            val categoriesViewHolder = viewHolder as CategoriesViewHolder
            // A new inner adapter is built on each bind, so a recycled categories row does not
            // keep an older one. The category name and position are passed to the outer listener
            // unchanged.
            gifCategoriesRecyclerAdapter = GifCategoriesRecyclerAdapter(UnlockedApplication.getInstance().currentContext, object : GifCategoriesRecyclerAdapter.CategoriesItemClickListener {
                override fun categoriesItemClick(categoryName: String, selectedPosition: Int) {
                    gifIItemSearchClickListener.categoryItemClick(categoryName, selectedPosition)
                }
            })
            categoriesViewHolder.rvCategories.adapter = gifCategoriesRecyclerAdapter
            categoriesViewHolder.rvCategories.layoutManager = LinearLayoutManager(UnlockedApplication.getInstance().currentActivity, LinearLayoutManager.HORIZONTAL, false)
            // The list is handed over after the adapter and layout manager are attached; the !!
            // relies on the null check above on the same entry.
            gifCategoriesRecyclerAdapter.addList(gifSearchItem.categoryItemList!!)
        } else {
            val selectedGifItem = gifSearchItem.gifItemModel
            val itemsViewHolder = viewHolder as GifItemsViewHolder
            // Stored on the holder so that the click listener from its init block reports whatever
            // item this holder was last bound to; a null item makes taps do nothing.
            itemsViewHolder.selectedGifItem = selectedGifItem
            if (selectedGifItem != null) {

                // Reads index 0 of sMedia, so it expects each GIF model to hold at least one media
                // entry.
                val gifUrl = selectedGifItem.sMedia[0].tinygif.gifUrl
                Glide.with(mContext)
                        .load(Uri.parse(gifUrl))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(itemsViewHolder.ivGifImage)

                setAnimation(itemsViewHolder.ivGifImage)

            } else {
                // Clearing cancels any pending load and blanks a recycled image, so a previous GIF
                // does not stay visible.
                Glide.with(mContext).clear(itemsViewHolder.ivGifImage)
            }
        }


    }

    fun setAnimation(viewToAnimate: View) {
        // Runs on every bind, so tiles fade in again each time they scroll back into view.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    fun clearList() {
        gifSearchItemList.clear()
        notifyDataSetChanged()
    }

    /**
     * True only for position 0, whatever the type of the item there.
     */
    fun isHeader(position: Int): Boolean {
        return position == 0
    }

    class CategoriesViewHolder(v: View, val gifIItemSearchClickListener: GifIItemSearchClickListener) : RecyclerView.ViewHolder(v) {
        val rvCategories: RecyclerView = v.findViewById(R.id.rv_recyclerItems)
    }

    class GifItemsViewHolder(v: View, val gifIItemSearchClickListener: GifIItemSearchClickListener, var selectedGifItem: GifItemModel? = null) : RecyclerView.ViewHolder(v) {
        var ivGifImage: ImageView = v.findViewById(R.id.iv_gifImage)

        init {
            ivGifImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Reads the field at tap time rather than at construction, so later rebinds
                    // change what is reported.
                    selectedGifItem?.let { gifIItemSearchClickListener.gifItemClick(it) }
                }
            })
        }
    }

    interface GifIItemSearchClickListener {
        fun categoryItemClick(categoryName: String, selectedPosition: Int)
        fun gifItemClick(selectedGifItem: GifItemModel)
    }
}
