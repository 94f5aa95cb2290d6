/*
 * A RecyclerView adapter that shows recorded chat messages: each row has the sender's nickname,
 * the message text, a profile picture loaded with Glide, and a count badge when the record's nSum
 * is not zero. Rows come from adapterMessageList, which the add, replace, clear and remove methods
 * change. Those methods also set isWithAnimation, which onBindViewHolder reads to decide whether
 * the last row fades in. Taps are passed to the host's BlockUserListener. findMessagePosition
 * finds a row by message ID, and removeMessageItem leaves notifying the RecyclerView to the
 * caller.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.RecordedMessageModel
import com.valvolio.app.models.SocketMessageModel
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils

import org.jetbrains.anko.runOnUiThread

class RecordedMessageRecyclerAdapter(val mContext: Context,
                                     private val blockUserListener: BlockUserListener) : RecyclerView.Adapter<RecordedMessageRecyclerAdapter.ViewHolder>() {

    /**
     * Every bind reads this list by position, and getItemCount reports its size, so it must only
     * be changed before the matching notify call.
     */
    var adapterMessageList: MutableList<RecordedMessageModel> = mutableListOf()
    /**
     * Set to true by the add methods and to false by clear and remove, so rebinding the last row
     * after a removal does not replay the fade.
     */
    var isWithAnimation = true

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.live_message_item, viewGroup, false)
        return ViewHolder(v, blockUserListener)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val mAdapterRawMessageModel = adapterMessageList[position]
        val nSum = mAdapterRawMessageModel.nSum
        val mMessageModel = mAdapterRawMessageModel.socketMessageModel
        viewHolder.socketMessageModel = mMessageModel

        // Holders are recycled, so the badge is hidden explicitly when the sum is zero. For
        // example, nSum 5 shows "5" and nSum 0 hides the badge.
        if (nSum != 0) {
            viewHolder.llUserTotalStarCountSend.visibility = View.VISIBLE
            viewHolder.tvUserTotalStarCountSend.text = nSum.toString()
        } else {
            viewHolder.llUserTotalStarCountSend.visibility = View.GONE
        }

        viewHolder.tvUserNameMessage.text = mMessageModel?.sSendbirdNickName
        viewHolder.tvUserMessage.text = mMessageModel?.sSendbirdMessage

        // A null URL shows the default avatar. With a rejected context no load is issued and the
        // image view keeps whatever it last showed.
        mMessageModel?.sSendbirdProfileURL?.let {
            val profileUriStr = Uri.parse(it)
            if (MiscUtils.isValidContextForGlide(mContext)) {
                Glide.with(mContext).load(profileUriStr)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .into(viewHolder.ivProfilePicMessage)
            }
        } ?: run {
            // Clearing cancels any load still pending for this recycled view before the default
            // avatar is set.
            Glide.with(mContext).clear(viewHolder.ivProfilePicMessage)
            viewHolder.ivProfilePicMessage.setImageResource(R.drawable.avatar_default)
        }

        //to set the animation only to the newly added views
        if (position == itemCount - 1 && isWithAnimation) {
            // Any bind of position itemCount - 1, such as scrolling back to the bottom, also
            // replays the fade while the flag is true.
            setAnimation(viewHolder.itemView)
        }
    }

    //to set the animation only to the newly added view.
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * socketMessageModel is reassigned on every bind, so the click handlers always act on the
     * message the row currently shows.
     */
    class ViewHolder(v: View, private val blockUserListener: BlockUserListener,
                     var socketMessageModel: SocketMessageModel? = null) : RecyclerView.ViewHolder(v) {
        val clMain: ConstraintLayout = v.findViewById(R.id.cl_main)
        val ivProfilePicMessage: ImageView = v.findViewById(R.id.iv_profilepicmessage)
        val tvUserNameMessage: TextView = v.findViewById(R.id.tv_usernamemessage)
        val tvUserMessage: TextView = v.findViewById(R.id.tv_usermessage)
        val tvUserTotalStarCountSend: TextView = v.findViewById(R.id.tv_usertotalstarcountsend)
        val llUserTotalStarCountSend: LinearLayout = v.findViewById(R.id.ll_usertotalstarcountsend)

        init {
            clMain.setOnClickListener {
                blockUserListener.onMainLayout()
            }

            ivProfilePicMessage.setOnClickListener {

                // Avatar taps do nothing unless a user profile is stored.
                val userProfile = PreferencesUtils.getUserProfile()
                if (userProfile != null) {
                    val userId = userProfile.nUserID
                    val model = socketMessageModel
                    // Block is offered when the sender ID is missing or differs from the signed-in
                    // user's ID. User 12 tapping sender "34" triggers it, and tapping "12" does
                    // not. A non-numeric ID makes toInt throw NumberFormatException.
                    if (model != null && (model.sSendbirdUserID == null || userId != model.sSendbirdUserID!!.toInt())) {
                        blockUserListener.onBlockMessageUser(model)
                    }

                    // This fires for any non-null sender ID, including the user's own, after the
                    // block check.
                    socketMessageModel?.sSendbirdUserID?.toInt()?.let { blockUserListener.onPublicUser(it) }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return adapterMessageList.size
    }

    fun clearMessageListListAndNotify() {
        // The flag is cleared at call time rather than inside the posted block, so binds that run
        // before the clear already skip the fade.
        isWithAnimation = false
        // The clear and notifyDataSetChanged are dispatched on the UI thread, so this can be called
        // from other threads.
        mContext.runOnUiThread {
            this@RecordedMessageRecyclerAdapter.adapterMessageList.clear()
            this@RecordedMessageRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /*
    * Removes the Message item at the given position
    * @Param messagePosition - position to be removed
    * */
    fun removeMessageItem(messagePosition: Int) {
        // There is no notify here. A -1 from findMessagePosition, or any other out-of-range index,
        // makes removeAt throw IndexOutOfBoundsException.
        this.adapterMessageList.removeAt(messagePosition)
        isWithAnimation = false
    }

    /*
    * Returns the position of the message item whose messageId matches the mMessageId passed
    * to it as parameter.
    * @Param mMessageId  - messageId of the message item
    * @Return Integer position of the message item whose messageId equals mMessageId, or -1
    * */
    fun findMessagePosition(mMessageId: Long): Int {
        // This is a linear scan where the first match wins. Records with a null socketMessageModel
        // are skipped, and -1 means not found.
        var mMessageItemRemovePosition = -1
        for ((count, mMessagePair) in this.adapterMessageList.withIndex()) {
            val mMessage = mMessagePair.socketMessageModel
            if (mMessage != null) {
                val currentMessageId = mMessage.lMessageID
                if (currentMessageId == mMessageId) {
                    mMessageItemRemovePosition = count
                    break
                }
            }
        }
        return mMessageItemRemovePosition
    }

    fun addMessageItem(recordedMessageModel: RecordedMessageModel) {

        adapterMessageList.add(recordedMessageModel)

        // The new item's index is size - 1 after the append. For example, with 3 items before,
        // position 3 is announced.
        notifyItemInserted(adapterMessageList.size - 1)
        isWithAnimation = true
    }

    fun addMessageItemList(recordedMessageModelList: List<RecordedMessageModel>) {

        // The same list object is kept and its contents are replaced completely, so earlier rows
        // are dropped, not merged.
        adapterMessageList.clear()
        adapterMessageList.addAll(recordedMessageModelList)

        isWithAnimation = true
        notifyDataSetChanged()
    }

    /**
     * These are callbacks from row taps: onMainLayout for the row background, and
     * onBlockMessageUser and onPublicUser for the avatar.
     */
    interface BlockUserListener {
        fun onBlockMessageUser(mMessageModel: SocketMessageModel)
        fun onPublicUser(userId: Int)
        fun onMainLayout()

    }

}
