/*
 * Shows a ranked list of gift transactions, each with the sender's name, star sum, rank number,
 * avatar and an optional pinned message. Callers fill giftModelList through
 * addGiftTransactionModelList or empty it with clearAndNotify. onBindViewHolder then copies each
 * model into a ViewHolder, which keeps the bound model so its click handlers can report that
 * user's name and ID. The three constructor callbacks are handed to every holder: one for avatar
 * taps, one for taps on the row layout and one for taps that expand the message. The message view
 * switches between one line and full text, and its tag tracks which state it is in.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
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
import com.valvolio.app.models.RecordedVideoGiftTransactionModel
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils

import org.jetbrains.anko.runOnUiThread

class RecordedPinnedMessageRecyclerAdapter(
    val mContext: Context,
    private val onProfileClick: (String?, Int) -> Unit,
    private val mainLayoutClick: () -> Unit,
    private val userMessageClick: (Int) -> Unit
) : RecyclerView.Adapter<RecordedPinnedMessageRecyclerAdapter.ViewHolder>() {
    /**
     * Row order here is the displayed rank order, so index 0 is rank 1. The methods below change
     * this list in place and never reassign it.
     */
    var giftModelList: MutableList<RecordedVideoGiftTransactionModel> = ArrayList()

    /**
     * giftTransactionModel is null until the first bind, then bindViewHolder replaces it on every
     * rebind so the click handlers always see the current row's model.
     */
    class ViewHolder(
        v: View,
        val onBlockUser: (String?, Int) -> Unit,
        val mainLayoutClick: () -> Unit,
        val userMessageClick : (Int) -> Unit,
        var giftTransactionModel: RecordedVideoGiftTransactionModel? = null
    ) : RecyclerView.ViewHolder(v) {
        val clMain : ConstraintLayout = v.findViewById(R.id.cl_main)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)
        val tvUserNameGift: TextView = v.findViewById(R.id.tv_usernamegift)
        val tvStarValue: TextView = v.findViewById(R.id.tv_starvalue)
        val tvGiftRank: TextView = v.findViewById(R.id.tv_giftRank)
        val tvUserMessage : TextView = v.findViewById(R.id.tv_usermessage)
        // Captured once when the holder is created, so setItemColor can put it back after a
        // recycled holder has shown gold or silver.
        val defaultRankBackground = tvGiftRank.background

        init {
            clMain.setOnClickListener {
                mainLayoutClick()
            }

            ivProfilePic.setOnClickListener {
                // Without a stored user profile, avatar taps are ignored.
                val currentUserId = PreferencesUtils.getUserProfile()?.nUserID ?: return@setOnClickListener
                // Fires only when a model is bound and its userID differs from the current user's
                // ID, so tapping your own avatar does nothing.
                if ((!((giftTransactionModel == null) || (currentUserId == giftTransactionModel!!.userID))) && (giftTransactionModel != null) ) {
                    onBlockUser(giftTransactionModel!!.sUserName , giftTransactionModel!!.userID)
                }
            }

            // The tag is null after a bind, false while expanded and true while collapsed. For
            // example, after a bind the first tap expands the text and reports the position, the
            // second tap collapses it with no callback, and the third tap expands it again.
            tvUserMessage.setOnClickListener {
                if(tvUserMessage.tag != null) {
                    if(tvUserMessage.tag as Boolean) {
                        tvUserMessage.tag = false
                        tvUserMessage.isSingleLine = false
                        userMessageClick(adapterPosition)
                    } else {
                        tvUserMessage.tag = true
                        tvUserMessage.isSingleLine = true
                    }
                } else {
                    tvUserMessage.tag = false
                    tvUserMessage.isSingleLine = false
                    userMessageClick(adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.pinned_message_item, viewGroup, false)
        return ViewHolder(
            v,
            onProfileClick,
            mainLayoutClick,
            userMessageClick
        )
    }

    /**
     * The rank shown is position + 1, so position 0 shows "1" on a gold background.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val giftModel = giftModelList[position]

        //bind viewholder
        bindViewHolder(viewHolder, giftModel)

        //bind text
        setItemText(viewHolder, giftModel.sUserName, giftModel.nSum.toString(), (position + 1).toString())

        //set rank background color
        setItemColor(position, viewHolder)

        //bind profile pic
        bindProfilePic(giftModel.sAvatarFileName, viewHolder)
    }

    private fun bindViewHolder(viewHolder: ViewHolder, giftModel: RecordedVideoGiftTransactionModel) {
        viewHolder.giftTransactionModel = giftModel
        val socketMessageModel = giftModel.socketMessageModel
        // Holders are recycled, so the tag and the single-line state are reset here. Without this
        // reset, an expanded message from the previous item would carry over to the new one.
        viewHolder.tvUserMessage.tag = null
        viewHolder.tvUserMessage.isSingleLine = true
        if(socketMessageModel != null) {
            viewHolder.tvUserMessage.visibility = View.VISIBLE
            viewHolder.tvUserMessage.text = socketMessageModel.sSendbirdMessage
        } else {
            viewHolder.tvUserMessage.visibility = View.GONE
        }
    }

    private fun setItemText(
        viewHolder: ViewHolder,
        userName: String?,
        starValue: String,
        giftRank: String
    ) {
        viewHolder.tvUserNameGift.text = userName
        viewHolder.tvStarValue.text = starValue
        viewHolder.tvGiftRank.text = giftRank
    }

    /**
     * The else branch must restore the saved background, because a recycled holder that last
     * showed rank 1 or 2 would otherwise keep the gold or silver color.
     */
    private fun setItemColor(position : Int , viewHolder : ViewHolder) {
        when (position) {
            0 -> viewHolder.tvGiftRank.background = ContextCompat.getDrawable(mContext, R.color.colorGold)
            1 -> viewHolder.tvGiftRank.background = ContextCompat.getDrawable(mContext, R.color.colorSilver)
            else -> viewHolder.tvGiftRank.background = viewHolder.defaultRankBackground
        }
    }

    private fun bindProfilePic(url: String?, viewHolder: ViewHolder) {
        // If MiscUtils rejects the context, nothing is loaded and the image view keeps whatever it
        // showed before.
        if (MiscUtils.isValidContextForGlide(mContext)) {
            Glide.with(mContext)
                .load(Uri.parse(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .into(viewHolder.ivProfilePic)
        }
    }

    override fun getItemCount() = giftModelList.size

    fun clearAndNotify() {
        giftModelList.clear()
        // The list is emptied right away on the calling thread, while the notification is posted
        // to the UI thread through Anko's runOnUiThread.
        mContext.runOnUiThread {
            this@RecordedPinnedMessageRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole contents by copying the elements into the adapter's own list, so the
     * argument list itself is not kept. It notifies directly, unlike clearAndNotify, so it should
     * be called from the UI thread.
     */
    fun addGiftTransactionModelList(giftTransactionModelList: List<RecordedVideoGiftTransactionModel>) {
        giftModelList.clear()
        giftModelList.addAll(giftTransactionModelList)
        this.notifyDataSetChanged()
    }

}
