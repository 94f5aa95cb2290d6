/*
 * Lets the user write a comment on a community thread or a reply to an existing comment, with an
 * optional attachment that is either a cropped photo or a GIF from a GIF service. onCreate reads
 * the intent extras to pick the mode, fills the header views, wires the throttled click streams,
 * and loads GIF categories and trending GIFs once an anonymous id is known. The attachment state
 * lives in shared fields: imageFileName, isCropped and finalCroppedFileName describe a photo, and
 * gifTempFile holds a downloaded GIF. sendButtonClickFun reads these fields to build one multipart
 * part, and updateCommentApi posts it to the comment or the reply endpoint. A photo is only
 * attached after the Crop result sets isCropped, and a GIF is uploaded from the file that
 * DownloadAsynTask fills in the background.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.soundcloud.android.crop.Crop
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.interfaces.RetrofitRequestInterfaceMedia
import com.valvolio.app.models.AnonymousIdResponse
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadsDetailModel
import com.valvolio.app.models.GetGifResponse
import com.valvolio.app.models.GifCategoryItem
import com.valvolio.app.models.GifItemModel
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.adapters.GifCategoriesRecyclerAdapter
import com.valvolio.app.ui.adapters.GifItemsRecyclerAdapter
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.DateDifferenceUtil
import com.valvolio.app.utils.ImageUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivityForResult

/**
 * Inherits mCompositeDisposable, getDialogService and getUserService from its base class. Every Rx
 * subscription below is added to that disposable, so all of them share the activity's lifetime.
 */
class CommunityCommentActivity : BaseActivity() {

    /**
     * Set only in comment mode. Whether it is non-null is what makes updateCommentApi choose the
     * comment endpoint over the reply endpoint.
     */
    private var communityThread: CommunityThread? = null
    /**
     * Holds the multipart endpoints that upload a comment or a reply together with an optional
     * file part.
     */
    private val retrofitRequestInterfaceMedia: RetrofitRequestInterfaceMedia = RetrofitClient.createMedia()

    /**
     * Tracked by this class rather than read from the input method service. showSoftKeyboard and
     * hideSoftKeyboard set it, and the camera flow forces it to true so that onResume hides the
     * keyboard after the picker returns.
     */
    internal var isKeyboardVisible = false
    /**
     * Passed to the search screen as "SelectedGif_Category". Nothing in this class changes it from
     * 0.
     */
    var selectedItem: Int = 0
    /**
     * Set to "Trending" for category position 0 and to the tapped name otherwise. It is sent as
     * the search term to callRegisterShareApi and stays null until a category is tapped.
     */
    private var selectedCategory: String? = null
    /**
     * The tinygif URL of the last chosen GIF. The storage-permission callback reuses it to preview
     * and download the GIF once access is granted.
     */
    private var selectedGifUrl: String? = null
    /**
     * After the first categories response, "Trending" sits at index 0, followed by the server's
     * categories in order. This matches position 0 in the category click handler.
     */
    private var gifCategoryItemList: MutableList<GifCategoryItem> = ArrayList()
    /**
     * Shared by reference with gifItemsRecyclerAdapter. A first page replaces it, and later pages
     * are appended to it.
     */
    private var gifItemModelList: MutableList<GifItemModel> = ArrayList()
    private lateinit var gifCategoryRecyclerAdapter: GifCategoriesRecyclerAdapter
    private lateinit var gifItemsRecyclerAdapter: GifItemsRecyclerAdapter
    /**
     * Set only in reply mode. initUserInterface checks it for null to choose the reply header over
     * the thread header.
     */
    private var communityThreadsDetailModel: CommunityThreadsDetailModel? = null
    /**
     * The GIF, keyboard and camera icons each push 0 into their own subject. Subscribers created
     * in callBusinessLogic throttle these pushes, so the values themselves carry no meaning.
     */
    val gifImageClickPublisher: PublishSubject<Int> = PublishSubject.create()
    val keyboardImageClickPublisher: PublishSubject<Int> = PublishSubject.create()
    val cameraImageClickPublisher: PublishSubject<Int> = PublishSubject.create()
    /**
     * Request code for the four-permission camera request, matched in onRequestPermissionsResult.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    /**
     * Request code for the storage-only request made before a GIF is previewed and downloaded.
     */
    private val REQUEST_ID_STORAGE_PERMISSIONS = 112

    @BindView(R.id.iv_threadImage)
    lateinit var ivThreadImage: ImageView

    @BindView(R.id.iv_secondimage)
    lateinit var ivSecondImage: ImageView

    @BindView(R.id.iv_firstimage)
    lateinit var ivFirstImage: ImageView

    @BindView(R.id.cl_communitypoll)
    lateinit var clCommunityPoll: ConstraintLayout

    @BindView(R.id.cl_communitythread)
    lateinit var clCommunityThread: ConstraintLayout

    @BindView(R.id.tv_pollquestion)
    lateinit var tvPollQuestion: TextView

    @BindView(R.id.iv_subscriberbadge)
    lateinit var ivSubscriberbadge: ImageView

    @BindView(R.id.iv_profilePic)
    lateinit var ivProfilePic: ImageView

    @BindView(R.id.tv_username)
    lateinit var tvUserName: TextView

    @BindView(R.id.tv_createdAt)
    lateinit var tvCreatedAt: TextView

    @BindView(R.id.tv_threadBody)
    lateinit var tvThreadBody: TextView

    @BindView(R.id.rv_gifItems)
    lateinit var rvGifItems: RecyclerView

    @BindView(R.id.rv_gifcategories)
    lateinit var rvGifcategories: RecyclerView

    /**
     * Holds the two horizontal GIF lists. showGifKeyboard and hideGifKeyboard toggle it.
     */
    @BindView(R.id.ll_gifContainer)
    lateinit var llGifContainer: LinearLayout

    @BindView(R.id.iv_comment_image)
    lateinit var ivCommentImage: ImageView

    @BindView(R.id.et_commentText)
    lateinit var etCommentText: EditText

    @BindView(R.id.iv_keyboard)
    lateinit var ivKeyboard: ImageView

    @BindView(R.id.iv_gif)
    lateinit var ivGif: ImageView

    /**
     * An in-layout chooser with camera, gallery and cancel entries. It is shown by
     * openCameraDialog and hidden by each of its three click handlers.
     */
    @BindView(R.id.cl_cameradialog)
    lateinit var clCameraDialog: ConstraintLayout

    @BindView(R.id.tv_search)
    lateinit var tvSearch: TextView

    /**
     * Turns black and enabled when text is typed or an attachment preview is set.
     */
    @BindView(R.id.tv_send)
    lateinit var tvSend: TextView

