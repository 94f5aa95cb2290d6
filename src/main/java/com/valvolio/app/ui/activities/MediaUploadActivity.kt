/*
 * Plays back a recorded video, then connects the signed-in user to SendBird and creates an open
 * channel named after the room. It compresses the video in the background and uploads it with the
 * channel URL as a Retrofit multipart request. Control passes through callbacks in a fixed order:
 * connect, update the user's info, create the channel, compress, read the duration, upload, then
 * handle the response. openChannelUrl is assigned in the channel callback before compression
 * starts, and uploadMediaRequest is assigned after compression before the upload reads it. A
 * failed SendBird step shows a warning that closes the activity.
 */
package com.valvolio.app.ui.activities

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import com.iceteck.silicompressorr.SiliCompressor
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.UploadMediaRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.ValidateBroadcastModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URISyntaxException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class MediaUploadActivity : BaseActivity() {

    lateinit var openChannel: OpenChannel
    lateinit var mediaControls: MediaController
    lateinit var channelName : String
    lateinit var videoPath : String
    /**
     * Assigned only once the SendBird channel exists; calluploadMediaApi sends it as a form field.
     */
    lateinit var openChannelUrl: String
    lateinit var vvVideoPlayerView: VideoView
    lateinit var videoURIString: String
    /**
     * Used both as the SendBird channel name and as a field of the upload request.
     */
    lateinit var phenixRoomName : String
    /**
     * Falls back to 0 when the launching intent has no "BroadcasterID" extra.
     */
    var nBroadcasterID: Int = 0

    var broadcastModel: ValidateBroadcastModel? = null
    /**
     * Filled in the compression task's onPostExecute, just before the upload request is built.
     */
    var userProfile: UserProfile? = null
    /**
     * Stays null until compression returns a path; the upload code reads it through safe calls.
     */
    var uploadMediaRequest: UploadMediaRequest? = null

    /**
     * Playback offset in milliseconds from saved state; 0 means a fresh start with autoplay.
     */
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_upload)

        // These extras are read straight into lateinit strings, so the launching intent is
        // expected to supply them.
        videoURIString = intent.getStringExtra("VideoURI")
        nBroadcasterID = intent.getIntExtra("BroadcasterID", 0)
        phenixRoomName = intent.getStringExtra("PhenixRoomName")
        videoPath = intent.getStringExtra("VideoPath")
        channelName = phenixRoomName

        Log.d("MediaUploadActivity",videoURIString)
        Log.d("MediaUploadActivity",channelName)

        // The SendBird, compression and upload chain starts only here, so without a stored profile
        // nothing is uploaded.
        val userProfile = userService.getUserProfile()

        if (userProfile != null) {
            sendBirdConnect(userProfile.nUserID.toString(), userProfile.sUserName, userProfile.sAvatarFileName)
        }

        mediaControls = MediaController(this)

        vvVideoPlayerView = findViewById(R.id.vv_videoplayerview)

        setVideoView()
    }

    override fun getRootView(): View{
        return findViewById<ConstraintLayout>(R.id.media_upload_root)
    }

    private fun setVideoView() {
        try {
            vvVideoPlayerView.setVideoURI(Uri.parse(videoURIString))
        } catch (e: Exception) {
            Log.e("Error", e.message)
            e.printStackTrace()
        }

        vvVideoPlayerView.requestFocus()
        // On prepare, the player seeks to the saved offset: 0 starts playback, while a restored
        // offset such as 12000 shows the frame at 12 s, paused.
        vvVideoPlayerView.setOnPreparedListener(fun(player: MediaPlayer) {
            vvVideoPlayerView.seekTo(position)
            if (position == 0) {
                vvVideoPlayerView.start()
            } else {
                vvVideoPlayerView.pause()
            }
        })
    }

    /**
     * Each SendBird step runs in the previous step's callback, so channel creation cannot begin
     * before the connection and profile update succeed.
     */
    fun sendBirdConnect(userID: String, userName: String?, avatarUrl: String?) {
        SendBird.connect(userID, object : SendBird.ConnectHandler {
            override fun onConnected(user: User?, e: SendBirdException?) {
                if (e != null) {
                    dialogService.showWarningWithAction(getString(R.string.sendbird_channel_connect_error)) {

                        // finish
                        finish()
                    }

                    return
                }

                // Sets the SendBird nickname and avatar to the app profile's values before the
                // channel is created.
                SendBird.updateCurrentUserInfo(userName, avatarUrl, object : SendBird.UserInfoUpdateHandler {
                    override fun onUpdated(e: SendBirdException?) {
                        if (e != null) {

                            dialogService.showWarningWithAction(getString(R.string.sendbird_channel_connect_error)) {

                                // finish
                                finish()
                            }
                            return
                        }

                        // The user returned by connect becomes the only entry in the list passed
                        // to channel creation.
                        var  userArray = listOf(user!!);

                        sendBirdCreateChannel(userArray);
                    }
                })
            }
        })
    }

    fun sendBirdCreateChannel(userArray : List<User>){
        // The cover and data arguments are null; only the name and the user list are set.
        OpenChannel.createChannel(channelName, null, null, userArray, object : OpenChannel.OpenChannelCreateHandler {
            override fun onResult(channel: OpenChannel?, e: SendBirdException?) {
                if (e != null) {
                    dialogService.showWarningWithAction(getString(R.string.sendbird_channel_connect_error)) {

                        // finish
                        finish()
                    }
                    return
                }


                openChannel = channel!!
                openChannelUrl = openChannel.url



                val mediaPath = videoPath.toString()
                // Keeps the parent directory, so "/a/b/clip.mp4" gives "/a/b" and the compressed
                // file lands beside the original. The path must contain a '/', or lastIndexOf
                // gives -1 and substring throws.
                var destinationPath: String =
                    mediaPath.substring(0, mediaPath.lastIndexOf('/'))
                //video compression
                VideoCompressAsyncTask(this@MediaUploadActivity, videoPath, destinationPath)
                    .execute()

            }
        })
    }

    /**
     * Wraps the compressed file and the request's text fields as multipart parts and sends them
     * with the duration in whole seconds.
     */
    private fun calluploadMediaApi(liveduration :Int) {

        var filePath =  uploadMediaRequest?.sUploadedLive
        val file = File(filePath)
        val fileBody = RequestBody.create(MediaType.parse(filePath), file)
        // MultipartBody.Part is used to send also the actual file name
        val requestImg = MultipartBody.Part.createFormData("uploaded_live", file.getName(), fileBody)

        val broadCast_Id = RequestBody.create(MediaType.parse("text/plain"), "${uploadMediaRequest?.broadcasterId}")
        val sVideoPath = RequestBody.create(MediaType.parse("text/plain"), uploadMediaRequest?.sVideoPath)
        val sChannelName = RequestBody.create(MediaType.parse("text/plain"), uploadMediaRequest?.sChannelName)
        val sChannelID = RequestBody.create(MediaType.parse("text/plain"), uploadMediaRequest?.sChannelID)
        // The local is not in scope in its own initializer, so the right-hand side reads the
        // activity property set in the channel callback.
        val openChannelUrl = RequestBody.create(MediaType.parse("text/plain"), openChannelUrl)
        val mediaLiveduration = RequestBody.create(MediaType.parse("text/plain"), liveduration.toString())

        val userProfile = userService.getUserProfile()

        // With no profile, no request is sent and neither handler runs.
        if (userProfile != null) {
            mCompositeDisposable.add(
                RetrofitClient.createMedia()
                    .callUploadMedia(
                        userProfile.sToken,
                        userProfile.nUserID,
                        broadCast_Id,
                        openChannelUrl,
                        sVideoPath,
                        sChannelName,
                        requestImg,
                        sChannelID,
                        mediaLiveduration
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        fun(result: Response<MediaUploadResponse>) {
                            handleValidateBroadcastResponse(result)
                        },
                        fun(error: Throwable) {
                            handleError(error)
                        }
                    )
            )
        }

    }

    /**
     * Only HTTP 200 counts as success; every other status, including other 2xx codes, shows the
     * upload error message.
     */
    private fun handleValidateBroadcastResponse( broadcast: Response<MediaUploadResponse> ){
        val response = broadcast.body()

        if (broadcast.code() == 200 ) {

            dialogService.hideBusyAnimation()
            // Server-supplied message and title win; the string resource and the built-in title
            // are used only when the body or those fields are null.
            dialogService.showWarningWithAction(response?.sMessage ?: getString(R.string.medialive_upload_success_msg), "OK", response?.sTitle ?: "\uD83D\uDCFD" + "Congratulations! \uD83D\uDE0E") {

                // finish
                finish()
            }
        } else {
            dialogService.hideBusyAnimation()
            dialogService.showWarning("Oops!", getString(R.string.medialive_upload_error_msg), "OK" )

        }
    }

    /**
     * Reached for transport or parsing failures, not for non-200 responses, which reach the
     * response handler instead.
     */
    fun handleError( error: Throwable ){
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Stores the current offset in milliseconds so onRestoreInstanceState can put playback
        // back at the same point.
        savedInstanceState.putInt("Position", vvVideoPlayerView.currentPosition)
        vvVideoPlayerView.pause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so if the video has not prepared yet, the prepared listener also
        // sees this restored offset.
        position = savedInstanceState.getInt("Position")
        vvVideoPlayerView.seekTo(position)
    }


    // Async task for video compression
    inner class VideoCompressAsyncTask(
        var mContext: Context,
        var videoPath: String,
        var destinationpath: String
    ) :
        AsyncTask<String, String, String>() {

        /**
         * Also set as a field because onPostExecute checks this field rather than its parameter.
         */
        var filePath: String? = null


        /**
         * Runs on the main thread before doInBackground, so the busy animation covers the whole
         * compression and upload.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            dialogService.showBusyAnimation()
        }

        override fun doInBackground(vararg paths: String): String? {
            /**
             * Compress logic
             */

            try {
                // SiliCompressor writes a 960x540, 2,000,000 bit/s copy into destinationpath and
                // returns the new file's path.
                filePath = SiliCompressor.with(mContext).compressVideo(videoPath, destinationpath, 960, 540, 2000000)
                Log.i("filePath", "filePath" + filePath)
            } catch (e: URISyntaxException) {
                Log.d("onPostExecute", " catch")
                e.printStackTrace()
            }

            return filePath

        }


        // Builds the upload request from the compressed file and starts the upload

        override fun onPostExecute(compressedFilePath: String?) {
            super.onPostExecute(compressedFilePath)

            // A null path means compression did not produce a file, so no request is built or
            // sent.
            if (filePath == null) {
                Log.d("onPostExecute", "return filePath")
                return
            } else {
                Log.d("onPostExecute", " else")

                userProfile = userService.getUserProfile()

              // The compressed path is passed in two positions, the broadcaster id and room name
              // fill their slots, and the other positional fields are empty strings.
              uploadMediaRequest  =  UploadMediaRequest(userProfile!!.sToken,filePath!!,nBroadcasterID,"","","","","","",
                  "",filePath!!,phenixRoomName,"","")

               uploadCompressVideo()
            }


        }

    }

    /**
     * Reads the compressed file's length through MediaPlayer and turns milliseconds into whole
     * seconds by integer division, so 95400 ms becomes 95. If create returns null because the file
     * cannot be opened, no upload is sent.
     */
    fun uploadCompressVideo() {
        val mediaPlayer = MediaPlayer.create(this@MediaUploadActivity, Uri.parse(uploadMediaRequest?.sUploadedLive))
        if (mediaPlayer != null) {
            val videoDuration = mediaPlayer.duration/1000
            calluploadMediaApi(videoDuration)
        }


    }


}
