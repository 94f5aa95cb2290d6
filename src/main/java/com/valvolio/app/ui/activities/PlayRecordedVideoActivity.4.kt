package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.valvolio.app.R
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.view.BroadcasterFollowView
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PlayRecordedVideoActivity:BaseActivity(),RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private var exoPlayer: SimpleExoPlayer?=null
    private var exoPlayerSub:SimpleExoPlayer?=null
    lateinit var ivExoPlay:ImageView
    lateinit var ivExoPause:ImageView
    lateinit var recordedVideoModel:RecordedVideoModel
    lateinit var recordedVideoModelList:List<RecordedVideoModel>
    private var currentVideoPosition=0
    private var isPlayingVideo:Boolean = false
    private var isSubscriptionActive:Boolean = false
    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow:BroadcasterFollowView
    var userProfile:UserProfile? = null
    private val followDialogSubject = PublishSubject.create<Int>()
    private val chatScrollSubject = PublishSubject.create<Int>()
    private var socketChannelName: String?=null

    /**
     * The broadcaster counts as followed if any entry in the saved follow list has its broadcaster
     * ID. A null or empty list means not following.
     */
    private fun updateFollowView(){
        var isFollowing = false
        val followModelList = PreferencesUtils.getFollowList()
        followModelList?.let {
            val list = followModelList.followerDetailModelList
            if(!list.isNullOrEmpty()){
                for (item in list){
                    if(item.nBroadcasterID == recordedVideoModel.nBroadcasterID){
                        isFollowing = true
                        break
                    }
                }
            }
        }
        vBroadcasterFollow.setIsFollowing(isFollowing)
    }

    @BindView(R.id.progressindicator)
    lateinit var progressIndicator: AVLoadingIndicatorView

    private fun playSetting(){
        progressIndicator.visibility = View.GONE
        ivExoPlay.visibility = View.GONE
        ivExoPause.visibility = View.VISIBLE
        isPlayingVideo = true
    }
    private fun pauseSetting(){
        progressIndicator.visibility = View.GONE
        ivExoPlay.visibility = View.VISIBLE
        ivExoPause.visibility = View.GONE
        isPlayingVideo = false
    }
    private fun progressSetting(){
        ivExoPlay.visibility = View.GONE
        ivExoPause.visibility = View.GONE
        progressIndicator.visibility = View.VISIBLE
        // isPlayingVideo is false while loading, so a buffering player is not treated as playing.
        isPlayingVideo = false
    }
    private var containerHideValue = 0

    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift:RecyclerView

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage:RecyclerView


    fun hideGiftChatViewClick(v: View){
        hideGiftChatViewFuncWithAnim()
    }

    // Cycles the gift and chat lists through the states 0 -> 1 -> 2 -> 3 -> 0
    private fun hideGiftChatViewFuncWithAnim(){
        if(containerHideValue == 0){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeInVisibleAnimation(rvLiveGift)
            // The state only advances after 500 ms, the same as the fade duration, so a tap during
            // a fade repeats the current step instead of skipping ahead.
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 1
                    }
                }, 500
            )
        }
        else if(containerHideValue ==1){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeVisibleAnimation(rvLiveGift)
            setCrossFadeInVisibleAnimation(rvLiveMessage)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 2
                    }
                }, 500
            )
        }
        else if(containerHideValue ==2){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeInVisibleAnimation(rvLiveGift)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 3
                    }
                }, 500
            )
        }
        else if(containerHideValue ==3){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeVisibleAnimation(rvLiveGift)
            setCrossFadeVisibleAnimation(rvLiveMessage)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 0
                    }
                }, 500
            )
        }
    }
    fun setCrossFadeVisibleAnimation(viewToAnimate: View) {
        // Alpha is reset to 0 first so the fade always starts from fully transparent, even if a
        // fade-out was cut short.
        viewToAnimate.alpha = 0F
        viewToAnimate.visibility = View.VISIBLE
        // Passing null clears any listener left from a fade-out on this view's animator, which
        // would otherwise set the view GONE when this fade-in ends.
        viewToAnimate.animate().alpha(1f).setDuration(500).setListener(null)
    }

    fun setCrossFadeInVisibleAnimation(viewToAnimate: View) {
        viewToAnimate.animate().alpha(0f).setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE is set only after the fade ends, so the view stays visible while it
                    // fades out.
                    viewToAnimate.visibility = View.GONE
                }
            })
    }


    fun activityClose(v: View){
        stopSocketAndReleasePlayer()
    }

    fun profilePicClick(v: View){
        followDialogSubject.onNext(0)
    }

    private fun setupChatScrollSubject(){
        mCompositeDisposable.add(
            chatScrollSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (object :Consumer<Int>{
                    override fun accept(integer: Int?) {
                        // On an empty list this scrolls to 0; otherwise it scrolls to the last
                        // index, e.g. 5 items gives position 4.
                        val position = if(recordedMessageRecyclerAdapter.itemCount ==0) 0 else recordedMessageRecyclerAdapter.itemCount-1
                        rvLiveMessage.smoothScrollToPosition(position)
                    }
                })
        )
    }

    private fun setupFollowDialogSubject(){
        mCompositeDisposable.add(
            followDialogSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (object :Consumer<Int>{
                    override fun accept(integer: Int?) {
                        // With no user profile, a tap does nothing. The owner of the video gets
                        // the delete dialog and anyone else gets the follow dialog.
                        if(userProfile != null) {
                            val isproperUser = userProfile!!.nUserID == recordedVideoModel.nUserID
                            if (!isproperUser) {
                                callFollowUnFollowDialog()
                            } else {
                                showDeleteVideoDialog(recordedVideoModel, userProfile!!)
                            }
                        }
                    }
                })
        )
    }

    private fun callFollowUnFollowDialog(){
        val broadcasterId = recordedVideoModel!!.nBroadcasterID
        val userName = recordedVideoModel.sUserName
        // A missing avatar or bio is passed to the dialog as an empty string.
        val avatar = recordedVideoModel.sAvatarFileName ?:""
        val bio = recordedVideoModel.sBio ?:""
        val listener = object :FollowUnfollowDialog.FollowUnfollowClickListener{
            override fun followUnfollow(isFollowing: Boolean) {
                vBroadcasterFollow.setIsFollowing(isFollowing)
            }
        }
        val dialog = FollowUnfollowDialog(broadcasterId, userName, avatar, bio, listener)
        dialog.show(supportFragmentManager,"followUnfollow")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("Subscription","Subscription onActivityResult0")
        // 602 is the result code shared with the subscription screen. Playback is rewound before
        // the extras are read, even when data is null.
        if(resultCode == 602){
            exoPlayer!!.seekTo(0L)
            if (data != null) {
                val isSuccess = data.getBooleanExtra("Subscribe_Success",false)
                Log.d("Subscription","Subscription onActivityResult1")
                if(isSuccess){
                    exoPlayer?.playWhenReady = true
                    exoPlayerSub?.playWhenReady = true
                    isSubscriptionActive = true
                    setUpGetUserApi()
                    Log.d("Subscription","Subscription onActivityResult2")
                }
                else{
                    //Finish activity
                    val intent = Intent()
                    intent.putExtra("OnBack_Press",true)
                    setResult(602, intent)
                    finish()
                }
            }
        }
    }

    fun callSwipeRight(){
        // The current video is stopped before the index changes. At the first video nothing is
        // restarted.
        stopRecordedVideoData()
        if (currentVideoPosition > 0){
            currentVideoPosition--
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
            createPlayerAndPlayVideo(recordedVideoModel)
        }
    }

    fun callSwipeLeft(){
        stopRecordedVideoData()
        if (currentVideoPosition <recordedVideoModelList.size-1 ){
            currentVideoPosition++
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
            createPlayerAndPlayVideo(recordedVideoModel)
        }
        else{
            createPlayerAndPlayVideo(recordedVideoModel)
        }

    }

    private fun initSocketListener(){
        if(userProfile != null) {
            // The channel is keyed by user ID, e.g. user 42 gives
            // "unlocked_recorded_video_screen_42". It must match the name built in
            // initRecordedVideoData.
            socketChannelName = "unlocked_recorded_video_screen_" + userProfile!!.nUserID
            initRecordedVideoListener(socketChannelName ?: "")
        }
    }

    private fun initRecordedVideoData(){
        if(userProfile != null){
            socketChannelName = "unlocked_recorded_video_screen_" + userProfile!!.nUserID
            SocketManager.initRecordedVideoData(recordedVideoModel, socketChannelName ?: "", userProfile!!)
        }
    }



}