    /**
     * Recomputed for each thread image as the Glide override height: 500 for GIF URLs, otherwise
     * equal to width.
     */
    private var height: Int = 0
    /**
     * The screen width in pixels, filled in onCreate before initUserInterface uses it.
     */
    private var width: Int = 0
    /**
     * The camera target path with a "file:" prefix. onActivityResult parses it as a Uri and cuts
     * the file name from it.
     */
    private var mCurrentPhotoPath: String = ""
    private var mDefaultCardImage: Drawable? = null
    /**
     * The GIF service key. Each GIF call dereferences it with !!, so it must be set before any of
     * those calls run.
     */
    private var tenorKey: String? = null
    /**
     * The GIF service's anonymous id, either read from preferences or fetched. Every GIF call is
     * skipped while it is null.
     */
    private var anonId: String? = null
    /**
     * The same camera target as mCurrentPhotoPath, but as a plain absolute path for File and
     * orientation handling.
     */
    private var mCurrentTop = ""
    /**
     * A non-empty value marks a photo attachment and sends sendButtonClickFun down the photo
     * branch. setSelectedGif clears it so that a GIF takes over.
     */
    private var imageFileName: String = ""
    /**
     * Set to the crop output URI or the GIF URL. cropImage resets it to an empty string.
     */
    internal var imageUrl: String = ""
    /**
     * Taken from the "CommunityOrReply" extra. It decides which model is read in onCreate and
     * whether the reply "@" prefix can apply on send.
     */
    private var isComment = true
    /**
     * Pagination cursor for category GIFs. Null means the next response replaces the list.
     */
    private var nextGif: String? = null
    /**
     * Pagination cursor for trending GIFs, with the same null-means-replace rule.
     */
    private var nextTrendingGif: String? = null
    /**
     * The local file a selected GIF is downloaded into, and from which it is uploaded on send. It
     * is null if the URL has no last path segment.
     */
    private var gifTempFile: File? = null
    /**
     * Becomes true only when the Crop activity returns RESULT_OK. The photo branch of send
     * attaches the image only when this is true.
     */
    private var isCropped = false
    /**
     * The timestamped name of the crop output. getCommentImagedata rebuilds the upload file path
     * from it.
     */
    private var finalCroppedFileName: String = ""
    private var imagePath: String? = null
    private var userProfile: UserProfile? = null
    /**
     * lateinit: reading it before the first camera, gallery or crop result throws.
     */
    private lateinit var uri: Uri

    companion object {
        /**
         * Activity-result codes. SELECT_FILE_REQUEST_CODE has the same value as
         * REQUEST_ID_MULTIPLE_PERMISSIONS, but activity results and permission results arrive in
         * separate callbacks.
         */
        private const val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
        private const val SELECT_FILE_REQUEST_CODE = 111
    }

    /**
     * The order of steps matters. Views must be bound before use, the extras must be read before
     * initUserInterface reads the models, width must be known before image sizing, and tenorKey
     * must be set before the GIF calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_comment)
        ButterKnife.bind(this)

        // The extra defaults to true, so a caller that sends nothing opens comment mode.
        isComment = intent.getBooleanExtra(
            "CommunityOrReply",
            true
        )
        if (isComment) {
            // The caller must supply the matching serializable extra. If it is absent, the cast of
            // null to a non-null type throws.
            communityThread = intent.getSerializableExtra("CommunityThread") as CommunityThread
        } else {
            communityThreadsDetailModel =
                intent.getSerializableExtra("CommunityThreadReply") as CommunityThreadsDetailModel
        }

        // This cached profile is used for the camera file name and the reply prefix.
        // updateCommentApi reads the profile again before posting.
        userProfile = getUserService().userProfile

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
        initUserInterface()
        callBusinessLogic()
        tenorKey = ApiConstants.TENOR_API_KEY

        // A cached anonymous id skips the network lookup. Without one, callAnonymousIdApi fetches
        // it and then starts the same two GIF loads.
        val anonIdResponse: AnonymousIdResponse? = PreferencesUtils.getAnonymousIdResponse()

        if (anonIdResponse == null || anonIdResponse.sAnonId == null) {
            callAnonymousIdApi()
        } else {
            anonId = anonIdResponse.sAnonId
            callGifCategoriesApi()
            callTrendingGifsApi()
        }
        // Makes sure the community directory exists before any capture, crop or GIF download
        // writes into it.
        clearDirectory()
    }

    /**
     * Returns the drawer layout as this screen's root view for the base class.
     */
    override fun getRootView(): View? {
        return findViewById<DrawerLayout>(R.id.dl_community_root)
    }

