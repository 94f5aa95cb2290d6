package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.MultiStreamRequestModel

/**
 * This adapter is used for showing the list of multi stream request users.
 * It has three member variables.
 * [mContext] for getting the context reference.
 * [multiStreamConfirmedUsersList] this contains [MultiStreamRequestModel], holding the details of a user. Which will be displayed
 * on the view.
 * [multiStreamRequestUserClickListener] it's an interface which creates a callback to receive the information
 * from view.
 *
 * */
class MultiStreamRequestUserListRecyclerAdapter(
    val mContext: Context,
    val multiStreamConfirmedUsersList: List<MultiStreamRequestModel>,
    val multiStreamRequestUserClickListener: MultiStreamRequestUserClickListener
) : RecyclerView.Adapter<MultiStreamRequestUserListRecyclerAdapter.ViewHolder>() {
    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [findViewById] calls.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_multistream_requestuser, viewGroup, false)

        // The holder gets the listener at creation and keeps it across every rebind.
        return ViewHolder(view, multiStreamRequestUserClickListener)
    }
    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The click listener is installed once in the holder's init, so the bound model is kept on
        // the holder. Each click then reports the user at this position rather than the first user
        // the holder showed.
        viewHolder.multiStreamRequestModel = multiStreamConfirmedUsersList[position]
        val userName = multiStreamConfirmedUsersList[position].sUserName
        viewHolder.tvUserName.text = userName
        // A null avatar name becomes an empty string so Uri.parse is never handed null. If the
        // load then fails, the error request shows the default avatar.
        val thumbNailPath =
            if (multiStreamConfirmedUsersList[position].sAvatarFileName == null) ""
            else
                multiStreamConfirmedUsersList[position].sAvatarFileName

        val defaultPhotoPlaceHolder =
            ContextCompat.getDrawable(
                mContext,
                R.drawable.avatar_default
            )
        // The gif loader shows while loading and the default avatar on failure. AUTOMATIC lets
        // Glide choose what to cache on disk. centerCrop fills the square of ivProfilePic,
        // cropping the overflow.
        Glide.with(mContext)
            .load(Uri.parse(thumbNailPath))
            .error(Glide.with(mContext).load(defaultPhotoPlaceHolder))
            .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
            .apply(RequestOptions.centerCropTransform())
            .into(viewHolder.ivProfilePic)
    }
    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        // This counts the list given at construction. The reference never changes, so new data
        // needs a new adapter or changes made to that same list plus a notify.
        return multiStreamConfirmedUsersList.size
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    class ViewHolder
    (
        v: View,
        var multiStreamRequestUserClickListener: MultiStreamRequestUserClickListener? = null,
        var multiStreamRequestModel: MultiStreamRequestModel? = null
    ) :
        RecyclerView.ViewHolder(v) {
        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)

        init {
            // Define click listener for the ViewHolder's View.

            v.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // Clicks are ignored until a model is bound and a listener is present, since
                    // both holder fields default to null.
                    multiStreamRequestModel?.let { multiStreamRequestModel ->
                        multiStreamRequestUserClickListener?.let {
                            it.onMultiStreamRequestUserClickListener(
                                multiStreamRequestModel
                            )
                        }
                    }

                }
            })
        }
    }

    /**
     * is an interface which creates a callback to receive the value from view.
     *
     * */
    interface MultiStreamRequestUserClickListener {
        fun onMultiStreamRequestUserClickListener(multiStreamRequestModel: MultiStreamRequestModel)
    }
}
