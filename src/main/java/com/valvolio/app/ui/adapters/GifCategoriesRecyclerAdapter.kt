/*
 * Shows a row of GIF category labels and highlights the one whose position equals the host
 * activity's selectedItem. A tap writes the row's position into the host activity, reports the
 * category name and position to the listener, and then redraws every row so the highlight moves.
 * The host screen holds the selection and this adapter does not. The host is only recognized when
 * mContext is a CommunityCommentActivity, CommunityThreadPostActivity or
 * CommunityGifSearchActivity. For any other context no selection is stored and row 0 always looks
 * selected.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.GifCategoryItem
import com.valvolio.app.ui.activities.CommunityCommentActivity
import com.valvolio.app.ui.activities.CommunityGifSearchActivity
import com.valvolio.app.ui.activities.CommunityThreadPostActivity

class GifCategoriesRecyclerAdapter(val mContext: Context, val categoriesItemClickListener: CategoriesItemClickListener) : RecyclerView.Adapter<GifCategoriesRecyclerAdapter.ViewHolder>() {

    /**
     * addList replaces this reference wholesale, so later changes to the caller's list show up
     * here without another notify call.
     */
    var gifCategoryItemsList: List<GifCategoryItem> = ArrayList()

    interface CategoriesItemClickListener {
        fun categoriesItemClick(categoryName: String, selectedPosition: Int)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.gif_item_categories, viewGroup, false)

        return ViewHolder(view, categoriesItemClickListener)
    }

    override fun getItemCount(): Int {
        return gifCategoryItemsList.size
    }

    /**
     * Declared inner so the click handler can reach mContext and the adapter's
     * notifyDataSetChanged. The handler relies on onBindViewHolder having set gifCategoryItems
     * with a non-null sName, because the !! throws otherwise.
     */
    inner class ViewHolder(v: View, val categoriesItemClickListener: CategoriesItemClickListener, var gifCategoryItems: GifCategoryItem? = null) : RecyclerView.ViewHolder(v) {
        val tvCategoryname: TextView = v.findViewById(R.id.tv_categoryname)

        init {
            tvCategoryname.setOnClickListener(
                    object : View.OnClickListener {
                        override
                        fun onClick(v: View) {
                            // Remember the tapped category on whichever host screen owns this adapter
                            when (mContext) {
                                is CommunityCommentActivity -> mContext.selectedItem = adapterPosition
                                is CommunityThreadPostActivity -> mContext.selectedItem = adapterPosition
                                is CommunityGifSearchActivity -> mContext.selectedItem = adapterPosition
                            }
                            // adapterPosition is read after the host's selection is updated, so
                            // both hold the same index.
                            categoriesItemClickListener.categoriesItemClick(gifCategoryItems?.sName!!, adapterPosition)
                            // A full refresh is needed because both the previously selected row
                            // and the new one must rebind their background and text color.
                            notifyDataSetChanged()
                        }
                    })
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val gifCategoryItems = gifCategoryItemsList[position]
        viewHolder.gifCategoryItems = gifCategoryItems

        // This reads back what the click handler stored. For example, if the host's selectedItem
        // is 2, the row at position 2 gets the rounded drawable and black text, and the other rows
        // turn transparent with the overlay color.
        val selectedCategory: Int = when(mContext){
            is CommunityCommentActivity -> mContext.selectedItem
            is CommunityThreadPostActivity -> mContext.selectedItem
            is CommunityGifSearchActivity -> mContext.selectedItem
            else -> 0
        }

        if (selectedCategory== position) {
            viewHolder.tvCategoryname.background = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.round_corner_selected_gif_category)
            viewHolder.tvCategoryname.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        } else {
            // Every branch resets both background and color, so a recycled view never keeps a
            // stale highlight.
            viewHolder.tvCategoryname.setBackgroundResource(R.color.colortransparent)
            viewHolder.tvCategoryname.setTextColor(ContextCompat.getColor(mContext, R.color.colorblack_overlay40))
        }
        viewHolder.tvCategoryname.text = gifCategoryItems.sName
    }

    fun addList(gifCategoryItemsList: List<GifCategoryItem>) {
        this.gifCategoryItemsList = gifCategoryItemsList
        notifyDataSetChanged()
    }
}
