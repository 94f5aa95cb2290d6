/*
 * Lets the user write a community post in one of two forms: a thread of text with an optional
 * cropped photo or GIF, or a poll with a question and two images. Both forms go out as multipart
 * uploads through Retrofit and RxJava. Thread photos come from the camera or the gallery, return
 * through onActivityResult and pass through the crop screen before the preview. The GIF strip
 * pages through categories and trending results, and the chosen GIF is downloaded to a file in
 * DIRECTORY_COMMUNITY. postImageType is the shared switch: the image click handlers set it, and
 * onActivityResult, cropImage and the Post handler read it to pick a slot and an upload, while
 * clicks reach their work through throttled PublishSubjects and camera or storage work waits on
 * runtime permission callbacks.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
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
import com.valvolio.app.helper.imagecropperhelper.CustomScrollView
import com.valvolio.app.interfaces.RetrofitRequestInterfaceMedia
import com.valvolio.app.models.AnonymousIdResponse
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.GetGifResponse
import com.valvolio.app.models.GifCategoryItem
import com.valvolio.app.models.GifItemModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.GifCategoriesRecyclerAdapter
import com.valvolio.app.ui.adapters.GifItemsRecyclerAdapter
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.ImageUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.util.Calendar
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Holds the state for both forms at once. Switching cards with the poll arrows clears the image
 * URLs but keeps typed text, the downloaded GIF file and the thread crop names.
 */
class CommunityThreadPostActivity : BaseActivity() {

    // BindViews
    @BindView(R.id.et_post)
    lateinit var etPost: EditText
    @BindView(R.id.iv_post_image)
    lateinit var ivPostImage: ImageView
    @BindView(R.id.iv_gif)
    lateinit var ivGif: ImageView
    @BindView(R.id.iv_keyboard)
    lateinit var ivKeyboard: ImageView
    @BindView(R.id.ll_gifContainer)
    lateinit var llGifContainer: LinearLayout
    @BindView(R.id.tv_search)
    lateinit var tvSearch: TextView
    @BindView(R.id.rv_gifcategories)
    lateinit var rvGifcategories: RecyclerView
    @BindView(R.id.rv_gifItems)
    lateinit var rvGifItems: RecyclerView
    @BindView(R.id.cl_cameradialog)
    lateinit var clCameradialog: ConstraintLayout
    @BindView(R.id.tv_post)
    lateinit var tvPost: TextView
    @BindView(R.id.iv_profilePic)
    lateinit var ivProfilePic: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUserName: TextView
    @BindView(R.id.plusPollLabel)
    lateinit var plusPollLabel: TextView

    // Bottom layer views
    @BindView(R.id.cl_bottomlayer)
    lateinit var clBottomLayer: ConstraintLayout

    //Poll page Views
    @BindView(R.id.card_view_poll)
    lateinit var cardViewPoll: CardView
    @BindView(R.id.card_view_thread)
    lateinit var cardViewThread: CardView
    @BindView(R.id.et_pollquestion)
    lateinit var etPollQuestion: EditText
    @BindView(R.id.iv_firstimage)
    lateinit var ivPollFirstImage: ImageView
    @BindView(R.id.iv_secondimage)
    lateinit var ivPollSecondImage: ImageView
    @BindView(R.id.iv_addfirstimage)
    lateinit var ivAddFirstImage: ImageView
    @BindView(R.id.iv_addsecondimage)
    lateinit var ivAddSecondImage: ImageView
    @BindView(R.id.iv_pollforward)
    lateinit var ivPollForward: ImageView
    @BindView(R.id.iv_pollbackward)
    lateinit var ivPollBackward: ImageView

    @BindView(R.id.csv_firstscrollview)
    lateinit var csvFirstScrollView: CustomScrollView
    @BindView(R.id.csv_secondscrollview)
    lateinit var csvSecondScrollView: CustomScrollView

    /**
     * Set in initUserInterface. Every Glide load in this class uses it as the error image.
     */
    private var mDefaultCardImage: Drawable? = null

    private var userProfile : UserProfile? = null

    /**
     * Tracks whether this screen believes the soft keyboard is up. showSoftKeyboard and
     * hideSoftKeyboard set it, and onStart reads it to choose which of the two to call. The camera
     * path sets it to true so the keyboard stays down when the screen restarts.
     */
    var isKeyboardVisible = false
    /**
     * Set only when the crop screen returns. communityPostLogic attaches a camera or gallery image
     * only while it is true, and the thread camera icon resets it.
     */
    private var isCropped: Boolean = false

    /**
     * Serves both multipart uploads. The GIF calls instead build a fresh client with
     * RetrofitClient.createGif() on every request.
     */
    private val retrofitRequestInterfaceMedia: RetrofitRequestInterfaceMedia = RetrofitClient.createMedia()

    /**
     * Every GIF request needs this value. The category, trending, category-GIF and share calls do
     * nothing while it is null.
     */
    private var anonId: String? = null
    /**
     * Assigned in onCreate after initUserInterface. The GIF calls assert it non-null with !!.
     */
    private var tenorKey: String? = null

    /**
     * Holds the last category tapped in the strip, with the first entry stored as Trending. It is
     * sent as the search term when a GIF pick is reported, and it stays null until a category is
     * tapped.
     */
    private var selectedCategory: String? = null
    /**
     * Paging cursor for category results. Null asks for the first page and makes the response
     * replace the list. Any other value is sent as the point to continue from, and the response is
     * appended. nextTrendingGif works the same way for trending.
     */
    private var nextGif: String? = null
    private var nextTrendingGif: String? = null
    /**
     * Kept so the storage-permission callback can resume the preview and download of the GIF
     * picked last.
     */
    private var selectedGifUrl: String? = null

    // Variable to check which View image has been selected. 0: Community Thread Post; 1: First Image of Poll Post; 2: Second Image for Poll Post.
    private var postImageType: Int = 0;


    private lateinit var gifCategoryRecyclerAdapter: GifCategoriesRecyclerAdapter
    private lateinit var gifItemsRecyclerAdapter: GifItemsRecyclerAdapter
    private lateinit var gifCategoryItemList: MutableList<GifCategoryItem>
    /**
     * Declared without a value, so the init block must assign it. A response's list may replace
     * it, and that list is then handed to the adapter.
     */
    private var gifItemModelList: MutableList<GifItemModel>
    /**
     * Passed to the GIF search screen as SelectedGif_Category. This class never assigns it after
     * its initial 0.
     */
    var selectedItem = 0

    val communityPostPublisher = PublishSubject.create<Int>()
    val gifImageClickPublisher = PublishSubject.create<Int>()
    val keyboardImageClickPublisher = PublishSubject.create<Int>()
    val cameraImageClickPublisher = PublishSubject.create<Int>()
    val pollCameraImageClickPublisher = PublishSubject.create<Int>()

    /**
     * Holds the last image URI from a camera, gallery or crop result. onActivityResult assigns it
     * before any read.
     */
    private lateinit var uri: Uri

