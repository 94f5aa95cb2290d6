/*
 * Displays a list of live chat messages, showing each message's sender name, text, star total and
 * avatar. Messages are held as LiveMessageModel items in adapterMessageList. addMessageList
 * replaces the list, addMessageItem appends one item and removeMessageItem removes one, and each
 * of these notifies the whole data set. Binding casts each model's message to a SendBird
 * UserMessage, colours a mention of the current user and loads the avatar with Glide. The shared
 * isWithAnimation flag decides whether the last row fades in, and taps on a row are forwarded
 * through BlockUserListener.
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
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sendbird.android.BaseMessage
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.sendbird.android.UserMessage
import com.valvolio.app.R
import com.valvolio.app.models.LiveMessageModel
import com.valvolio.app.utils.PreferencesUtils

import org.jetbrains.anko.runOnUiThread

class LiveMessageRecyclerAdapter(
    val mContext: Context,
    val blockUserListener: BlockUserListener
) : RecyclerView.Adapter<LiveMessageRecyclerAdapter.ViewHolder>() {
    /**
     * Set true by addMessageList and addMessageItem and false by removeMessageItem, so a removal
     * does not fade the last row in again.
     */
    var isWithAnimation = true
    /**
     * Overwritten on every bind with that row's sender id, so it holds the id of the most recently
     * bound row.
     */
    lateinit var userid: String
    var adapterMessageList: MutableList<LiveMessageModel> = ArrayList()

    /**
     * user is reassigned on each bind, so the click handlers act on the sender of whichever
     * message the holder currently shows.
     */
    class ViewHolder(
        v: View,
        val blockUserListener: BlockUserListener,
        var user: User? = null
    ) : RecyclerView.ViewHolder(v) {
        val clMain: ConstraintLayout =
            v.findViewById(R.id.cl_main)

        val tvUserNameMessage: TextView = v.findViewById(R.id.tv_usernamemessage)

        val tvUserMessage: TextView = v.findViewById(R.id.tv_usermessage)

        val tvUsertotalStarCountSend: TextView = v.findViewById(R.id.tv_usertotalstarcountsend)

        val ivProfilePicMessage: ImageView = v.findViewById(R.id.iv_profilepicmessage)

        val llUsertotalStarCountSend: LinearLayout = v.findViewById(R.id.ll_usertotalstarcountsend)

        init {
            clMain.setOnClickListener {
                blockUserListener.onMainLayoutListener()
            }

            // When a stored profile exists and its nUserID differs from the sender id, the sender
            // is passed to the block callback. The public-user callback runs afterwards in every
            // case. Sender ids must be numeric strings, because they are parsed with toInt.
            ivProfilePicMessage.setOnClickListener {
                val thisUser = PreferencesUtils.getUserProfile()
                if (thisUser != null) {
                    if (thisUser.nUserID != user?.userId!!.toInt()) {
                        blockUserListener.onBlockUserListener(user!!)

                    }

                }
                blockUserListener.onPublicUserListener(user!!.userId.toInt())
            }

            // A name tap passes the sender's nickname to the tag callback only when a stored user
            // profile exists.
            tvUserNameMessage.setOnClickListener {
                val thisUser = PreferencesUtils.getUserProfile()
                if (thisUser != null) {
                    blockUserListener.onTagUserListener(user?.nickname!!)
                }
            }

        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.live_message_item, viewGroup, false
            ), blockUserListener
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val obj = adapterMessageList[position]
        val mMessageModel: BaseMessage? = obj.baseMessage
        val nSumUserStar = obj.nSum
        // A sum of 0 hides the star row entirely. A sum of 5, for example, shows the row with the
        // text "5".
        if (nSumUserStar != 0) {
            viewHolder.llUsertotalStarCountSend.visibility = View.VISIBLE
            viewHolder.tvUsertotalStarCountSend.text = nSumUserStar.toString()
        } else {
            viewHolder.llUsertotalStarCountSend.visibility = View.GONE
        }

        // The cast requires every model's baseMessage to be a non-null UserMessage.
        val message = mMessageModel as UserMessage
        // A message with no sender is attributed to the current SendBird user.
        val sender = (if (message.sender != null)
            message.sender!!
        else
            SendBird.getCurrentUser())
        viewHolder.user = sender
        userid = sender.userId
        val currentUser = SendBird.getCurrentUser()
        // The mention token is built from the current user's nickname, so a nickname of "Ann"
        // gives "@Ann".
        val tagName = "@${currentUser.nickname}"
        viewHolder.tvUserNameMessage.text = sender.nickname

        /*@ Write SpannableStringBuilder **/
        if (message.message.contains(tagName)) {
            // Only the first occurrence is coloured. For "hi @Ann @Ann", startPos is 3 and the
            // span covers indices 3 to 7.
            val startPos = message.message.indexOf(tagName)
            val spannable = SpannableStringBuilder(message.message)
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#f69300")), startPos,
                startPos + tagName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            viewHolder.tvUserMessage.setText(spannable)
        } else {
            viewHolder.tvUserMessage.text = message.message
        }


        /*@ Write Glide **/
        val errorImg = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
        // With no profile URL, clearing Glide's pending request for this view stops an earlier
        // load from a recycled row overwriting the default avatar.
        if (sender.profileUrl != null) {
            val myUri = Uri.parse(sender.profileUrl)
            val glideRequest = Glide.with(mContext)
            // If loading the URL fails, the nested error request shows the default avatar instead.
            glideRequest.load(myUri).error(Glide.with(mContext).load(errorImg))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform()).into(viewHolder.ivProfilePicMessage)
        } else {
            Glide.with(mContext).clear(viewHolder.ivProfilePicMessage)
            viewHolder.ivProfilePicMessage.setImageDrawable(errorImg)
        }

        // Only the row at the last position fades in. With 10 items, only position 9 animates.
        if (position == itemCount - 1) {
            if (isWithAnimation) {
                setAnimation(viewHolder.itemView)
            }
        }
    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    override fun getItemCount(): Int {
        return adapterMessageList.size
    }

    fun addMessageList(liveMessageList: MutableList<LiveMessageModel>) {
        adapterMessageList.clear()
        adapterMessageList.addAll(liveMessageList)
        isWithAnimation = true
        notifyDataSetChanged()
    }

    /**
     * A linear scan that returns the index of the first model whose message id matches, or -1 if
     * none does. Models with a null baseMessage never match.
     */
    fun getMessageIndex(mMessageId: Long): Int {
        var position = -1
        for (i in adapterMessageList.indices) {
            val message = adapterMessageList[i]
            if (message.baseMessage?.messageId == mMessageId) {
                position = i
                break
            }
        }
        return position
    }

    /**
     * messagePosition must be within 0 until size. The list changes on the calling thread, and
     * only the notification is posted to the UI thread.
     */
    fun removeMessageItem(messagePosition: Int) {
        adapterMessageList.removeAt(messagePosition)
        isWithAnimation = false
        mContext.runOnUiThread { notifyDataSetChanged() }
    }

    fun addMessageItem(liveMessage: LiveMessageModel) {
        adapterMessageList.add(liveMessage)
        // The append happens at once on the caller's thread, while the flag change and refresh
        // wait for the UI thread.
        mContext.runOnUiThread {
            isWithAnimation = true
            notifyDataSetChanged()
        }
    }

    fun getMessageItem(messagePosition: Int): LiveMessageModel {
        return adapterMessageList[messagePosition]
    }

    /*@ BlockUserListener **/
    interface BlockUserListener {
        fun onBlockUserListener(user: User)
        /**
         * Receives the sender id already converted to Int by the avatar click handler.
         */
        fun onPublicUserListener(userid: Int)
        fun onTagUserListener(nickname: String)
        fun onMainLayoutListener()
    }


}