    /**
     * Fills the header from whichever model onCreate stored, then builds both GIF adapters. The
     * reply branch shows no poll; the comment branch shows either a poll or a thread body with an
     * image.
     */
    fun initUserInterface() {
        mDefaultCardImage = ContextCompat.getDrawable(
            this,
            R.drawable.avatar_default
        )

        // The branch depends on which model is non-null, not on isComment.
        if (communityThreadsDetailModel != null) {
            etCommentText.hint = "Reply"
            val communityThreadsdetail = communityThreadsDetailModel!!.communityThreadComments
            if (communityThreadsdetail != null) {
                tvUserName.text = communityThreadsdetail.sUsername
                if (communityThreadsdetail.sCreatedAt != null) {
                    val date = communityThreadsdetail.sCreatedAt
                    if (date!=null && date.isNotEmpty()) {
                        // The server timestamp is split at "T" and joined again with a space to
                        // fit the pattern, then parsed as UTC. DateFormat.parse reads from the
                        // start of the text, so anything after the seconds is ignored. A value
                        // with no "T" makes index 1 throw.
                        val dateTimeSplit = date.split("T")
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        val parsedDate: Date = sdf.parse(dateTimeSplit[0] + " " + dateTimeSplit[1])
                        val calendar = Calendar.getInstance()
                        // Converts the difference between the creation time and now, both in epoch
                        // milliseconds, into relative text.
                        val time =
                            DateDifferenceUtil.getTimeAgo(parsedDate.time, calendar.time.time)
                        tvCreatedAt.text = time
                    }
                }

                // A null or blank body hides the text view so that it takes no space.
                if (communityThreadsdetail.sMessageBody != null && !communityThreadsdetail.sMessageBody!!.isBlank()) {
                    tvThreadBody.text = communityThreadsdetail.sMessageBody
                    tvThreadBody.visibility = View.VISIBLE
                } else {
                    tvThreadBody.visibility = View.GONE
                }
                // If the avatar URL fails to load, the default avatar drawable is shown instead.
                // thumbnail(0.10f) first shows a copy at a tenth of the size.
                if (communityThreadsdetail.sAvatarFileName != null) {
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    val requestbuilder = Glide
                        .with(this)
                        .load(Uri.parse(communityThreadsdetail.sAvatarFileName))
                        .error(
                            Glide.with(this)
                                .load(mDefaultCardImage)
                        )
                        .apply(options)
                        .thumbnail(0.10f)
                    requestbuilder.into(ivProfilePic)
                    setAnimation(ivProfilePic)
                }

                if (communityThreadsdetail.sMessageImageUrl != null) {
                    ivThreadImage.visibility = View.VISIBLE
                    val imageUrl = communityThreadsdetail.sMessageImageUrl
                    // The check on the extension gives GIFs a fixed height. For example, a width
                    // of 1080 gives an override of 1080x500 for a ".gif" URL and 1080x1080 for any
                    // other image.
                    height = if (imageUrl!!.endsWith("gif") || imageUrl.endsWith("GIF"))
                        500
                    else
                        width
                    val options =
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(
                            width,
                            height
                        )
                    val requestBuilder = Glide
                        .with(this)
                        .load(Uri.parse(communityThreadsdetail.sMessageImageUrl ?: ""))
                        .apply(options)
                    requestBuilder.into(ivThreadImage)
                    setAnimation(ivThreadImage)
                } else {
                    ivThreadImage.visibility = View.GONE
                }

                // Shows the badge only when a URL exists and otherwise removes the view from the
                // layout.
                if (communityThreadsdetail.sSubscriberBadgeImageURL != null) {
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    val requestbuilder = Glide
                        .with(this)
                        .load(Uri.parse(communityThreadsdetail.sSubscriberBadgeImageURL))
                        .apply(options)
                        .thumbnail(0.10f)
                    requestbuilder.into(ivSubscriberbadge)
                    ivSubscriberbadge.visibility = View.VISIBLE
                    setAnimation(ivSubscriberbadge)
                } else {
                    ivSubscriberbadge.visibility = View.GONE
                }

            }

        } else {
            // Comment mode. The header comes from communityThread, and the input gets focus at the
            // end of the branch.
            etCommentText.hint = "Leave a comment"
            if (communityThread != null) {
                tvUserName.text = communityThread!!.sUsername
                if (communityThread!!.sCreatedAt != null) {
                    val date = communityThread!!.sCreatedAt
                    if (date!=null && date.isNotEmpty()) {
                        val dateTimeSplit = date.split("T")
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        val parsedDate: Date = sdf.parse(dateTimeSplit[0] + " " + dateTimeSplit[1])
                        val calendar = Calendar.getInstance()
                        val time =
                            DateDifferenceUtil.getTimeAgo(parsedDate.time, calendar.time.time)
                        tvCreatedAt.text = time
                    }
                }

                if (communityThread!!.sAvatarFileName != null) {
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    val requestbuilder = Glide
                        .with(this)
                        .load(Uri.parse(communityThread!!.sAvatarFileName))
                        .error(
                            Glide.with(this)
                                .load(mDefaultCardImage)
                        )
                        .apply(options)
                        .thumbnail(0.10f)
                    requestbuilder.into(ivProfilePic)
                    setAnimation(ivProfilePic)
                }

                if (communityThread!!.sSubscriberBadgeImageURL != null) {
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    val requestbuilder = Glide
                        .with(this)
                        .load(Uri.parse(communityThread!!.sSubscriberBadgeImageURL))
                        .apply(options)
                        .thumbnail(0.10f)
                    requestbuilder.into(ivSubscriberbadge)
                    ivSubscriberbadge.visibility = View.VISIBLE
                    setAnimation(ivSubscriberbadge)
                } else {
                    ivSubscriberbadge.visibility = View.GONE
                }

                // A poll replaces the thread body: the thread container is hidden and the poll
                // question is shown.
                if (communityThread!!.poll != null) {
                    val communityPoll: CommunityPoll
                    communityPoll = communityThread!!.poll!!
                    clCommunityThread.visibility = View.GONE
                    clCommunityPoll.visibility = View.VISIBLE
                    tvPollQuestion.text = communityPoll.sPollBody

                    // Both poll images are shown only when both URLs are present. If either is
                    // missing, both image views are hidden.
                    if (communityPoll.sFirstImageURL != null && communityPoll.sSecondImageURL != null) {
                        ivFirstImage.visibility = View.VISIBLE
                        ivSecondImage.visibility = View.VISIBLE
                        // Skips the Glide loads while the activity is finishing.
                        if (!isFinishing) {
                            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            val d = Glide.with(this)
                                .load(
                                    Uri.parse(
                                        if (communityPoll.sFirstImageURL != null)
                                            communityPoll.sFirstImageURL
                                        else
                                            communityPoll.sCompressedFirstImageURL
                                    )
                                )
                                .apply(options)
                            d.into(ivFirstImage)
                            setAnimation(ivFirstImage)

                            val e = Glide.with(this)
                                .load(
                                    Uri.parse(
                                        if (communityPoll.sSecondImageURL != null)
                                            communityPoll.sSecondImageURL
                                        else
                                            communityPoll.sCompressedSecondImageURL
                                    )
                                )
                                .apply(options)
                            e.into(ivSecondImage)
                            setAnimation(ivSecondImage)
                        }


                    } else {
                        ivFirstImage.visibility = View.GONE
                        ivSecondImage.visibility = View.GONE
                    }

                } else {
                    // Thread without a poll: it shows the body text and thread image under the
                    // same rules as the reply header.
                    clCommunityThread.visibility = View.VISIBLE
                    clCommunityPoll.visibility = View.GONE
                    if (communityThread!!.sThreadBody != null && !communityThread!!.sThreadBody!!.isBlank()) {
                        tvThreadBody.text = communityThread!!.sThreadBody
                        tvThreadBody.visibility = View.VISIBLE
                    } else {
                        tvThreadBody.visibility = View.GONE
                    }
                    if (communityThread!!.sCommunityThreadImageUrl != null) {
                        ivThreadImage.visibility = View.VISIBLE
                        val imageUrl = communityThread!!.sCommunityThreadImageUrl
                        height = if (imageUrl!!.endsWith("gif") || imageUrl.endsWith("GIF"))
                            500
                        else
                            width
                        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(width, height)
                        val requestBuilder = Glide
                            .with(this)
                            .load(Uri.parse(communityThread!!.sCommunityThreadImageUrl ?: ""))
                            .apply(options)
                        requestBuilder.into(ivThreadImage)
                        setAnimation(ivThreadImage)
                    } else {
                        ivThreadImage.visibility = View.GONE
                    }
                }
            }
            etCommentText.requestFocus()
        }

        // Position 0 is the synthetic "Trending" entry. Each branch resets its own cursor to null
        // so that the response replaces the GIF list instead of extending it, and it shows the
        // busy animation that the response handler hides.
        gifCategoryRecyclerAdapter = GifCategoriesRecyclerAdapter(
            UnlockedApplication.instance.getCurrentContext()!!,
            object : GifCategoriesRecyclerAdapter.CategoriesItemClickListener {
                override fun categoriesItemClick(categoryName: String, selectedPosition: Int) {
                    if (selectedPosition == 0) {
                        nextTrendingGif = null
                        selectedCategory = "Trending"
                        getDialogService().showBusyAnimation()
                        callTrendingGifsApi()
                    } else {
                        nextGif = null
                        selectedCategory = categoryName
                        getDialogService().showBusyAnimation()
                        callGifsFromCategoryApi(categoryName)
                    }
                }
            })
        rvGifcategories.adapter = gifCategoryRecyclerAdapter
        // Both lists scroll horizontally and take their context from the application's current
        // activity.
        rvGifcategories.layoutManager = LinearLayoutManager(
            UnlockedApplication.instance.getCurrentActivity(),
            LinearLayoutManager.HORIZONTAL, false
        )

        // A tapped GIF goes to setSelectedGif. Reaching the end of the list loads the next page
        // for the categoryName that the last response stored on the adapter.
        gifItemsRecyclerAdapter = GifItemsRecyclerAdapter(
            UnlockedApplication.instance.getCurrentContext()!!,
            object : GifItemsRecyclerAdapter.GifItemClickListener {
                override fun gifItemClick(selectedGifItem: GifItemModel) {
                    setSelectedGif(selectedGifItem)
                }

                override fun onBottomReached(categoryName: String) {
                    if (categoryName == "Trending") {
                        callTrendingGifsApi()
                    } else {
                        callGifsFromCategoryApi(categoryName)
                    }
                }
            })
        rvGifItems.adapter = gifItemsRecyclerAdapter
        rvGifItems.layoutManager = LinearLayoutManager(
            UnlockedApplication.instance.getCurrentActivity(),
            LinearLayoutManager.HORIZONTAL, false
        )
    }