    /**
     * Permission results arrive in onRequestPermissionsResult, a callback separate from
     * onActivityResult, so the value 111 here does not clash with SELECT_FILE_REQUEST_CODE.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    private val REQUEST_ID_STORAGE_PERMISSIONS = 112
    private var gifTempFile: File?=null
    /**
     * Both fields describe the camera target file from createImageFile. mCurrentPhotoPath carries
     * a file: prefix so that Uri.parse yields a file URI, and mCurrentTop holds the bare path for
     * File.
     */
    private var mCurrentPhotoPath = ""
    private var mCurrentTop = ""

    companion object {
        /**
         * Result codes for the camera and gallery intents, matched in onActivityResult alongside
         * Crop.REQUEST_CROP and the GIF search code.
         */
        private const val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
        private const val SELECT_FILE_REQUEST_CODE = 111
    }

    //Images Url
    private var imageUrl = ""
    /**
     * Non-empty only after a poll slot has received an image. communityPollPostLogic requires both
     * before it uploads, and the poll arrows reset them to empty.
     */
    private var pollfirstimageUrl = ""
    private var pollsecondimageUrl = ""
    private var imageFileName = ""
    /**
     * Name of the square crop output: a millisecond timestamp plus .png, set by cropImage.
     * getCommentImagedata reopens the file under DIRECTORY_COMMUNITY.
     */
    private var finalCroppedFileName = ""
    private var finalCroppedPollFirstImageName = ""
    private var finalCroppedPollSecondImageName = ""



    /**
     * Required because gifItemModelList is declared without a value. The lateinit
     * gifCategoryItemList is set here as well.
     */
    init {
        gifCategoryItemList = mutableListOf()
        gifItemModelList = mutableListOf()
    }

    /**
     * ButterKnife.bind must run before initUserInterface and callBusinessLogic, because both touch
     * lateinit views. The GIF strip fills only once an anonymous id exists. A saved id starts the
     * category and trending loads at once; otherwise callAnonymousIdApi fetches an id and then
     * starts them. On a first launch with nothing saved, the let block is skipped, the id is null,
     * and the second branch runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_thread_post)
        ButterKnife.bind(this)
        initUserInterface()
        callBusinessLogic()
        // Must be assigned before the GIF calls below, which read tenorKey!!.
        tenorKey = ApiConstants.TENOR_API_KEY
        val anonymousIdResponse = PreferencesUtils.getAnonymousIdResponse()
        anonymousIdResponse?.let {
            anonymousIdResponse.sAnonId?.let {
                anonId = it
                callGifCategoriesApi()
                callTrendingGifsApi()
            }
        }
        if(anonymousIdResponse?.sAnonId==null){
            callAnonymousIdApi()
        }
        // Only creates DIRECTORY_COMMUNITY when it is missing, giving later file writes a parent;
        // no files are deleted here.
        clearDirectory()
    }

    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.rootview)
    }

    /**
     * Subscribes the Post click, fills the author header from the stored profile and wires both
     * GIF strips. Tapping position 0, the Trending entry that callGifCategoriesApi inserts, resets
     * the trending cursor. Any other position resets nextGif. Either way, the first page of the
     * new choice replaces the list.
     */
    fun initUserInterface() {
        //Subscribe community post click
        communityPostClick()
        //get user profile
        userProfile = userService.getUserProfile()
        mDefaultCardImage = ContextCompat.getDrawable(this, R.drawable.avatar_default)
        tvUserName.text = userProfile?.sUserName
        // Without an avatar the image view keeps what the layout gives it. The default drawable is
        // used only when a load fails.
        if (userProfile?.sAvatarFileName != null) {
            Glide.with(this)
                    .load(Uri.parse(userProfile?.sAvatarFileName))
                    .error(Glide.with(this)
                            .load(mDefaultCardImage))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f).into(ivProfilePic)
            setAnimation(ivProfilePic)
        }

        gifCategoryRecyclerAdapter = GifCategoriesRecyclerAdapter(UnlockedApplication.instance.getCurrentContext(),
                object : GifCategoriesRecyclerAdapter.CategoriesItemClickListener {
                    override fun categoriesItemClick(categoryName: String, selectedPosition: Int) {
                        if (selectedPosition == 0) {
                            nextTrendingGif = null
                            selectedCategory = "Trending"
                            dialogService.showBusyAnimation()
                            callTrendingGifsApi()
                        } else {
                            nextGif = null
                            selectedCategory = categoryName
                            dialogService.showBusyAnimation()
                            callGifsFromCategoryApi(categoryName)
                        }
                    }
                })
        rvGifcategories.adapter = gifCategoryRecyclerAdapter
        rvGifcategories.layoutManager = LinearLayoutManager(UnlockedApplication.instance
                .getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false)

