/*
 * Shows thumbnails of a category's GIFs and loads each tiny GIF URL with Glide into a recycled
 * ImageView. Binding the last position calls onBottomReached with categoryName, so categoryName
 * must be set before the list is bound. Tapping a thumbnail hands the model stored at bind time to
 * gifItemClick.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.GifItemModel

class GifItemsRecyclerAdapter(val mContext: Context, val gifItemClickListener: GifItemClickListener) : RecyclerView.Adapter<GifItemsRecyclerAdapter.ViewHolder>() {

    var gifItemModelsList: MutableList<GifItemModel> = ArrayList()
    /**
     * This must be non-null whenever the last row is bound, or the !! in onBindViewHolder throws.
     */
    var categoryName:String?=null
    interface GifItemClickListener{
       fun gifItemClick(selectedGifItem:GifItemModel)
        fun onBottomReached(categoryName: String)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.gif_item, viewGroup, false)

        return ViewHolder(view,gifItemClickListener)
    }

    override fun getItemCount(): Int {
        return gifItemModelsList.size
    }

    /**
     * The holder keeps its own listener reference, so it is nested rather than inner.
     * selectedGifItem must be bound before a tap, because the !! throws otherwise.
     */
    class ViewHolder(v: View, val gifItemClickListener: GifItemClickListener, var selectedGifItem: GifItemModel? = null) : RecyclerView.ViewHolder(v) {
        var ivGifImage: ImageView = v.findViewById(R.id.iv_gifImage)

        init {
            ivGifImage.setOnClickListener(
                    object : View.OnClickListener {
                        override
                        fun onClick(v: View) {
                            gifItemClickListener.gifItemClick(selectedGifItem!!)
                        }
                    })
        }
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Binding the last item signals that more GIFs should be loaded
        if(position==gifItemModelsList.size-1){
            // This fires every time the last row is bound, including when it scrolls back into
            // view. With 20 items, binding position 19 triggers it, so the listener may receive
            // repeated calls for the same category.
            gifItemClickListener.onBottomReached(categoryName!!)
        }
        val gifItemModel = gifItemModelsList[position]
        viewHolder.selectedGifItem=gifItemModel
        // Only the first media entry is used, so sMedia must not be empty.
        val gifUrl = gifItemModel.sMedia[0].tinygif.gifUrl
        if (gifUrl != null)
            Glide.with(mContext).load(
                    Uri.parse(gifUrl)).apply(RequestOptions.placeholderOf(R.drawable.gif_loader)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(viewHolder.ivGifImage)
        else
            Glide.with(mContext).clear(viewHolder.ivGifImage)

    }
}