    /**
     * Wires the send-button styling to the text and starts the three throttled click
     * subscriptions. These must exist before the first icon tap, because a PublishSubject drops
     * values that arrive with no subscriber.
     */
    fun callBusinessLogic() {
        etCommentText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text, even whitespace, enables send and turns it black.
                if (s.toString().isNotEmpty()) {
                    tvSend.isEnabled = true
                    tvSend.setTextColor(
                        ContextCompat.getColor(
                            this@CommunityCommentActivity,
                            R.color.colorBlack
                        )
                    )
                } else {
                    tvSend.setTextColor(
                        ContextCompat.getColor(
                            this@CommunityCommentActivity,
                            R.color.colorblack_overlay20
                        )
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        cameraImageClick()
        gifImageClick()
        keyboardImageClick()
    }

    /**
     * throttleFirst passes the first tap and drops any others within 2000 ms. The soft keyboard is
     * hidden before the GIF panel opens so the two do not overlap.
     */
    fun gifImageClick() {
        mCompositeDisposable.add(
            gifImageClickPublisher
                .throttleFirst(
                    2000,
                    TimeUnit.MILLISECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int?) {
                        if (isKeyboardVisible)
                            hideSoftKeyboard()
                        showGifKeyboard()
                    }
                })
        )
    }