        gifItemsRecyclerAdapter = GifItemsRecyclerAdapter(UnlockedApplication.instance.getCurrentContext(),
                object : GifItemsRecyclerAdapter.GifItemClickListener {
                    override fun gifItemClick(selectedGifItem: GifItemModel) {
                        setSelectedGif(selectedGifItem)
                    }

                    // categoryName is whatever the last response set on the adapter, either
                    // Trending or a tag. The next page therefore continues the list already on
                    // screen.
                    override fun onBottomReached(categoryName: String) {
                        if (categoryName == "Trending") {
                            callTrendingGifsApi()
                        } else {
                            callGifsFromCategoryApi(categoryName)
                        }
                    }
                })
        rvGifItems.adapter = gifItemsRecyclerAdapter
        rvGifItems.layoutManager = LinearLayoutManager(UnlockedApplication.instance
                .getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Wires the text watchers and click subscriptions, then opens the poll card when the caller
     * passed isFromPollTab.
     */
    fun callBusinessLogic() {
        etPost.requestFocus()
        etPost.addTextChangedListener(object : TextWatcher {

            // Typing enables Post and turns its label black. Emptying the field only greys the
            // label and leaves isEnabled as it was. Both watchers share tvPost, so the field
            // edited last decides its colour.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    tvPost.isEnabled = true
                    tvPost.setTextColor(ContextCompat.getColor(this@CommunityThreadPostActivity,
                            R.color.colorBlack))
                } else {
                    tvPost.setTextColor(ContextCompat.getColor(this@CommunityThreadPostActivity,
                            R.color.colorblack_overlay20))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        etPollQuestion.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    tvPost.isEnabled = true
                    tvPost.setTextColor(ContextCompat.getColor(this@CommunityThreadPostActivity,
                            R.color.colorBlack))
                } else {
                    tvPost.setTextColor(ContextCompat.getColor(this@CommunityThreadPostActivity,
                            R.color.colorblack_overlay20))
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
        pollCameraImageClick()

        // The flag is set first so the forward click handler calls hideSoftKeyboard. performClick
        // runs the same handler as a real tap.
        val isFromPollTab = intent.getBooleanExtra("isFromPollTab", false)
        if (isFromPollTab) {
            isKeyboardVisible = true
            ivPollForward.performClick()
        }
    }

    /**
     * Hands the current category and item lists to the search screen. Its pick returns through
     * onActivityResult under GOTO_COMMUNITY_GIFSEARCH_ACTIVITY and goes on to setSelectedGif.
     */
    @OnClick(R.id.tv_search)
    fun onSearchClick() {
        startActivityForResult<CommunityGifSearchActivity>(ActivityCodes.GOTO_COMMUNITY_GIFSEARCH_ACTIVITY,"Gifcategories" to gifCategoryItemList,
                "GifItemModel" to gifItemModelList,"SelectedGif_Category" to selectedItem)
    }

    /**
     * Shows the GIF panel, first dropping the soft keyboard if it is up. throttleFirst passes the
     * first tap and ignores others for two seconds. For example, taps at 0 ms and 1500 ms open the
     * panel once, and a tap at 2100 ms gets through again.
     */
    fun gifImageClick() {
        mCompositeDisposable.add(gifImageClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                    override fun accept(next: Int?) {
                        if (isKeyboardVisible) {
                            hideSoftKeyboard()
                        }
                        showGifKeyboard()
                    }
                }))
    }

    /**
     * Swaps the GIF panel back for the soft keyboard. The keyboard is requested only when the flag
     * says it is down.
     */
    fun keyboardImageClick() {
        mCompositeDisposable.add(keyboardImageClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                    override fun accept(next: Int?) {
                        hideGifKeyboard()
                        if (!isKeyboardVisible) {
                            showSoftKeyboard()
                        }
                    }
                }))
    }

    /**
     * Thread camera path. If all permissions are held, it closes whichever input is open and shows
     * the camera/gallery chooser. Otherwise checkAndRequestPermissions starts a request, and
     * onRequestPermissionsResult opens the chooser once all four permissions are granted.
     */
    fun cameraImageClick() {
        mCompositeDisposable.add(cameraImageClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                    override fun accept(next: Int?) {
                        if (checkAndRequestPermissions()) {
                            if (isKeyboardVisible) {
                                hideSoftKeyboard()
                            } else {
                                hideGifKeyboard()
                            }
                            // Set after the hide so that onStart, which runs again when the camera
                            // or gallery activity returns, takes its hide branch and leaves the
                            // keyboard down.
                            isKeyboardVisible = true
                            openCameraDialog()
                        }
                    }
                }))
    }

    /**
     * Poll image path. It uses the same permission gate as cameraImageClick but leaves the
     * keyboard and the GIF panel alone.
     */
    fun pollCameraImageClick() {
        mCompositeDisposable.add(pollCameraImageClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object :Consumer<Int>{
                    override fun accept(next: Int?) {
                        if (checkAndRequestPermissions()) {
                            openCameraDialog()
                        }
                    }
                }))
    }

    @OnClick(R.id.iv_gif)
    fun onGifImageClick() {
        gifImageClickPublisher.onNext(0)
    }

    @OnClick(R.id.iv_keyboard)
    fun onKeyboardImageClick() {
        keyboardImageClickPublisher.onNext(0)
    }

    /**
     * Together with showGifKeyboard, swaps the GIF and keyboard icons, so exactly one of them is
     * visible along with the matching panel state.
     */
    private fun hideGifKeyboard() {
        ivKeyboard.visibility = View.GONE
        ivGif.visibility = View.VISIBLE
        tvSearch.visibility = View.GONE
        llGifContainer.visibility = View.GONE
    }

    internal fun showGifKeyboard() {
        ivGif.visibility = View.GONE
        ivKeyboard.visibility = View.VISIBLE
        tvSearch.visibility = View.VISIBLE
        llGifContainer.visibility = View.VISIBLE
    }

    /**
     * Starting a new thread image empties DIRECTORY_COMMUNITY, including earlier crops and any
     * downloaded GIF. It also clears isCropped, so an uncropped pick is not sent.
     */
    @OnClick(R.id.iv_camera)
    fun onCameraImageViewClick() {
        //set the camera type to be 0 as the camera click performed from the Thread creation tab.
        postImageType = 0
        isCropped = false
        clearCommunityDirectory()
        cameraImageClickPublisher.onNext(0)
    }

    /**
     * Both chooser rows hide the dialog before starting an activity whose result lands in
     * onActivityResult.
     */
    @OnClick(R.id.tv_camera)
    fun onCameraTextViewClick() {
        clCameradialog.visibility = View.GONE
        takePicture()
    }

    @OnClick(R.id.tv_gallery)
    fun onGalleryClick() {
        clCameradialog.visibility = View.GONE
        chooseFile()
    }

    /**
     * Clears the flag that cameraImageClick set, so the next onStart shows the keyboard again.
     */
    @OnClick(R.id.tv_cancel)
    fun onCancelClick() {
        isKeyboardVisible = false
        clCameradialog.visibility = View.GONE
    }



    @OnClick(R.id.iv_back)
    fun onBackClick() {
        super.onBackPressed()
    }

    @OnClick(R.id.tv_post)
    fun onPostClick() {
        communityPostPublisher.onNext(0)
    }

    /**
     * Post taps pass through a five-second throttleFirst, longer than the two seconds used for the
     * other buttons. A second tap 4000 ms after the first is dropped.
     */
    private fun communityPostClick() {
        mCompositeDisposable.add(communityPostPublisher.throttleFirst(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                    override fun accept(next: Int?) {
                        // The form sent follows postImageType, not the card on screen. Picking a
                        // poll image sets it to 1 or 2, which routes Post to the poll upload; the
                        // thread camera icon and the return to the thread view set it back to 0.
                        if(postImageType==0) {
                            communityPostLogic()
                        }
                        else{
                            communityPollPostLogic()
                        }
                    }
                }))
    }

    /**
     * Builds the thread upload. A camera or gallery image, marked by a non-empty imageFileName,
     * takes priority over a GIF. It is attached only with a network connection, a profile and a
     * finished crop; otherwise a downloaded GIF file, if one exists, is sent. The request goes out
     * when there is text or an attachment.
     */
    private fun communityPostLogic() {
        var filebody: MultipartBody.Part? = null
        val typedText = etPost.text.toString().trim()
        if (imageFileName.length > 0) {
            if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.getCurrentContext())) {
                if (userProfile != null && isCropped) {
                    filebody = getCommentImagedata()
                }
            } else {
                dialogService.showWarning(message = getString(R.string.internet_connection_error))
            }
        } else if (gifTempFile != null) {
            val path = gifTempFile!!.absolutePath
            // Takes the name after the last slash: a path ending /dir/abc.gif yields abc.gif. That
            // name becomes the part's file name and is also passed to MediaType.parse.
            val lastIndex = path.lastIndexOf("/") + 1
            val fileName = path.substring(lastIndex)
            val fileType = MediaType.parse(fileName)
            val fileBody = RequestBody.create(fileType, gifTempFile!!)
            // Uses threadFile, the same form field name as the cropped-image part from
            // getCommentImagedata.
            filebody = MultipartBody.Part.createFormData("threadFile", fileName, fileBody)
        }
        if (typedText.isNotEmpty() || filebody!=null) {
            callCommunityThreadPostApi(typedText, filebody)
        }
    }

    /**
     * Builds the poll upload. It needs a question, an image in both slots, a connection and a
     * profile before it renders both scroll views into parts. If any check fails, a warning is
     * shown and the final test below sends nothing.
     */
    private fun communityPollPostLogic() {
        var filebody: MultipartBody.Part? = null
        var secondfilebody: MultipartBody.Part?=null
        val typedText = etPollQuestion.text.toString().trim()
        if(pollfirstimageUrl.length>0 && pollsecondimageUrl.length>0 && typedText.length>0) {
            if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.getCurrentContext())) {
                if (userProfile != null) {
                    filebody = getPollImagedata(pollfirstimageUrl,"firstImage")
                    secondfilebody=getPollImagedataSecond(pollsecondimageUrl,"secondImage")
                }
            } else {
                dialogService.showWarning(message = getString(R.string.internet_connection_error))
            }
        }
        else{
            dialogService.showWarning(message = "Please fill all details")
        }
        if (typedText.isNotEmpty() && filebody!= null && secondfilebody!=null) {
            callCommunityPollPostApi(typedText, filebody, secondfilebody)
        }
    }

    /**
     * Sends the token, user id, optional file part and text as text/plain. subscribeOn(io) applies
     * to the request wherever it sits in the chain, while observeOn(main) puts the mapper and both
     * callbacks on the main thread. On success the screen returns GOTO_CREATEPOST_ACTIVITY as its
     * result and closes. doOnError shows errors, and the empty error handler in subscribe keeps
     * RxJava from treating them as unhandled.
     */
    fun callCommunityThreadPostApi(commentText: String, uploadBody: MultipartBody.Part?) {
        dialogService.showBusyAnimation()
        if (userProfile != null) {
            val commentDataBody = RequestBody.create(MediaType.parse("text/plain"), commentText)
            mCompositeDisposable.add(retrofitRequestInterfaceMedia.callCommunityThreadPost(userProfile!!.sToken,
                    userProfile!!.nUserID, uploadBody, commentDataBody).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CallCommunityThreadMapper)
                    .doOnNext(object : Consumer<CommunityThread> {
                        override fun accept(communityThread: CommunityThread?) {
                            dialogService.hideBusyAnimation()
                            setResult(ActivityCodes.GOTO_CREATEPOST_ACTIVITY)
                            finish()
                        }
                    }).doOnError(object:Consumer<Throwable>{
                        override fun accept(t: Throwable) {
                            dialogService.hideBusyAnimation()
                            dialogService.showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { }))
        }
    }

    /**
     * Follows the same flow as the thread upload, using the question text and the two image parts.
     * Success also finishes with GOTO_CREATEPOST_ACTIVITY.
     */
    fun callCommunityPollPostApi(pollQuesionText: String, pollfirstImagefile:MultipartBody.Part?,pollSecondImagefile:MultipartBody.Part?){
        dialogService.showBusyAnimation()
        if(userProfile!=null){
            val commentDataBody=RequestBody.create(MediaType.parse("text/plain"),pollQuesionText)
            mCompositeDisposable.add(retrofitRequestInterfaceMedia.callCommunityPollPost(userProfile!!.sToken,
                    userProfile!!.nUserID,commentDataBody,pollfirstImagefile,pollSecondImagefile)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .map(CallCommunityPollMapper)
                    .doOnNext(object :Consumer<CommunityPoll>{
                        override fun accept(communityPoll: CommunityPoll?) {
                            dialogService.hideBusyAnimation()
                            setResult(ActivityCodes.GOTO_CREATEPOST_ACTIVITY)
                            finish()
                        }
                    }).doOnError(object:Consumer<Throwable>{
                        override fun accept(e: Throwable) {
                            dialogService.hideBusyAnimation()
                            dialogService.showGenericServerWarning()
                        }
                    }).subscribe({ }, { }))
        }
    }

    /**
     * Fetches an anonymous id for the GIF API and saves the whole response, so later launches skip
     * this call. Only then does it load categories and trending. A null response body makes
     * RxJava's map emit an error, which reaches doOnError.
     */
    fun callAnonymousIdApi() {
        mCompositeDisposable.add(RetrofitClient.createGif().getAnonymousId(tenorKey!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { it.body() }
                .doOnNext(object : Consumer<AnonymousIdResponse> {
                    override fun accept(anonymousIdResponse: AnonymousIdResponse?) {
                        anonymousIdResponse?.let {
                            anonId = it.sAnonId
                            PreferencesUtils.saveAnonymousIdResponse(it)
                            callGifCategoriesApi()
                            callTrendingGifsApi()
                        }
                    }
                }).doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        dialogService.showGenericServerWarning()
                    }
                })
                .subscribe({ }, { }))
    }

    /**
     * Puts a synthetic Trending item at index 0, then the returned categories, so strip position 0
     * matches the click listener's trending case. An empty or null list leaves the strip
     * unchanged, and errors are ignored.
     */
    fun callGifCategoriesApi() {
        anonId?.let {
            mCompositeDisposable.add(RetrofitClient.createGif().getGifCategories(tenorKey!!, it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(GifCategoryListMapper)
                    .doOnNext(object : Consumer<List<GifCategoryItem>> {
                        override fun accept(categoriesList: List<GifCategoryItem>?) {
                            if (categoriesList != null) {
                                if (categoriesList.isNotEmpty()) {
                                    val trending = GifCategoryItem("Trending",
                                            "", "", "Trending")
                                    gifCategoryItemList.add(0, trending)
                                    for (cat in categoriesList) {
                                        gifCategoryItemList.add(cat)
                                    }
                                    gifCategoryRecyclerAdapter.gifCategoryItemsList = gifCategoryItemList
                                    gifCategoryRecyclerAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }).doOnError { }
                    .subscribe({ }, { }))
        }
    }

    /**
     * Requests trending GIFs from the cursor in nextTrendingGif. A null cursor means a fresh list:
     * the adapter's old items are cleared and shown empty first, then the response list replaces
     * gifItemModelList. Otherwise the page is appended. sNext is stored as the next cursor, so a
     * later onBottomReached continues from where this reply ended.
     */
    fun callTrendingGifsApi() {
        anonId?.let {
            mCompositeDisposable.add(RetrofitClient.createGif().getTrendingGifs(tenorKey!!, it, "10", nextTrendingGif)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(TrendingGifsBodyMapper)
                    .doOnNext(object : Consumer<GetGifResponse> {
                        override fun accept(getGifResponse: GetGifResponse?) {
                            if (getGifResponse != null) {
                                getGifResponse.gifItemModelList?.let {
                                    if (nextTrendingGif == null) {
                                        gifItemsRecyclerAdapter.gifItemModelsList?.clear()
                                        gifItemsRecyclerAdapter.notifyDataSetChanged()
                                        gifItemModelList.clear()
                                        gifItemModelList = it
                                    } else {
                                        gifItemModelList.addAll(it)
                                    }
                                    gifItemsRecyclerAdapter.categoryName = "Trending"
                                    gifItemsRecyclerAdapter.gifItemModelsList = gifItemModelList
                                    gifItemsRecyclerAdapter.notifyDataSetChanged()
                                    nextTrendingGif = getGifResponse.sNext
                                }
                            }
                            // Hides the busy indicator on every reply, including empty ones,
                            // because category taps show it before calling.
                            dialogService.hideBusyAnimation()
                        }
                    }).doOnError(object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            dialogService.hideBusyAnimation()
                            dialogService.showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { }))
        }
    }

    /**
     * Pages the same way as callTrendingGifsApi but uses nextGif and tags the adapter with the
     * category name, which onBottomReached hands back for the next page. All categories share
     * nextGif, and only a category tap resets it.
     */
    fun callGifsFromCategoryApi(tag: String) {
        anonId?.let {
            mCompositeDisposable.add(RetrofitClient.createGif().getGifsFromCategories(tag, tenorKey!!, it,
                    "10", nextGif)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(GifsFromCategoryBodyMapper)
                    .doOnNext(object : Consumer<GetGifResponse> {
                        override fun accept(getGifResponse: GetGifResponse?) {
                            if (getGifResponse != null) {
                                getGifResponse.gifItemModelList?.let {
                                    if (nextGif == null) {
                                        gifItemsRecyclerAdapter.gifItemModelsList?.clear()
                                        gifItemsRecyclerAdapter.notifyDataSetChanged()
                                        gifItemModelList.clear()
                                        gifItemModelList = it
                                    } else {
                                        gifItemModelList.addAll(it)
                                    }
                                    gifItemsRecyclerAdapter.categoryName = tag
                                    gifItemsRecyclerAdapter.gifItemModelsList = gifItemModelList
                                    gifItemsRecyclerAdapter.notifyDataSetChanged()
                                    nextGif = getGifResponse.sNext
                                }
                            }
                            dialogService.hideBusyAnimation()
                        }
                    }).doOnError(object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            dialogService.hideBusyAnimation()
                            dialogService.showGenericServerWarning()
                        }
                    })
                    .subscribe({ }, { }))
        }
    }

    /**
     * Reports the chosen GIF id with the current category as the search term. The reply is
     * ignored, and only failures are shown.
     */
    fun callRegisterShareApi(searchTerm: String?, gifID: String) {
        anonId?.let {
            mCompositeDisposable.add(RetrofitClient.createGif().registerShare(searchTerm,
                    tenorKey!!, it, gifID).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { it }
                    .doOnNext { }.doOnError(object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            dialogService.showGenericServerWarning()
                        }
                    }).subscribe({ }, { }))
        }
    }

    /**
     * Shows the camera/gallery chooser overlay. The choice arrives through onCameraTextViewClick,
     * onGalleryClick or onCancelClick.
     */
    fun openCameraDialog() {
        clCameradialog.visibility = View.VISIBLE
    }

    /**
     * Reopens the crop output named by cropImage under DIRECTORY_COMMUNITY and wraps it as the
     * threadFile part. It relies on the crop having finished, which communityPostLogic checks
     * through isCropped.
     */
    fun getCommentImagedata(): MultipartBody.Part {
        val file = File(MiscConstants.DIRECTORY_COMMUNITY + finalCroppedFileName)
        val fileCommentBody = RequestBody.create(MediaType.parse(finalCroppedFileName), file)
        return MultipartBody.Part.createFormData("threadFile", file.name, fileCommentBody)
    }

    /**
     * Uploads what the first poll scroll view currently shows, not the picked file.
     * getCroppedImage snapshots the view, and the bitmap is written as JPEG at quality 100 to
     * parameterName plus .jpg, for example firstImage.jpg. croppedfileName only feeds
     * MediaType.parse.
     */
    fun getPollImagedata(croppedfileName:String, parameterName:String):MultipartBody.Part{
        val file = File(MiscConstants.DIRECTORY_COMMUNITY + parameterName+".jpg")
        val srcBmp=getCroppedImage(csvFirstScrollView)
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            // Bitmap.compress reports failure by returning false rather than throwing, so the
            // failure is turned into an exception that reaches the cleanup below.
            if (!srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw IOException("compress failed")
            out.flush()
            out.close()
        } catch (e:Exception) {
            Log.e("Exception ex" ,e.message)
            try { out?.close() } catch (ignored: IOException) { }
            file.delete()
        }
        val fileBody=RequestBody.create(MediaType.parse(croppedfileName), file)
        return MultipartBody.Part.createFormData(parameterName,file.name,fileBody)
    }

    /**
     * Does the same for the second slot, reading csvSecondScrollView and writing secondImage.jpg
     * when called with that name.
     */
    fun getPollImagedataSecond(croppedfileName:String, parameterName:String):MultipartBody.Part{
        val file = File(MiscConstants.DIRECTORY_COMMUNITY + parameterName+".jpg")
        val srcBmp=getCroppedImage(csvSecondScrollView)
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            if (!srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw IOException("compress failed")
            out.flush()
            out.close()
        } catch (e:Exception) {
            Log.e("Exception ex" ,e.message)
            try { out?.close() } catch (ignored: IOException) { }
            file.delete()
        }
        val fileBody=RequestBody.create(MediaType.parse(croppedfileName), file)
        return MultipartBody.Part.createFormData(parameterName,file.name,fileBody)
    }

    /**
     * Launches a camera app that writes into the file from createImageFile;
     * FileProvider.getUriForFile gives the camera app a content URI for that file.
     * onActivityResult later reads the path from mCurrentPhotoPath, not from the returned intent.
     * Nothing happens if no camera app resolves or no file can be made.
     */
    private fun takePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile =  createImageFile() ?: return
            } catch (ex: IOException) {
                // Error occurred while creating the File
                return
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(UnlockedApplication.instance.getCurrentContext(),"com.valvolio.app.provider",
                            photoFile))
            startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
        }
    }

    /**
     * Accepts any image MIME type from a content picker. onActivityResult checks the extension
     * later.
     */
    private fun chooseFile() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, SELECT_FILE_REQUEST_CODE)
    }

    /**
     * Uses the same name for a given user: communitypost, the user name and .png, or
     * communitypostnull.png without a profile, so each capture overwrites the last one. It records
     * the path in both forms for onActivityResult and does not create the file on disk.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val imageFileName = "/communitypost"+userProfile?.sUserName+".png"
        var imageFile: File? = null
        try {
            imageFile = File(MiscConstants.DIRECTORY_COMMUNITY + imageFileName)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (imageFile != null) {
            mCurrentPhotoPath = "file:" + imageFile.absolutePath
            mCurrentTop = imageFile.absolutePath
        }

        return imageFile
    }

    /**
     * Handles only RESULT_OK results; a cancelled camera, gallery, crop or search leaves every
     * field as it was. Thread images go from the camera or gallery to cropImage, then to
     * Crop.REQUEST_CROP, then to the preview. Poll images are previewed directly from the camera
     * or gallery URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CAMERA_CAPTURE_IMAGE_REQUEST_CODE -> {

                    // Example: mCurrentPhotoPath file:/dir/communitypostbob.png gives
                    // communitypostbob.png. A non-empty imageFileName is what makes
                    // communityPostLogic look for an image.
                    val index = mCurrentPhotoPath.lastIndexOf("/") + 1
                    val fileName = mCurrentPhotoPath.substring(index)
                    imageFileName = fileName
                    uri = Uri.parse(mCurrentPhotoPath)
                    val mediaOutputFile = File(mCurrentTop)
                    when(postImageType){
                        0 ->cropImage(uri, mediaOutputFile)
                        1 ->{
                            setPollFirstImage(uri)
                            pollfirstimageUrl=uri.toString()
                        }
                        2 ->{
                            setPollSecondImage(uri)
                            pollsecondimageUrl=uri.toString()
                        }
                    }

                    // Runs after cropImage returns. startActivity there only queues the crop
                    // screen, so this call comes before that screen opens.
                    ImageUtils.fixImageOrientation(contentResolver, mCurrentTop, mediaOutputFile, uri)
                }
                SELECT_FILE_REQUEST_CODE ->{

                    // A null result intent or URI throws here through !!.
                    uri = data?.data!!
                    val contentResolver = UnlockedApplication.instance.getCurrentActivity().contentResolver
                    var extension: String?
                    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                        val mime = MimeTypeMap.getSingleton()
                        extension = mime.getExtensionFromMimeType(contentResolver.getType(uri))
                    } else {
                        extension = MimeTypeMap.getFileExtensionFromUrl(Uri
                                .fromFile(File(uri.path)).toString())
                    }
                    if (extension != null) {
                        if (MiscUtils.checkIsValidFile(extension)) {
                            // getPath's result is only tested for null. The crop and previews
                            // still read from uri.
                            val filePath: String? = MiscUtils.getPath(uri)
                            if (filePath != null) {
                                // Sets the fixed per-user name so the thread crop target lands in
                                // DIRECTORY_COMMUNITY and imageFileName is non-empty for
                                // communityPostLogic.
                                imageFileName = "/communitypost"+userProfile?.sUserName+".png"
                                when(postImageType){
                                    0 ->{
                                        val mediaStorageDir = File(MiscConstants.DIRECTORY_COMMUNITY
                                                + imageFileName)
                                        cropImage(uri, mediaStorageDir)
                                    }
                                    1 ->{
                                        setPollFirstImage(uri)
                                        pollfirstimageUrl=uri.toString()
                                    }
                                    2 ->{
                                        setPollSecondImage(uri)
                                        pollsecondimageUrl=uri.toString()
                                    }
                                }

                            } else {
                                dialogService.showWarning(message = "File path is null")
                            }
                        } else {
                            dialogService.showWarning(message = "Please select a valid file")
                        }
                    } else {
                        dialogService.showWarning(message = "File extension is null")
                    }
                }
                ActivityCodes.GOTO_COMMUNITY_GIFSEARCH_ACTIVITY->{
                    // The search screen returns the chosen item serialized under SelectedGifItem.
                    // A null data intent makes this cast throw.
                    val selectedGifModel:GifItemModel=data?.getSerializableExtra("SelectedGifItem") as GifItemModel
                    setSelectedGif(selectedGifModel)
                }
                Crop.REQUEST_CROP->{
                    // Crop.getOutput gives the crop's output URI. Setting isCropped here is what
                    // lets communityPostLogic attach the image.
                    uri = Crop.getOutput(data)
                    isCropped = true
                    when(postImageType) {
                        0 -> {
                            setPostImageView(uri)
                            imageUrl=uri.toString()
                        }
                        1 -> {
                            setPollFirstImage(uri)
                            pollfirstimageUrl=uri.toString()
                        }
                        2 -> {
                            setPollSecondImage(uri)
                            pollsecondimageUrl=uri.toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the thread preview without Glide's disk and memory caches, so a file rewritten under
     * the same URI loads fresh. It enables Post even without text, because an attachment alone can
     * be sent.
     */
    fun setPostImageView(imageuri: Uri) {
        ivPostImage.visibility = View.VISIBLE
        Glide.with(this)
                .load(imageuri)
                .error(Glide.with(this)
                        .load(mDefaultCardImage))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .into(ivPostImage)
        setAnimation(ivPostImage)
        tvPost.isEnabled = true
        tvPost.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
    }
    /**
     * Poll slot previews use the same cache bypass but no centre crop, then tint the slot's add
     * icon according to postImageType.
     */
    fun setPollFirstImage(imageuri:Uri){
        Glide.with(this)
                .load(imageuri)
                .error(Glide.with(this)
                        .load(mDefaultCardImage))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(ivPollFirstImage)
        setAnimation(ivPollFirstImage)
        updateAddImageViewColor()
    }

    fun setPollSecondImage(imageuri:Uri){
         Glide.with(this)
                 .load(imageuri)
                 .error(Glide.with(this)
                         .load(mDefaultCardImage))
                 .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                 .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                 .apply(RequestOptions.skipMemoryCacheOf(true))
                 .into(ivPollSecondImage)
         setAnimation(ivPollSecondImage)
        updateAddImageViewColor()
    }

    // Fades the given view in
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    fun cropImage(imageUri: Uri, fileName: File) {
        val fileNamePrefixUri=Uri.fromFile(fileName).toString()
        val index=fileNamePrefixUri.lastIndexOf("/")+1
        val fileNamePrefix=fileNamePrefixUri.substring(0,index)
        val calendarInstance=Calendar.getInstance()
        val finalCroppedFileNameUri:String = when(postImageType){
            1->{
                finalCroppedPollFirstImageName=(calendarInstance.timeInMillis).toString()+"first.png"
                fileNamePrefix+finalCroppedPollFirstImageName
            }
            2-> {
                finalCroppedPollSecondImageName = (calendarInstance.timeInMillis).toString() + "second.png"
                fileNamePrefix+finalCroppedPollSecondImageName
            }
            else->{
                finalCroppedFileName = (calendarInstance.timeInMillis).toString() + ".png"
                fileNamePrefix+finalCroppedFileName
            }
        }
        val imageuri = Uri.parse(finalCroppedFileNameUri)
        if(postImageType==0)Crop.of(imageUri, imageuri).asSquare().start(this)
        else{
            Crop.of(imageUri,imageuri).withAspect(10,16).start(this)
        }
    }

    /**
     * Uses the first media entry's tiny GIF URL. Clearing imageFileName makes communityPostLogic
     * send the GIF instead of an earlier photo. The preview and download start only if storage
     * permission is already held; otherwise the permission callback restarts them from
     * selectedGifUrl. The pick is reported through callRegisterShareApi in either case.
     */
    fun setSelectedGif(selectedGifItem: GifItemModel) {
        selectedGifUrl = selectedGifItem.sMedia[0].tinygif.gifUrl!!
        selectedGifUrl?.let {
            imageUrl=selectedGifUrl!!
            imageFileName=""
            gifTempFile=getTempFile(UnlockedApplication.instance.getCurrentContext(),selectedGifUrl!!)
            if (checkAndRequestStoragePermissions()) {
                val uri = Uri.parse(selectedGifUrl)
                setPostImageView(uri)
                DownloadAsynTask(it).execute()
            }
        }
        callRegisterShareApi(selectedCategory, selectedGifItem.sGifID!!)
    }

    /**
     * Names the local copy after the URL's last path segment, so a path ending /media/tiny.gif
     * gives tiny.gif in DIRECTORY_COMMUNITY. A URL with no path segment gives null.
     */
    private fun getTempFile(context: Context, url: String): File? {
        val uri = Uri.parse(url)
        val fileName = uri?.lastPathSegment
        return if (fileName != null) {
            File(MiscConstants.DIRECTORY_COMMUNITY + fileName)
        } else null
    }

    /**
     * Runs downloadFile off the main thread. The returned empty string is unused, and the class
     * defines no onPostExecute, so nothing on screen reacts when the copy ends.
     */
    inner class DownloadAsynTask(val urlString: String) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String {
            downloadFile(urlString)
            return ""
        }

    }

    /**
     * Connects once and reads contentLength, which is discarded. It then streams url.openStream()
     * through an 8192-byte buffer into gifTempFile in 1024-byte chunks until read returns -1. On
     * IOException the partial file is deleted and gifTempFile is set to null, so
     * communityPostLogic skips the GIF branch. All of this runs on the AsyncTask's thread.
     */
    private fun downloadFile(urlString: String) {
        try {
            val url = URL(urlString)
            val urlConnection = url.openConnection()
            urlConnection.connect()
            urlConnection.contentLength
            // download the file
            BufferedInputStream(url.openStream(), 8192).use { input ->
            FileOutputStream(gifTempFile?.absolutePath).use { output ->
            val data = ByteArray(1024)
            var count = input.read(data)
            while (count != -1) {
                output.write(data, 0, count)
                count = input.read(data)
            }
            output.flush()
            output.close()
            input.close()
            }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            gifTempFile?.delete()
            gifTempFile = null
        }

    }

    private fun clearDirectory() {
        val mediaStorageDir = File(MiscConstants.DIRECTORY_COMMUNITY)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
    }

    /**
     * Aims the keyboard at etPost and sets the flag. The let block always runs, because the cast
     * above already throws on null.
     */
    fun showSoftKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager?.let {
            inputMethodManager.showSoftInput(etPost, InputMethodManager.SHOW_FORCED)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            isKeyboardVisible = true
        }
    }

    /**
     * toggleSoftInput flips the current state, and each caller checks isKeyboardVisible first so a
     * hidden keyboard is not opened.
     */
    fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager?.let {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
            isKeyboardVisible = false
        }
    }

    /**
     * Storage check before a GIF download. It returns true only when read and write are both held.
     * Otherwise it requests the missing ones and returns false, and the work resumes in
     * onRequestPermissionsResult.
     */
    private fun checkAndRequestStoragePermissions(): Boolean {
        val externalReadPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val externalWritePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()

        if (externalReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (externalWritePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(UnlockedApplication.instance.getCurrentActivity(),
                    listPermissionsNeeded.toTypedArray(), REQUEST_ID_STORAGE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Camera gate. It requests whichever of storage read/write, camera and audio recording are
     * missing and returns false. True means all four are already held.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val externalReadPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val externalWritePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()

        if (externalReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (externalWritePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(UnlockedApplication.instance.getCurrentActivity(), listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Each branch first marks every permission it needs as granted, then overwrites the entries
     * with the real results, so permissions already held, and therefore not in this request, still
     * count. If only CAMERA was requested and denied, CAMERA becomes denied and the else branch
     * runs. An empty grantResults, as when the request is interrupted, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("onRequest", "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                val perms = HashMap<String, Int>()
                // Initialize the map with all requested permissions
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        if (isKeyboardVisible) {
                            hideSoftKeyboard()
                        }
                        // Opens the chooser whether the request came from the thread camera or a
                        // poll slot. The postImageType set before the click still routes the
                        // picked image.
                        openCameraDialog()
                        Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")
                    } else {
                        // Permission Denied
                        Log.d("onRequest", "Some permissions are not granted ask again ")
                        // Denied without "never ask again": explain why the permissions are needed
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.RECORD_AUDIO)) {
                            // Dismissing this dialog closes the whole screen.
                            dialogService.showUniActionDialog(getString(R.string.permission_needed), getString(R.string.permission_msg), getString(R.string.ok_text)) { finish() }
                        } else {
                            // Denied with "never ask again": send the user to the app settings
                            allowPermissionsFromSettings()
                        }
                    }
                }
            }
            REQUEST_ID_STORAGE_PERMISSIONS -> {
                val perms = HashMap<String, Int>()
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    // Check for both permissions
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        val uri = Uri.parse(selectedGifUrl)
                        // Resumes the GIF preview and download that setSelectedGif deferred.
                        setPostImageView(uri)
                        selectedGifUrl?.let {
                            DownloadAsynTask(it).execute()
                        }
                        Log.d("onRequest", "read & write external storage permission granted")
                    } else {
                        // Permission Denied
                        Log.d("onRequest", "Some permissions are not granted ask again ")
                        // Denied without "never ask again": explain why the permissions are needed
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            dialogService.showUniActionDialog(getString(R.string.permission_needed), getString(R.string.permission_msg), getString(R.string.ok_text)) { finish() }
                        } else {
                            // Denied with "never ask again": send the user to the app settings
                            allowPermissionsFromSettings()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a toast and a two-button dialog. The first button opens this app's system settings
     * page, and the second closes the screen.
     */
    fun allowPermissionsFromSettings() {
        val toast = Toast.makeText(this, "Go to App settings and enable permissions",
                Toast.LENGTH_SHORT)
        toast.show()
        dialogService.showMultiActionDialog(getString(R.string.permission_needed), getString(R.string.permission_msg),
                getString(R.string.go_to_app_settings), getString(R.string.cancel_text), {
            // Yes button
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            startActivity(intent)
        }, {
            finish()
        })
    }

    /**
     * Runs on the first show and on every return from the camera, gallery, crop or search screens.
     * It always closes the GIF panel, then uses the flag to hide or show the keyboard.
     */
    override fun onStart() {
        super.onStart()
        hideGifKeyboard()
        if (isKeyboardVisible) {
            hideSoftKeyboard()
        } else {
            showSoftKeyboard()
        }
    }

    /**
     * Switching to the poll card discards the collected image URLs but keeps typed text and any
     * GIF file. It hides the keyboard when the flag says it is up.
     */
    @OnClick(R.id.iv_pollforward)
    fun onPollForwardImageClick(){
        imageUrl=""
        pollfirstimageUrl=""
        pollsecondimageUrl=""
        if(isKeyboardVisible){
            hideSoftKeyboard()
        }
        callOpenPollPostView()
    }

    @OnClick(R.id.iv_pollbackward)
    fun onPollBackwardImageClick(){
        postImageType=0
        imageUrl=""
        pollfirstimageUrl=""
        pollsecondimageUrl=""
        callOpenCommunityPostView()
    }

    /**
     * Requests the keyboard for etPost before the cards swap. The bottom bar and poll label that
     * the poll view hid come back.
     */
    private fun callOpenCommunityPostView() {
        etPost.requestFocus()
        showSoftKeyboard()
        setCrossFadeInVisibleAnimation(cardViewPoll,ivPollBackward)
        setCrossFadeVisibleAnimation(cardViewThread,ivPollForward)
        clBottomLayer.visibility=View.VISIBLE
        plusPollLabel.visibility=View.VISIBLE
    }

    private fun callOpenPollPostView(){
        setCrossFadeInVisibleAnimation(cardViewThread,ivPollForward)
        setCrossFadeVisibleAnimation(cardViewPoll,ivPollBackward)
        clBottomLayer.visibility=View.GONE
        plusPollLabel.visibility=View.GONE
    }

    /**
     * Fades a view and its arrow icon in from zero alpha over 500 ms. setListener(null) is needed
     * because a ViewPropertyAnimator keeps its listener for later animations. Without it, a
     * CrossFadeIn listener left over from the fade-out would set the view GONE again when the
     * fade-in ends.
     */
    fun setCrossFadeVisibleAnimation(viewToAnimate: View,viewIcon:View){
        viewToAnimate.alpha = 0f
        viewToAnimate.visibility = View.VISIBLE

        viewToAnimate.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null)

        ////ImageView ////
        viewIcon.alpha=0f
        viewIcon.visibility=View.VISIBLE
        viewIcon.animate().alpha(1f).setDuration(500).setListener(null)
        // Moves by zero on both axes, so it runs a 500 ms view animation without shifting the
        // card.
        val animate=TranslateAnimation(0f,0f,0f,0f)
        animate.setRepeatMode(0)
        animate.setDuration(500)
        viewToAnimate.startAnimation(animate)
    }

    /**
     * Ends a fade-out by setting the view GONE, so the faded card no longer takes layout space or
     * taps. CrossFadeInIconListener below does the same for the arrow icon.
     */
    private inner class CrossFadeInListener(private val mView: View) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            mView.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    private inner class CrossFadeInIconListener(private val mView: View) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            mView.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Fades the card and its icon to zero over 500 ms and gives each a listener that makes it GONE
     * at the end.
     */
    private fun setCrossFadeInVisibleAnimation(viewToAnimate: View,viewIcon:View)
    {

        viewToAnimate.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(CrossFadeInListener(viewToAnimate))

        //ImageViewForward
          viewIcon.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(CrossFadeInIconListener(viewIcon))

        val animate=TranslateAnimation(0f,0f,0f,0f);
        animate.setRepeatMode(0);
        animate.setDuration(500);
        viewToAnimate.startAnimation(animate);
    }

    /**
     * Marks slot 1 so onActivityResult and updateAddImageViewColor target the first image. It then
     * removes the earlier first-image files and goes through the throttled poll camera path.
     */
    @OnClick(R.id.iv_firstimage)
    fun onFirstImageClick(){
        postImageType=1
        clearCommunityPollDirectory(postImageType)
        pollCameraImageClickPublisher.onNext(0)
    }

    @OnClick(R.id.iv_secondimage)
    fun onSecondImageClick(){
        postImageType=2
        clearCommunityPollDirectory(postImageType)
        pollCameraImageClickPublisher.onNext(0)
    }

    @OnClick(R.id.tv_howdopoll)
    fun onPollHelpClick(){
        startActivity<WebViewActivity>("url" to ApiConstants.HOW_DO_CREATE_POLL_URL)
    }

    /**
     * Deletes each file directly inside DIRECTORY_COMMUNITY, or creates the directory if it is
     * missing. A null listing returns without change.
     */
    private fun clearCommunityDirectory() {
        val mediaStorageDir = File(MiscConstants.DIRECTORY_COMMUNITY)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        } else {
            val list: Array<File> = mediaStorageDir.listFiles() ?: return
            for (item in list) {
                item.delete()
            }
        }
    }

    /**
     * Deletes the per-user camera file when its path matches exactly. It also deletes, for slot 1,
     * any path containing first, and for slot 2, any path containing second. So slot 1 removes
     * firstImage.jpg and 1700first.png but keeps secondImage.jpg.
     */
    private fun clearCommunityPollDirectory(pollimagetype:Int) {
        val mediaStorageDir = File(MiscConstants.DIRECTORY_COMMUNITY)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        } else {
            val list: Array<File>? = mediaStorageDir.listFiles()
            list?.let {
                for (item in it) {
                    if (item.absolutePath==MiscConstants.DIRECTORY_COMMUNITY+"communitypost"+userProfile?.sUserName+".png"){
                        item.delete()
                        continue
                    }
                    if(pollimagetype==1){
                        if(item.absolutePath.contains("first")) {
                            item.delete()
                            continue
                        }
                    }
                    if(pollimagetype==2){
                        if(item.absolutePath.contains("second")) {
                            item.delete()
                            continue
                        }
                    }
                }
            }
        }
    }

    /**
     * Snapshots the view as drawn, through its drawing cache, and copies a region the size of the
     * view starting at the top-left corner. The view must already be laid out, because a zero
     * width or height makes createBitmap throw.
     */
    fun getCroppedImage(scrollview:View):Bitmap{
        val width=scrollview.getWidth()
        val height=scrollview.getHeight()
        Log.d("getCroppedImage"," "+width+" : "+height)

        scrollview.setDrawingCacheEnabled(true)
        val drawingCache = scrollview.getDrawingCache()

        var bitmap=Bitmap.createBitmap(drawingCache,0,0,width,height)

        drawingCache.recycle()
        scrollview.setDrawingCacheEnabled(false)

        return bitmap
    }

    /**
     * Turns the add icon of the slot just filled white. postImageType 0 changes nothing.
     */
    private fun updateAddImageViewColor(){
         when(postImageType){
             1->{
                 ivAddFirstImage.setColorFilter(ContextCompat.getColor(this,R.color.colorWhite))
             }
             2->{
                 ivAddSecondImage.setColorFilter(ContextCompat.getColor(this,R.color.colorWhite))
             }
         }
    }
}
