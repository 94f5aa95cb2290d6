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
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.MessageHistoryItem
import com.valvolio.app.utils.DateDifferenceUtil

import java.util.ArrayList
import java.util.Calendar

import kotlin.math.roundToLong

class MessageHistoryItemRecyclerAdapter(
    val mContext: Context, val messageHistoryClickListener: MessageHistoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not refresh the RecyclerView; the caller must notify the adapter
     * after replacing it.
     */
    var messageHistoryItemList: MutableList<MessageHistoryItem> = ArrayList()

    /**
     * Returns the viewType of the View for the item at the <code>position</code>
     * we pass 0 if it's MessageHistoryHeader else 1 if it's MessageHistoryModel
     */

    override fun getItemViewType(position: Int): Int {
        // The header wins: an item with both messageHistoryHeader and messageHistoryModel set is
        // drawn as a header. Type 0 must match the 0 branch in onCreateViewHolder.
        return if (messageHistoryItemList[position].messageHistoryHeader != null) 0 else 1
    }

    /**
     * Called when RecyclerView needs a new [RecyclerView.ViewHolder] of the given type to represent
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
     * since we are returning different ViewHolder we have used RecyclerView.ViewHolder
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 gets the message layout.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.message_history_header_item, viewGroup, false)
                HeaderViewHolder(view, messageHistoryClickListener)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.message_history_item, viewGroup, false)
                MessageViewHolder(view, messageHistoryClickListener)
            }
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return messageHistoryItemList.size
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
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val messageHistory = messageHistoryItemList[position]
        // set the data in items
        if (messageHistory.messageHistoryHeader != null) {
            val messageHistoryModel = messageHistory.messageHistoryHeader
            // This cast holds only because getItemViewType uses the same messageHistoryHeader null
            // check to pick type 0. The two checks must stay in step, or a MessageViewHolder
            // reaches this branch.
            val holder = viewHolder as HeaderViewHolder
            if (messageHistoryModel != null) {
                val blocked = messageHistoryModel.isBlocked
                if (messageHistoryModel.isBlocked) {
                    holder.tvAction.text = "UnBlock"
                } else {
                    holder.tvAction.text = "Block"
                }
                // The click listener is set once per holder in init, so the bound block state is
                // stored here. A click then reports the item currently shown, not the one the
                // holder was created for.
                holder.isBlocked = blocked
            }
            if (messageHistoryModel != null) {
                val userProfile = messageHistoryModel.userProfile
                if (userProfile != null) {
                    // A missing username falls back to "mysterious", which also feeds the default
                    // bio below.
                    val userNameProfile =
                        if (userProfile.sUserName == null) "mysterious" else userProfile.sUserName
                    val sDescription = if (userProfile.sDescription == null)
                        "Hi! My username is $userNameProfile and I'm boring because I didn't set a bio. 😂"
                    else
                        userProfile.sDescription
                    holder.tvDescription.text = sDescription

                    val defaultPhotoPlaceHolder = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
                    // The gif loader shows while loading. If the avatar fails to load, the error
                    // request shows the default avatar drawable instead.
                    Glide.with(mContext)
                        .load(Uri.parse(userProfile.sAvatarFileName))
                        .error(Glide.with(mContext).load(defaultPhotoPlaceHolder))
                        .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                        .into(holder.ivProfilepic)
                    // The fade-in restarts on every bind, including when a recycled holder is
                    // rebound while scrolling.
                    setAnimation(holder.ivProfilepic)

                }
            }
        } else {
            var createdAt: String? = null
            val messageHistoryModel = messageHistory.messageHistoryModel
            (viewHolder as MessageViewHolder).tvUsermessage.text =
                messageHistoryModel?.sSendbirdMessage

            if (messageHistoryModel != null) {
                val sCreatedAT = messageHistoryModel.sCreatedAT
                if (sCreatedAT != null) {
                    // The timestamp arrives as a decimal string and is rounded to the nearest
                    // whole value, e.g. "1500.6" becomes 1501. A non-numeric string throws
                    // NumberFormatException here, outside the try below.
                    val timeStamp = sCreatedAT.toDouble().roundToLong()

                    try {
                        val currentDate = Calendar.getInstance().time

                        // currentDate.time is milliseconds since the epoch. If the call throws,
                        // tvCreatedAt is left with whatever text the holder already showed.
                        createdAt =
                            DateDifferenceUtil.getTimeSecondsAgo(timeStamp, currentDate.time)
                        (viewHolder as MessageViewHolder).tvCreatedAt.text = createdAt
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }


        }

    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)

    }

    /**
     * isBlocked is the state at click time: true means the header currently shows "UnBlock".
     */
    interface MessageHistoryClickListener {
        fun onBlockClickListener(isBlocked: Boolean)
    }

    class HeaderViewHolder(
        v: View,
        val messageHistoryClickListener: MessageHistoryClickListener,
        var isBlocked: Boolean = false
    ) :
        RecyclerView.ViewHolder(v) {
        var tvDescription: TextView = v.findViewById(R.id.tv_description)
        var tvAction: TextView = v.findViewById(R.id.tv_action)
        var ivProfilepic:ImageView=v.findViewById(R.id.iv_profilepic)

        init {
            tvAction.setOnClickListener {
                messageHistoryClickListener.onBlockClickListener(isBlocked)
            }

        }

    }


    class MessageViewHolder(v:View, val messageHistoryClickListener: MessageHistoryClickListener) : RecyclerView.ViewHolder(v) {
        var tvCreatedAt: TextView = v.findViewById(R.id.tv_createdAt)
        var tvUsermessage: TextView = v.findViewById(R.id.tv_usermessage)
    }


}