    /**
     * Closes the GIF panel and opens the soft keyboard only if the tracked flag says it is hidden.
     */
    fun keyboardImageClick() {
        mCompositeDisposable.add(
            keyboardImageClickPublisher
                .throttleFirst(
                    2000,
                    TimeUnit.MILLISECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int?) {
                        hideGifKeyboard()
                        if (!isKeyboardVisible) {
                            showSoftKeyboard()
                        }
                    }
                })
        )
    }

    /**
     * If any of the four permissions is missing, the request is sent and nothing else happens
     * here. onRequestPermissionsResult opens the chooser once the permissions are granted.
     */
    fun cameraImageClick() {
        mCompositeDisposable.add(
            cameraImageClickPublisher
                .throttleFirst(
                    2000,
                    TimeUnit.MILLISECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int?) {
                        if (checkAndRequestPermissions()) {
                            // Hides whichever input is up, then sets the flag to true so that
                            // onResume hides the keyboard after the camera or gallery returns.
                            if (isKeyboardVisible)
                                hideSoftKeyboard()
                            else
                                hideGifKeyboard()
                            isKeyboardVisible = true
                            openCameraDialog()
                        }
                    }
                })
        )
    }

    /**
     * Swaps the icons back to the GIF button and hides the search entry and the GIF lists.
     */
    private fun hideGifKeyboard() {
        ivKeyboard.visibility = View.GONE
        ivGif.visibility = View.VISIBLE
        tvSearch.visibility = View.GONE
        llGifContainer.visibility = View.GONE
    }

    fun showGifKeyboard() {
        ivGif.visibility = View.GONE
        ivKeyboard.visibility = View.VISIBLE
        tvSearch.visibility = View.VISIBLE
        llGifContainer.visibility = View.VISIBLE
    }

    @OnClick(R.id.tv_send)
    fun onSendClick() {
        sendButtonClickFun()
    }

    @OnClick(2131296846)
    fun onBackClick() {
        super.onBackPressed()
    }

    /**
     * Hands the loaded categories, the loaded GIFs and selectedItem to the search screen. The
     * chosen GIF comes back in onActivityResult as "SelectedGifItem".
     */
    @OnClick(2131297314)
    fun onSearchClick() {
        startActivityForResult<CommunityGifSearchActivity>(
            ActivityCodes.GOTO_COMMUNITY_GIFSEARCH_ACTIVITY,
            "Gifcategories" to gifCategoryItemList,
            "GifItemModel" to gifItemModelList,
            "SelectedGif_Category" to selectedItem
        )
    }

    @OnClick(R.id.iv_gif)
    fun onGifClick() {
        gifImageClickPublisher.onNext(0)
    }

    @OnClick(R.id.iv_keyboard)
    fun onKeyboardClick() {
        keyboardImageClickPublisher.onNext(0)
    }

    @OnClick(R.id.iv_camera)
    fun onCameraClick() {
        cameraImageClickPublisher.onNext(0)
    }

    /**
     * Hides the chooser before launching the camera, so it is gone when the activity resumes.
     */
    @OnClick(R.id.tv_camera)
    fun onCameraTextViewClick() {
        clCameraDialog.visibility = View.GONE
        takePicture()
    }

    @OnClick(R.id.tv_gallery)
    fun onGalleryClick() {
        clCameraDialog.visibility = View.GONE
        chooseFile()
    }

    /**
     * Resets the flag, so the next onResume shows the keyboard again.
     */
    @OnClick(R.id.tv_cancel)
    fun onCancelClick() {
        isKeyboardVisible = false
        clCameraDialog.visibility = View.GONE
    }

    /**
     * Builds the text and at most one media part, then posts only if at least one of the two is
     * present.
     */
    private fun sendButtonClickFun() {
        var commtentText: String
        var mediaPart: MultipartBody.Part? = null
        if (isComment) {
            commtentText = etCommentText.text.toString().trim()
        } else {
            // When replying to a child comment, the text is prefixed with "@", the current
            // profile's sUserName and a space. For example, the name "abc" and the text "hi"
            // become "@abc hi". isChild must be non-null.
            if (communityThreadsDetailModel!!.isChild!!) {
                commtentText =
                    "@" + userProfile?.sUserName + " " + etCommentText.text.toString().trim()
            } else {
                commtentText = etCommentText.text.toString().trim()
            }
        }
        // Photo branch. The image is attached only when online, when a profile exists and after a
        // crop has finished. When offline, a warning is shown and mediaPart stays null, so
        // non-empty text is still posted without the image.
        if (imageFileName.isNotEmpty()) {
            if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.getCurrentContext())) {
                if (userProfile != null) {
                    if (isCropped) {
                        mediaPart = getCommentImagedata()
                    }
                }
            } else {
                getDialogService().showWarning(
                    message = getString(R.string.internet_connection_error)
                )
            }
        } else {

            // GIF branch. The downloaded temp file is sent under the same "commentFile" form field
            // as a photo, with the file name taken after the last "/".
            if (gifTempFile != null) {
                val file = gifTempFile!!
                val filePath = file.absolutePath
                val filename = filePath.substring(filePath.lastIndexOf("/") + 1)
                val type_ = MediaType.parse(filename)
                val requestBody_ = RequestBody.create(type_, file)
                mediaPart = MultipartBody.Part.createFormData("commentFile", filename, requestBody_)
            }
        }
        if (commtentText.isNotEmpty() || mediaPart != null) {
            updateCommentApi(commtentText, mediaPart)
        }
    }

    /**
     * Reads the profile again so that a login completed in the meantime is seen. A profile with no
     * user name sends the user to registration instead of posting.
     */
    fun updateCommentApi(commentText: String, uploadBodyPart: MultipartBody.Part?) {
        userProfile = getUserService().getUserProfile()
        if (userProfile != null && userProfile!!.sUserName != null && userProfile!!.sUserName!!.isNotEmpty()) {
            // A non-null communityThread selects the comment endpoint. Otherwise the reply
            // endpoint is used with a parent id.
            if (communityThread != null) {
                getDialogService().showBusyAnimation()
                userProfile?.let {
                    // The text and id are sent as text/plain multipart parts next to the optional
                    // file part.
                    val commentTextBodyPart = RequestBody.create(MediaType.parse("text/plain"), commentText)
                    val communitythreadIdBodyPart = RequestBody.create(
                        MediaType.parse("text/plain"),
                        communityThread!!.sCommunityThreadId.toString()
                    )
                    // subscribeOn moves the request to the io scheduler, and the earlier observeOn
                    // delivers map and both consumers on the main thread. The empty error lambda
                    // in subscribe keeps an error, already handled in doOnError, from reaching
                    // RxJava's global error handler.
                    mCompositeDisposable.add(
                        retrofitRequestInterfaceMedia.callUpdateCommunityComment(
                            it.sToken, it.nUserID, uploadBodyPart,
                            communitythreadIdBodyPart, commentTextBodyPart
                        )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .map(UpdateCommentDataMapper)
                            // On success the caller gets RESULT_OK with the comment and the screen
                            // closes. On error the activity stays open with the text kept, so the
                            // user can send again.
                            .doOnNext(UpdateCommentSuccessConsumer(it, communityThread!!, this, commentText, uploadBodyPart))
                            .doOnError(UpdateCommentErrorConsumer(communityThread!!, this, commentText, uploadBodyPart))
                            .subscribe({ }, { })
                    )
                }

            } else {
                getDialogService().showBusyAnimation()
                // Needs the detail model's comment. If it is null, the busy animation is shown but
                // no request is made.
                if (communityThreadsDetailModel?.communityThreadComments != null) {
                    userProfile?.let {
                        val communityThreadsDetail = communityThreadsDetailModel!!.communityThreadComments
                        val commentTextBodyPart = RequestBody.create(MediaType.parse("text/plain"), commentText)
                        val communitythreadIdBodyPart = RequestBody.create(
                            MediaType.parse("text/plain"),
                            communityThreadsDetail!!.nCommunityThreadId.toString()
                        )

                        // Replying to a child attaches the reply to the child's sParentID, and
                        // replying to a top-level comment attaches it to that comment's own id.
                        // Whichever id is used must be non-null.
                        val parentIdBodyPart = RequestBody.create(
                            MediaType.parse("text/plain"),
                            if (communityThreadsDetailModel!!.isChild!!)
                                communityThreadsDetail.sParentID!!.toString()
                            else
                                communityThreadsDetail.nCommunityThreadCommentId!!.toString()
                        )

                        // Uses the same scheduling and empty-subscribe pattern as the comment
                        // upload above.
                        mCompositeDisposable.add(
                            retrofitRequestInterfaceMedia.callUpdateCommunityReply(
                                it.sToken, it.nUserID, uploadBodyPart,
                                communitythreadIdBodyPart, commentTextBodyPart, parentIdBodyPart
                            )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .map(UpdateCommentRetryDataMapper)
                                .doOnNext(UpdateCommentReplySuccessConsumer(it, communityThreadsDetail, this, commentText, uploadBodyPart))
                                .doOnError(UpdateCommentFailureConsumer(communityThreadsDetail, this, commentText, uploadBodyPart))
                                .subscribe({ }, { })
                        )
                    }
                }
            }
        } else {
            // On Lollipop and later, registration opens with a shared-element scene transition.
            // Older versions use a plain startActivityForResult.
            val intent = Intent(this, RegistrationActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val pairs = TransitionHelper.createSafeTransitionParticipants(
                    this,
                    true
                )
                val transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this, *pairs
                )
                ActivityCompat.startActivityForResult(
                    this,
                    intent,
                    ActivityCodes.GOTO_REGISTER_ACTIVITY,
                    transitionActivityOptions.toBundle()
                )
            } else {
                startActivityForResult(
                    intent,
                    ActivityCodes.GOTO_REGISTER_ACTIVITY
                )
            }
            // Sets this activity's own result code, so its caller sees GOTO_REGISTER_ACTIVITY when
            // it closes.
            setResult(ActivityCodes.GOTO_REGISTER_ACTIVITY)
        }
    }

    /**
     * Plays the slow fade-in on a view, used after each Glide load is started.
     */
    fun setAnimation(viewToAnimate: View) {
        val startAnimation = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(startAnimation)
    }

    fun openCameraDialog() {
        clCameraDialog.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the crop output path from finalCroppedFileName, which cropImage set, and wraps the
     * file as the "commentFile" form part.
     */
    fun getCommentImagedata(): MultipartBody.Part {
        val commentImgFile = File(MiscConstants.DIRECTORY_COMMUNITY + finalCroppedFileName)
        val imgType = MediaType.parse(finalCroppedFileName)
        val uploadCommentImgFile = RequestBody.create(imgType, commentImgFile)
        return MultipartBody.Part.createFormData(
            "commentFile",
            commentImgFile.getName(),
            uploadCommentImgFile
        )
    }

    /**
     * Does nothing if no camera app can handle the intent or the target file cannot be created.
     * EXTRA_OUTPUT with a FileProvider URI makes the camera write the full image into that file.
     */
    private fun takePicture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            var photoFile: File?
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                return
            }

            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(
                    UnlockedApplication.instance.getCurrentContext()!!,
                    "com.valvolio.app.provider", photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
    }

    /**
     * Opens any app that can return an image. The result arrives under SELECT_FILE_REQUEST_CODE.
     */
    private fun chooseFile() {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        startActivityForResult(photoPickerIntent, SELECT_FILE_REQUEST_CODE)
    }

    /**
     * Empties the community directory before each capture, which also removes earlier crops and
     * downloaded GIFs. The target is named after the user name: "abc" gives DIRECTORY_COMMUNITY +
     * "/abc.png".
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val fileName = "/" + (userProfile?.sUserName) + ".png"
        var itemPicture: File? = null
        val filedirectory = File(MiscConstants.DIRECTORY_COMMUNITY)
        if (!filedirectory.exists()) {
            filedirectory.mkdirs()
        } else {
            val files = filedirectory.listFiles()
            for (file in files) {
                file.delete()
            }
        }
        try {
            itemPicture = File(MiscConstants.DIRECTORY_COMMUNITY + fileName)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (itemPicture != null) {
            // Keeps two forms of the same path: one prefixed with "file:" for Uri.parse, and a
            // plain one for File.
            mCurrentPhotoPath = "file:" + itemPicture.absolutePath
            mCurrentTop = itemPicture.absolutePath
        }
        return itemPicture
    }

    /**
     * The checks after the two picker branches are separate ifs, not an else chain, so every one
     * of them is tested for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Takes the text after the last "/": "file:/d/abc.png" gives "abc.png". A
                // non-empty value later selects the photo branch on send.
                val slashposition = mCurrentPhotoPath.lastIndexOf("/")
                imageFileName = mCurrentPhotoPath.substring(slashposition + 1)
                uri = Uri.parse(mCurrentPhotoPath)
                val f = File(mCurrentTop)
                // cropImage only starts the Crop activity and returns. The orientation fix then
                // runs here, and the image is marked ready only when REQUEST_CROP returns.
                cropImage(uri, f)
                ImageUtils.fixImageOrientation(
                    this.contentResolver, mCurrentTop,
                    f, uri
                )
                imagePath = mCurrentPhotoPath
            }
        } else if (requestCode == SELECT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A gallery result must carry a data URI; both !! throw otherwise.
            uri = data!!.data!!

            Log.d("f", "File Uri: " + uri.toString())
            var extension: String? = ""

            val cR = UnlockedApplication.instance.getCurrentActivity()!!.contentResolver

            // Content URIs get their extension from the resolver's MIME type. A missing type gives
            // an empty string. File URIs get it from the path.
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                //If scheme is a content
                val mime = MimeTypeMap.getSingleton()
                extension = mime.getExtensionFromMimeType(cR.getType(uri)) ?: ""
                cR.getType(uri)

            } else {
                //If scheme is a File
                //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
                extension = MimeTypeMap.getFileExtensionFromUrl(
                    Uri.fromFile(File(uri.path)).toString()
                )
                data.type
            }
            "HandOver File Uploading :  File extension : ${extension!!}"

            // Only a valid extension with a file path that can be resolved goes on to cropping.
            // Each failure shows its own warning.
            if (MiscUtils.checkIsValidFile(extension)) {
                val path = MiscUtils.getPath(uri)
                if (path != null) {
                    // Gives a gallery pick the same "/name.png" naming as a capture. The value is
                    // non-empty, so send takes the photo branch.
                    imageFileName = "/" + (userProfile?.sUserName) + ".png"
                    val croppedFileName = imageFileName
                    val croppedFileDirectory = File(MiscConstants.DIRECTORY_COMMUNITY)
                    // Empties the directory just as createImageFile does, so only this crop's
                    // files remain.
                    if (!croppedFileDirectory.exists()) {
                        croppedFileDirectory.mkdirs()
                    } else {
                        val files = croppedFileDirectory.listFiles()
                        for (file in files) {
                            file.delete()
                        }
                    }
                    // Only the directory of this file matters: cropImage writes its output next to
                    // it under a timestamped name.
                    val croppedfile = File(MiscConstants.DIRECTORY_COMMUNITY + croppedFileName)
                    cropImage(uri, croppedfile)
                    ImageUtils.fixImageOrientation(
                        contentResolver, path,
                        croppedfile, uri
                    )
                    imagePath = "file:" + path
                } else {
                    getDialogService().showWarning(message = "File path is null")
                }

            } else {
                getDialogService().showWarning(message = "Please select a valid file")
            }

        }
        // These result codes come back from screens started by this activity. Each one opens login
        // or the user list, or refreshes the profile.
        if (resultCode == ActivityCodes.GOTO_LOGIN_ACTIVITY) {
            val newInt = Intent(this, LoginActivity::class.java)
            startActivityForResult(newInt, ActivityCodes.GOTO_LOGIN_ACTIVITY)
        }
        if (resultCode == ActivityCodes.GOTO_USERLIST_ACTIVITY) {
            val int = Intent(this, UserListActivity::class.java)
            startActivityForResult(int, ActivityCodes.GOTO_USERLIST_ACTIVITY)
        }
        if (resultCode == ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER) {
            val userModel = UserSessionUtils.getUserSession()
            val userProfile = getUserService().getUserProfile()
            // The stored profile must exist here, or the !! throws.
            callUpdateGetUserApi(userModel, userProfile!!)
        }
        // A GIF chosen on the search screen goes through the same path as a tap in the inline
        // list.
        if (requestCode == ActivityCodes.GOTO_COMMUNITY_GIFSEARCH_ACTIVITY && resultCode == Activity.RESULT_OK) {
            val gifItem = data?.getSerializableExtra("SelectedGifItem")
            setSelectedGif(gifItem as GifItemModel)
        }
        // Only a completed crop sets isCropped. A cancelled crop leaves it false, as cropImage set
        // it, so send does not attach a stale file.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            uri = Crop.getOutput(data)
            imageUrl = uri.toString()
            isCropped = true
            setCommentImageView(uri)
        }

    }

    /**
     * Takes the tinygif URL of the first media entry; each part of that chain must be non-null.
     * Clearing imageFileName makes a GIF replace any photo on send. The share is registered even
     * when the storage request defers the download.
     */
    fun setSelectedGif(selectedGifItem: GifItemModel) {
        selectedGifUrl = selectedGifItem.sMedia!![0].tinygif?.gifUrl!!
        if (selectedGifUrl != null) {
            imageUrl = selectedGifUrl!!
            imageFileName = ""
            gifTempFile = getTempFile(
                UnlockedApplication.instance.getCurrentContext()!!,
                selectedGifUrl!!
            )
            // Without storage access, the preview and download wait for the permission callback,
            // which reads selectedGifUrl.
            if (checkAndRequestStoragePermissions()) {
                val uri = Uri.parse(selectedGifUrl)
                setCommentImageView(uri)
                DownloadAsynTask(selectedGifUrl!!).execute()
            }
        }
        callRegisterShareApi(selectedCategory, selectedGifItem.sGifID!!)
    }

    /**
     * Glide's disk and memory caches are skipped, so the preview always shows the current file or
     * URL. Showing a preview enables send even when the text is empty.
     */
    fun setCommentImageView(imageuri: Uri) {
        ivCommentImage.visibility = View.VISIBLE
        val options = RequestOptions().placeholder(R.drawable.gif_loader)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop()
        val loadingGlide = Glide
            .with(this)
            .load(imageuri)
            .error(Glide.with(this).load(mDefaultCardImage))
            .apply(options)
        loadingGlide.into(ivCommentImage)
        setAnimation(ivCommentImage)

        tvSend.isEnabled = true
        tvSend.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
    }

    /**
     * The request body uses the session passed in, while the headers come from a fresh read of the
     * session. A non-null response replaces both the stored and the in-memory profile.
     */
    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        val updateGetUserRequest = UpdateGetUserRequest(
            userSessionModel.sDeviceID,
            userProfile.nUserID,
            userSessionModel.nPlatform,
            userSessionModel.sDeviceModel,
            userSessionModel.sDeviceOSVersion,
            userSessionModel.sDeviceToken,
            userSessionModel.sVersion
        )

        val currentSessionModel = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(
            RetrofitClient.create()
                .updateUser(
                    userProfile.sToken,
                    userProfile.nUserID,
                    currentSessionModel.nPlatform,
                    currentSessionModel.sDeviceID,
                    currentSessionModel.sVersion,
                    updateGetUserRequest
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(CommunityUpdateGetUserMapper)
                .doOnNext(Consumer { response ->
                    run {
                        if (response != null) {
                            getUserService().saveUserProfile(response)
                            this.userProfile = response
                        }
                    }
                })
                .doOnError(
                    Consumer<Throwable> { throwable ->
                        getDialogService().showGenericServerWarning()
                    })
                .subscribe({ }, { })
        )
    }

    /**
     * Returns true only if both storage permissions are already granted. Otherwise it requests the
     * missing ones and returns false, and the answer arrives with code 112.
     */
    private fun checkAndRequestStoragePermissions(): Boolean {
        val storage_permission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val storage_permission2 =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        if (storage_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (storage_permission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                UnlockedApplication.instance.getCurrentActivity()!!,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_STORAGE_PERMISSIONS
            )
            return false
        }

        return true
    }

    /**
     * RECORD_AUDIO is checked only on API 16 and above. Below that, the 0 it starts with equals
     * PERMISSION_GRANTED, so it is never requested.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val storage_permission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val storage_permission2 =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        var recording_permission = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            recording_permission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        }
        val listPermissionsNeeded = ArrayList<String>()

        if (storage_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (storage_permission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (camera_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (recording_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                UnlockedApplication.instance.getCurrentActivity()!!,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )

            return false
        }
        return true
    }

    /**
     * Each map starts with every permission marked granted and is then overwritten by the results.
     * A permission that was not asked for because it was already held therefore counts as granted.
     * An empty grantResults, as when the request is interrupted, changes nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d("onRequest", "Permission callback called-------")
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            val perms = HashMap<String, Int>()
            // Initial
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                // Fill with results
                for (i in permissions.indices)
                    // Example: only CAMERA was requested and granted, so all four entries read
                    // GRANTED and the chooser opens.
                    perms[permissions[i]] = grantResults[i]

                // Check for permissions
                if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                ) {
                    if (isKeyboardVisible)
                        hideSoftKeyboard()
                    openCameraDialog()
                    Log.d(
                        "onRequest",
                        "read & write external storage & read phone state & camera services permission granted"
                    )

                } else {
                    Log.d("onRequest", "Some permissions are not granted ask again ")
                    // When none of the four permissions asks for a rationale, the user is sent to
                    // system settings. Otherwise a single-action dialog is shown whose button
                    // finishes the activity.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.CAMERA
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        allowPermissionsFromSettings()
                    } else {
                        getDialogService().showUniActionDialog(
                            getString(R.string.permission_needed),
                            getString(R.string.permission_msg),
                            getString(R.string.ok_text),
                            this::finish
                        )
                    }
                }
            }

        }

        // When storage access is granted, the preview and download of the GIF that was deferred in
        // setSelectedGif go ahead.
        if (requestCode == REQUEST_ID_STORAGE_PERMISSIONS) {

            val perms = HashMap<String, Int>()
            // Initial
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                // Fill with results
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]

                // Check for permissions
                if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                ) {
                    val gifUri = Uri.parse(selectedGifUrl)
                    setCommentImageView(gifUri)
                    DownloadAsynTask(selectedGifUrl!!).execute()
                    Log.d("onRequest", "read & write external storage permission granted")

                } else {
                    Log.d("onRequest", "Some permissions are not granted ask again ")
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            UnlockedApplication.instance.getCurrentActivity()!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        allowPermissionsFromSettings()
                    } else {
                        getDialogService().showUniActionDialog(
                            getString(R.string.permission_needed),
                            getString(R.string.permission_msg),
                            getString(R.string.ok_text),
                            this::finish
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows a toast and a dialog. "Go to settings" opens this app's details page in settings; cancel
     * finishes this activity.
     */
    fun allowPermissionsFromSettings() {
        val toast = Toast.makeText(
            this,
            "Go to App settings and enable permissions",
            Toast.LENGTH_SHORT
        )
        toast.show()

        getDialogService().showMultiActionDialog(
            getString(R.string.permission_needed),
            getString(R.string.permission_msg),
            getString(R.string.go_to_app_settings),
            getString(R.string.cancel_text),
            {
                // The "package" URI with this package name points the settings screen at this app.
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                startActivity(intent)
            }, {
                finish()
            })

    }

    /**
     * The output goes into the directory of the given file, named by the current epoch
     * milliseconds: a value N gives that directory plus "/N.png". imageUrl and isCropped are reset
     * so that nothing is attached until this crop returns. asSquare fixes the aspect ratio at 1:1.
     */
    fun cropImage(imageUri: Uri, fileName: File) {
        val outUri = Uri.fromFile(fileName).toString()
        val i = outUri.lastIndexOf("/")
        val outPath = outUri.substring(0, i + 1)
        val c = Calendar.getInstance()
        finalCroppedFileName = c.timeInMillis.toString() + ".png"
        val croppedUri =
            Uri.parse(outPath + finalCroppedFileName)
        imageUrl = ""
        isCropped = false
        Crop.of(imageUri, croppedUri).asSquare().start(this)
    }

    /**
     * Only creates the community directory when it is absent. Files are deleted in createImageFile
     * and in the gallery branch.
     */
    private fun clearDirectory() {
        val croppedFileDirectory = File(MiscConstants.DIRECTORY_COMMUNITY)
        if (!croppedFileDirectory.exists()) {
            croppedFileDirectory.mkdirs()
        }
    }

    /**
     * Each resume closes the GIF panel. The tracked flag then decides between hiding and showing
     * the soft keyboard.
     */
    override fun onResume() {
        super.onResume()
        hideGifKeyboard()
        if (isKeyboardVisible)
            hideSoftKeyboard()
        else
            showSoftKeyboard()
    }

    /**
     * Asks to show the input for the comment field and also toggles forced input on, then records
     * the keyboard as visible.
     */
    fun showSoftKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(etCommentText, InputMethodManager.SHOW_FORCED)
        inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
        isKeyboardVisible = true
    }

    /**
     * Toggles input with HIDE_IMPLICIT_ONLY and records the keyboard as hidden. The result depends
     * on the flag matching the real keyboard state.
     */
    fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(
            InputMethodManager.HIDE_IMPLICIT_ONLY,
            0
        )
        isKeyboardVisible = false
    }

    /**
     * A non-null body is saved to preferences, so later onCreate calls skip this lookup, and it
     * then starts the category and trending loads. RxJava 2 does not allow null from map, so a
     * null body fails the stream and reaches doOnError.
     */
    fun callAnonymousIdApi() {
        mCompositeDisposable.add(RetrofitClient.createGif().getAnonymousId(
            tenorKey!!
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers
                .io())
            .map { result -> result.body() }
            .doOnNext(object : Consumer<AnonymousIdResponse> {
                override fun accept(respose: AnonymousIdResponse?) {
                    run {
                        if (respose != null) {
                            anonId = respose.sAnonId
                            PreferencesUtils.saveAnonymousIdResponse(respose)
                            callGifCategoriesApi()
                            callTrendingGifsApi()
                        }

                    }
                }
            })

            .doOnError(object : Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    getDialogService().showGenericServerWarning()
                }
            })
            .subscribe({ }, { })
        )
    }

    /**
     * Adds "Trending" at index 0 and then the server's categories. An empty or null response adds
     * nothing, not even "Trending".
     */
    fun callGifCategoriesApi() {
        if (anonId != null) {
            mCompositeDisposable.add(
                RetrofitClient.createGif().getGifCategories(tenorKey!!, anonId!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CallGifCategoriesMapper)
                    .doOnNext(object : Consumer<List<GifCategoryItem>> {
                        override fun accept(categoriesList: List<GifCategoryItem>?) {
                            if (categoriesList != null && categoriesList.size > 0) {
                                val trending = GifCategoryItem("Trending", "", "", "Trending")
                                gifCategoryItemList.add(0, trending)
                                for (item in categoriesList) {
                                    gifCategoryItemList.add(item)
                                }
                                gifCategoryRecyclerAdapter.gifCategoryItemsList = gifCategoryItemList
                                gifCategoryRecyclerAdapter.notifyDataSetChanged()
                            }
                        }
                    })
                    .doOnError { throwable -> throwable.printStackTrace() }
                    .subscribe({ }, { })
            )

        }
    }

    /**
     * Requests pages of "10", using nextTrendingGif as the cursor. For example, a null cursor
     * loads 10 GIFs that replace the list; reaching the bottom sends the stored sNext and appends
     * the next 10, giving 20.
     */
    fun callTrendingGifsApi() {
        if (anonId != null) {
            mCompositeDisposable.add(
                RetrofitClient.createGif().getTrendingGifs(
                    tenorKey!!, anonId!!,
                    "10", nextTrendingGif
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CallTrendingGifsMapper)
                    .doOnNext(object : Consumer<GetGifResponse> {
                        override fun accept(getGifresponse: GetGifResponse?) {
                            if (getGifresponse != null && getGifresponse.gifItemModelList != null) {
                                if (nextTrendingGif == null) {
                                    gifItemsRecyclerAdapter.gifItemModelsList.clear()
                                    gifItemsRecyclerAdapter.notifyDataSetChanged()
                                    // The old list is cleared and then swapped for the response's
                                    // own list. That list becomes the instance both this class and
                                    // the adapter hold.
                                    gifItemModelList.clear()
                                    gifItemModelList = getGifresponse.gifItemModelList!!
                                } else {
                                    gifItemModelList.addAll(getGifresponse.gifItemModelList!!)
                                }
                                gifItemsRecyclerAdapter.categoryName = "Trending"
                                gifItemsRecyclerAdapter.gifItemModelsList = gifItemModelList
                                gifItemsRecyclerAdapter.notifyDataSetChanged()
                                nextTrendingGif = getGifresponse.sNext
                            }
                            // Hides the busy animation on every successful response, including one
                            // with no GIF list.
                            getDialogService().hideBusyAnimation()
                        }

                    })
                    .doOnError(object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable?) {
                            getDialogService().showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { })
            )
        }
    }

    /**
     * Same paging rules as the trending load, but with the category tag and the separate nextGif
     * cursor, which a category tap resets.
     */
    fun callGifsFromCategoryApi(tag: String) {
        if (anonId != null) {
            mCompositeDisposable.add(
                RetrofitClient.createGif().getGifsFromCategories(
                    tag, tenorKey!!,
                    anonId!!, "10", nextGif
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CallGifsFromCategoryMapper)
                    .doOnNext(object : Consumer<GetGifResponse> {
                        override fun accept(getGifresponse: GetGifResponse?) {
                            if (getGifresponse != null && getGifresponse.gifItemModelList != null) {
                                if (nextGif == null) {
                                    gifItemsRecyclerAdapter.gifItemModelsList.clear()
                                    gifItemsRecyclerAdapter.notifyDataSetChanged()
                                    gifItemModelList.clear()
                                    gifItemModelList = getGifresponse.gifItemModelList!!
                                } else {
                                    gifItemModelList.addAll(getGifresponse.gifItemModelList!!)
                                }
                                gifItemsRecyclerAdapter.categoryName = tag
                                gifItemsRecyclerAdapter.gifItemModelsList = gifItemModelList
                                gifItemsRecyclerAdapter.notifyDataSetChanged()
                                nextGif = getGifresponse.sNext
                            }
                            getDialogService().hideBusyAnimation()
                        }

                    })
                    .doOnError(object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable?) {
                            getDialogService().showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { })
            )
        }
    }

    /**
     * Names the temp file after the URL's last path segment: a URL ending in "/x.gif" gives
     * DIRECTORY_COMMUNITY + "x.gif". Returns null when there is no segment.
     */
    private fun getTempFile(context: Context, url: String): File? {
        val url1 = Uri.parse(url)
        val fileName = url1.lastPathSegment
        return if (fileName != null)
            File(MiscConstants.DIRECTORY_COMMUNITY + fileName)
        else
            null
    }

    /**
     * Runs on DownloadAsynTask's background thread. It streams the URL into gifTempFile through an
     * 8192-byte buffer in 1024-byte reads. An IOException is only printed, which can leave a
     * partial or empty file.
     */
    private fun downloadFile(urlString: String) {
        try {
            val url = URL(urlString)
            val connection = url.openConnection()
            connection.connect()
            connection.contentLength

            // download the file
            BufferedInputStream(url.openStream(), 8192).use { inputStream ->
            FileOutputStream(gifTempFile?.absolutePath).use { outputStream ->

            val data = ByteArray(1024)
            var count: Int = 0
            // read returns the number of bytes read, or -1 at the end of the stream, which ends
            // the copy.
            while (true) {
                 count = inputStream.read(data);
                if (count!=-1){
                    outputStream.write(data, 0, count)
                }else{
                    break
                }

            }
            outputStream.flush()
            // close everything
            outputStream.close()
            inputStream.close()
            }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the chosen GIF's id with selectedCategory as the search term, which may be null.
     * Only errors are acted on, with a generic warning.
     */
    fun callRegisterShareApi(searchTerm: String?, gifID: String) {
        if (anonId != null) {
            mCompositeDisposable.add(
                RetrofitClient.createGif().registerShare(searchTerm, tenorKey!!, anonId!!, gifID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { result -> result }
                    .doOnNext { }
                    .doOnError(object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable?) {
                            getDialogService().showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { })
            )
        }
    }

    /**
     * An inner class, so it can call downloadFile and write gifTempFile. The returned string is
     * not used, and there is no post-execute step, so the UI is not notified when the download
     * ends.
     */
    inner class DownloadAsynTask(val urlString: String): AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String {
            downloadFile(urlString)
            return ""
        }
    }
}
