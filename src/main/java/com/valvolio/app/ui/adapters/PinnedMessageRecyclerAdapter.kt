/*
 * Shows a ranked list of gift transactions, where each row has an avatar, a user name, a sum, a
 * rank badge and an optional chat message. Callers replace the whole list through
 * addGiftTransactionModelList, which triggers a full rebind. onBindViewHolder then fills each row
 * from giftModelList and takes the rank from the row's position. Click handling lives in
 * ViewHolder, which gets the adapter's callbacks when it is created and reads the sender that
 * binding stores in its user field. Tapping the message switches it between one line and full
 * text, and the view tag records which state it is in.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.sendbird.android.UserMessage
import com.valvolio.app.R
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.PreferencesUtils

/**
 * onProfileClick receives a nickname and the numeric user id, and userMessageClick receives the
 * adapter position of the row whose message was expanded.
 */
class PinnedMessageRecyclerAdapter(
        val mContext: Context,
        private val onProfileClick: (String, Int) -> Unit,
        private val onUsernameClick: (String) -> Unit,
        private val mainLayoutClick: () -> Unit,
        private val userMessageClick: (Int) -> Unit

) : RecyclerView.Adapter<PinnedMessageRecyclerAdapter.ViewHolder>() {

    /**
     * Index plus one is the rank shown for that item.
     */
    var giftModelList: MutableList<GiftTransactionModel> = mutableListOf()

    class ViewHolder(v: View,
                     private val onProfileClick: (String, Int) -> Unit,
                     private val onUsernameClick: (String) -> Unit,
                     private val mainLayoutClick: () -> Unit,
                     private val userMessageClick: (Int) -> Unit,
                     var user: User? = null) : RecyclerView.ViewHolder(v) {

        val clMain: ConstraintLayout = v.findViewById(R.id.cl_main)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)
        val tvUserNameGift: TextView = v.findViewById(R.id.tv_usernamegift)
        val tvStarValue: TextView = v.findViewById(R.id.tv_starvalue)
        val tvGiftRank: TextView = v.findViewById(R.id.tv_giftRank)
        val tvUserMessage: TextView = v.findViewById(R.id.tv_usermessage)

        init {
            clMain.setOnClickListener {
                mainLayoutClick()
            }
            ivProfilePic.setOnClickListener {
                val userProfile: UserProfile? = PreferencesUtils.getUserProfile()
                if (userProfile != null) {
                    // Only open the profile of other users, not of the logged-in one
                    if (user != null && user?.userId != null && userProfile.nUserID != user?.userId?.toInt()) {
                        onProfileClick(user!!.nickname, user!!.userId.toInt())
                    }
                }
            }

            tvUserNameGift.setOnClickListener {
                if (user != null) onUsernameClick(user!!.nickname!!)
            }
            // The tag keeps whether the message is currently collapsed to a single line
            tvUserMessage.setOnClickListener {
                // A null tag means the row was just bound, because bindViewHolder clears the tag,
                // so the text is collapsed and the first tap expands it just as the true branch
                // does.
                if (tvUserMessage.tag != null) {
                    if (tvUserMessage.tag as Boolean) {
                        tvUserMessage.tag = false
                        tvUserMessage.isSingleLine = false
                        // Only expanding calls the callback with adapterPosition, and collapsing
                        // the text calls nothing.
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
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.pinned_message_item, viewGroup, false)
        return ViewHolder(view, onProfileClick, onUsernameClick, mainLayoutClick, userMessageClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // getItemCount returns the list size, so position always stays within giftModelList.
        val giftTransactionModel = giftModelList[position]
        bindViewHolder(viewHolder, giftTransactionModel)
        // Rank counts from one, so position 0 shows "1", and a null user name shows as empty text.
        setItemText(viewHolder, giftTransactionModel.sUserName ?: "", giftTransactionModel.nSum.toString(), (position + 1).toString())
        setItemColor(position, viewHolder)
        bindProfilePic(giftTransactionModel.sAvatarFileName ?: "", viewHolder)
    }

    private fun bindViewHolder(viewHolder: ViewHolder, giftModel: GiftTransactionModel) {
        if (giftModel.baseMessage != null) {
            viewHolder.tvUserMessage.visibility = View.VISIBLE
            // The tag and single-line mode are reset on every bind, so a reused holder always
            // starts collapsed whatever state its previous item was left in.
            viewHolder.tvUserMessage.tag = null
            viewHolder.tvUserMessage.isSingleLine = true
            viewHolder.user = (giftModel.baseMessage as UserMessage).sender ?: SendBird.getCurrentUser()
            val mentionedUserMessage = "@" + giftModel.sUserName
            val messageText = (giftModel.baseMessage as UserMessage).message ?: ""
            if (messageText.contains(mentionedUserMessage)) {
                // Only the first match is coloured: for name "ann" and message "hi @ann", the
                // mention is "@ann", startIndex is 3 and the span covers 3 to 7.
                var startIndex = messageText.indexOf(mentionedUserMessage);
                // Highlight the mention of the gifting user
                viewHolder.tvUserMessage.text = SpannableStringBuilder(messageText).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#f69300")), startIndex, startIndex + mentionedUserMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                viewHolder.tvUserMessage.text = (giftModel.baseMessage as UserMessage).message
            }
        } else {
            // When a row has no baseMessage, the message view is hidden so it takes no space.
            viewHolder.tvUserMessage.visibility = View.GONE
        }
    }

    private fun setItemText(viewHolder: ViewHolder, username: String, starValue: String, rank: String) {
        viewHolder.tvUserNameGift.text = username
        viewHolder.tvStarValue.text = starValue
        viewHolder.tvGiftRank.text = rank
    }

    private fun setItemColor(position: Int, viewHolder: ViewHolder) {
        // Only the first two positions get a badge background, and every other position clears it
        // so a reused view does not keep gold or silver.
        when (position) {
            0 -> viewHolder.tvGiftRank.background = ContextCompat.getDrawable(mContext, R.color.colorGold)
            1 -> viewHolder.tvGiftRank.background = ContextCompat.getDrawable(mContext, R.color.colorSilver)
            else -> viewHolder.tvGiftRank.background = null
        }
    }

    private fun bindProfilePic(url: String, viewHolder: ViewHolder) {
        // Glide loads the avatar tied to mContext, picks the disk cache policy itself and
        // center-crops the image into the view, replacing any earlier load for that view.
        Glide
                .with(mContext)
                .load(Uri.parse(url))
                .apply(
                        RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                ).apply(
                        RequestOptions.centerCropTransform()
                ).into(viewHolder.ivProfilePic)
    }

    override fun getItemCount(): Int {
        return giftModelList.size
    }

    /**
     * The list is replaced, not appended to: it is cleared, then every given item is copied in,
     * and notifyDataSetChanged rebinds every row so ranks and badges are worked out again.
     */
    fun addGiftTransactionModelList(giftTransactionModelList: MutableList<GiftTransactionModel>) {
        giftModelList.clear()
        giftModelList.addAll(giftTransactionModelList)
        notifyDataSetChanged()
    }
}
