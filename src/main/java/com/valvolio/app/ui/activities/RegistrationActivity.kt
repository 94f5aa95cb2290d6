/*
 * Runs a three-step sign-up flow: a username screen, then a phone-number screen, then an avatar
 * screen, each shown in turn in one container. The values the screens report are gathered into one
 * request object, which is posted to the registration endpoint when the avatar step asks to
 * upload. Picking an image goes through throttled RxJava subjects. The avatar screen emits on a
 * shared subject, a dialog chooses camera or gallery, and the result comes back through
 * onActivityResult, which writes the image into the profile directory and pushes its path to the
 * avatar screen. A stored back-stack tag decides what a back press pops, and the stored image name
 * decides whether an avatar upload follows a successful registration.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap

import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.api.CommonApiCallHelper
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserRegistrationRequest
import com.valvolio.app.models.UserRegistrationResponse
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.fragments.AvatarFragment
import com.valvolio.app.ui.fragments.MobileNumberFragment
import com.valvolio.app.ui.fragments.SetUsernameFragment
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.ImageUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

import retrofit2.Response

/**
 * RegistrationActivity class is comprises of three fragments where each fragment is for username registration,
 * mobile number registration , avatar screen.
 */

class RegistrationActivity : BaseActivity() {

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    companion object {
        private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
        private val SELECT_FILE_REQUEST_CODE = 111

    }
    /**
     * Profile read from userService at start-up. Its token and user id go into the registration
     * call, which falls back to "" and 0 when it is null.
     */
    private var userProfile: UserProfile? = null
    /**
     * Assigned first thing in initUserInterface and filled in step by step by the screen
     * callbacks, so those callbacks can only run after onCreate.
     */
    private lateinit var userRegistrationRequest: UserRegistrationRequest// Declaring user data-class object
    /**
     * Camera target path with a "file:" prefix, used for Uri.parse and the preview. mCurrentTop
     * below holds the same absolute path without the prefix, for file-based calls.
     */
    private var mCurrentPhotoPath: String= ""
    private var mCurrentTop: String= ""
    /**
     * Tag of the screen the back handler should pop. It stays empty while only the username screen
     * is showing.
     */
    private var mLastBackStackEntry: String= ""
    /**
     * Avatar name in the "/<username>.png" form. Empty means no avatar, and handleRegisterResponse
     * then skips the upload.
     */
    private var imageFileName: String = ""
    /**
     * Every subject below is throttled to its first emission per 500 ms. For example, taps at 0,
     * 200 and 600 ms let through only the ones at 0 and 600.
     */
    private val closePublisher = PublishSubject.create<Int>()
    internal val cameraPublisher = PublishSubject.create<Int>()
    internal val galleryPublisher = PublishSubject.create<Int>()
    private var openCameraSubject = PublishSubject.create<Int>()
    /**
     * One instance is kept so that onActivityResult can reach its setImageViewSubject after the
     * camera or gallery returns.
     */
    var avatarFragment = AvatarFragment()

    //Create the activity & inflate the layout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        initUserInterface()
    }

    /**
     * Device fields are copied into the request only when a stored profile exists. Otherwise the
     * request holds only what the screens set later.
     */
    private fun initUserInterface() {
        userRegistrationRequest = UserRegistrationRequest()
        val userSessionModel = UserSessionUtils.getUserSession()
        val userProfile = userService.userProfile
        userProfile ?.let { this.userProfile = it }
        userProfile ?.let { setUserRegistrationRequest(userSessionModel, it) }
        setupClosePublisher()
        setupCameraPublisher()
        setupGalleryPublisher()
        setupOpenCameraPublisher()
        // Runs last, after every subscription is in place, so the screens can emit as soon as they
        // appear.
        openUsernameFragment()

    }

    private fun setupClosePublisher() {
        // Added to mCompositeDisposable so that onDestroy disposes it together with the other
        // subscriptions.
        mCompositeDisposable.add(closePublisher
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> customBackPress() })
    }

    private fun setupCameraPublisher() {
        mCompositeDisposable.add(cameraPublisher
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    takePicture()
                })

    }


    private fun setupGalleryPublisher() {
        mCompositeDisposable.add(galleryPublisher
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    chooseFile()
                })

    }

    /**
     * The avatar screen emits here to ask for an image. Dialog index 0 re-emits on cameraPublisher
     * and index 1 on galleryPublisher, so their own throttles also apply.
     */
    private fun setupOpenCameraPublisher() {
        mCompositeDisposable.add(openCameraSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val mDialog = AlertDialog.Builder(this)
                            .setTitle("Choose Image Source")
                            .setItems(arrayOf("Camera", "Gallery")) { _: DialogInterface?, i: Int ->
                                if (i == 0) {
                                    cameraPublisher.onNext(0)
                                } else if (i == 1) {
                                    galleryPublisher.onNext(0)
                                }
                            }
                            .create()
                    mDialog.show()
                })

    }

    private fun openUsernameFragment() {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.enter_from_left, R.anim.exit_to_right)
        // Uses add without addToBackStack, so backStackEntryCount is 0 while this screen shows and
        // a back press falls through to the default handling.
        fragmentTransaction.add(R.id.ll_registrationHolder, SetUsernameFragment(), "usernameFragment")
        fragmentTransaction.commit()
    }

    private fun openMobileNumberFragment() {
        mLastBackStackEntry= "mobileNumberFragment"
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right)
        // Replaces the current screen. The back-stack name is the same string that onBackPressed
        // passes to popBackStack.
        fragmentTransaction.replace(R.id.ll_registrationHolder, MobileNumberFragment(), mLastBackStackEntry)
        fragmentTransaction.addToBackStack("mobileNumberFragment")
        fragmentTransaction.commit()
    }

    private fun openAvatarFragment() {
        mLastBackStackEntry= "avatarFragment"
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        // The subject is handed over before the commit so the fragment can emit on it as soon as
        // it is shown.
        avatarFragment.openCameraSubject = openCameraSubject
        fragmentTransaction.replace(R.id.ll_registrationHolder, avatarFragment, mLastBackStackEntry)
        fragmentTransaction.addToBackStack("avatarFragment")
        fragmentTransaction.commit()
    }

    /**
     * Updates username request model
     * @param username -- Username
     */
    fun validateUserNameSuccess(username: String) {
        // Logs a visit to the next page, the phone step, before moving on to it.
        val sMatchedEvent = getString(R.string.analytics_user_signup_phone)
        UnlockedAnalytics.pageVisit(sMatchedEvent)
        userRegistrationRequest.sUsername = username
        openMobileNumberFragment()

    }

    /**
     * Updates mobile-number request model
     * @param mobilenumber -- Mobile Number
     */
    fun mobileNumberBtnClick(mobilenumber: String) {
        // Logs a visit to the avatar page, then hides the keyboard left open by phone entry before
        // the avatar screen replaces it.
        val sMatchedEvent = getString(R.string.analytics_user_signup_avatar)
        UnlockedAnalytics.pageVisit(sMatchedEvent)
        userRegistrationRequest.sPhone = mobilenumber
        MiscUtils.hideSoftKeyboard()
        openAvatarFragment()

    }

    /**
     * Set the empty file name to remove the avatar pic
     */
    fun removeAvatarPic() {
        // Clearing the name makes handleRegisterResponse skip the avatar upload. Files already
        // written to the profile directory are left in place.
        this.imageFileName = ""
    }

    /**
     * Checks network availability and calls registration api
     */
    fun uploadAvatarPic() {
        // Checks connectivity before any busy animation is shown, so an offline tap only shows the
        // warning.
        if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().getCurrentContext())) {
            // Call the api for user registration
            callRegistrationApi()
        } else {
            dialogService.showWarning(message = getString(R.string.internet_connection_error))
        }
    }

    /**
     * Updates registration-Request-Model
     * @param userSessionModel UserSessionModel class object containing device info
     * @param response UserProfile class object
     *
     */
    private fun setUserRegistrationRequest(userSessionModel: UserSessionModel, response: UserProfile) {
        // Copies the user id from the profile and the push, device, platform, model, OS and token
        // fields from the session into the request.
        userRegistrationRequest.nUserID = response.nUserID
        userRegistrationRequest.nPushEnabled = userSessionModel.nPushEnable
        userRegistrationRequest.sUserDeviceID = userSessionModel.sDeviceID
        userRegistrationRequest.nPlatform = userSessionModel.nPlatform
        userRegistrationRequest.sModel = userSessionModel.sDeviceModel
        userRegistrationRequest.sOSVersion = userSessionModel.sDeviceOSVersion
        userRegistrationRequest.sDeviceToken = userSessionModel.sDeviceToken
    }

    /**
     * This method is used to open the camera which is used to capture image from camera.
     */
    private fun takePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app can handle the capture intent, the method does nothing. It also returns
        // silently if the target file cannot be created.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File?
            try {
                photoFile = createImageFile()
                if (photoFile == null)
                    return
            } catch (ex: IOException) {
                // Error occurred while creating the File
                return
            }
            // The camera app writes the full image to this content Uri through the FileProvider
            // authority. The result branch therefore reads the file from mCurrentTop rather than
            // from the returned intent.
            val photoURI = FileProvider.getUriForFile(UnlockedApplication.getInstance().getCurrentContext(),
                    "com.valvolio.app.provider",
                    photoFile)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
        }
    }

    /**
     * This method used to open the gallery which is used for choosing file or image ffrom local storage.
     */
    private fun chooseFile() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, SELECT_FILE_REQUEST_CODE)
    }

    /**
     *
     * @return Does the creation of filepath, which holds the captured path of image.
     *
     * @throws IOException Errorhandling
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        var file:File?= null
        // The name comes from the username already set by the first step. For example, "alice"
        // gives "/alice.png" under DIRECTORY_PROFILE.
        val sImagefileName = "/" + userRegistrationRequest.sUsername + ".png"
        val dir = File(MiscConstants.DIRECTORY_PROFILE)
        if (!dir.exists()) {
            dir.mkdirs()
        } else {
            // An existing profile directory is emptied first, so only the newest picture is kept
            // there.
            val fileArray = dir.listFiles()
            fileArray.forEach { it.delete() }
        }
        try {
             file = File(MiscConstants.DIRECTORY_PROFILE + sImagefileName)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        file?.let {
            // For example, "/x/alice.png" gives mCurrentPhotoPath "file:/x/alice.png" and
            // mCurrentTop "/x/alice.png".
            mCurrentPhotoPath = "file:" + it.absolutePath
            mCurrentTop=it.absolutePath
        }
        return file
    }

    /**
     *
     * @param requestCode requestCode as 100 or 111 depending on the requestCodes of files opened file picker.
     * @param resultCode -- result code returned by the launched activity, Activity.RESULT_OK on success
     * @param data Intent containing the result.
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result codes other than RESULT_OK are ignored in both branches, so cancelling the camera
        // or the picker changes nothing.
        when (requestCode) {
            CAMERA_CAPTURE_IMAGE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The name is the text from the last "/", so "file:/profile/alice.png" gives
                    // "/alice.png", as in the gallery branch.
                    val imageFileName = mCurrentPhotoPath.lastIndexOf("/")
                    this.imageFileName = mCurrentPhotoPath.substring(imageFileName)
                    // Orientation is corrected in place, with the source path and the target file
                    // both being mCurrentTop, before the preview is sent.
                    val uri = Uri.parse(mCurrentPhotoPath)
                    ImageUtils.fixImageOrientation(contentResolver, mCurrentTop, File(mCurrentTop), uri)
                    // The preview is skipped when the fragment's subject is null.
                    avatarFragment.setImageViewSubject?.onNext(mCurrentPhotoPath)
                }
            }

            SELECT_FILE_REQUEST_CODE -> {

                if (resultCode == Activity.RESULT_OK) {

                    // Get the Uri of the selected file
                    val uri = data?.data!!
                    Log.d("f","File Uri: " + uri.toString())
                    // Get the file path
                    val contentResolver = UnlockedApplication.getInstance().getCurrentActivity().contentResolver
                    // For a content Uri, the extension comes from its MIME type, for example
                    // "image/jpeg" gives "jpg". Otherwise it comes from the path, for example
                    // "/a/b.png" gives "png". A null extension counts as invalid.
                    val extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                        val mime = MimeTypeMap.getSingleton()
                        val extensionFromMime = mime.getExtensionFromMimeType(contentResolver.getType(uri))
                        contentResolver.getType(uri)
                        extensionFromMime
                    } else {
                        val extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
                        data.type
                        extensionFromUrl
                    }
                    val fileSelected: Boolean = (extension != null && MiscUtils.checkIsValidFile(extension))

                    if (fileSelected) {
                        // The Uri is resolved to a filesystem path. When that fails, the user gets
                        // a warning and the image name is left unchanged.
                        val path = MiscUtils.getPath(uri)

                        if (path != null) {
                            // Uses the same "/<username>.png" name as the camera branch, so the
                            // upload after registration works the same way for both sources.
                            this.imageFileName = "/" + userRegistrationRequest.sUsername + ".png"
                            val fileName = imageFileName
                            val dir = File(MiscConstants.DIRECTORY_PROFILE)
                            if (!dir.exists()) {
                                dir.mkdirs()
                            } else {
                                val fileArray = dir.listFiles()
                                fileArray.forEach { it.delete() }
                            }
                            val mCurrentTemp = File(MiscConstants.DIRECTORY_PROFILE + fileName)
                            // The picked image is written, with orientation fixed, into the
                            // emptied profile directory. The preview still shows the original
                            // picked path.
                            ImageUtils.fixImageOrientation(this.contentResolver, path, mCurrentTemp, uri)

                            avatarFragment.setImageViewSubject?.onNext("file:" + path)

                        } else {
                            dialogService.showWarning(message = "File path is null")
                        }
                    } else {
                        dialogService.showWarning(message = "Please select a valid file")
                    }
                }
            }
        }
    }

    /**
     * Check if the request model contains a username and a phone number.
     * Invoke the API with all the request parameters
     */
    private fun callRegistrationApi() {

        // The busy animation is shown before the field check. The response and error handlers hide
        // it.
        dialogService.showBusyAnimation()

        // Both the username and the phone number must be non-blank before the request is sent.
        if (!userRegistrationRequest.sUsername.isNullOrBlank() &&
                !userRegistrationRequest.sPhone.isNullOrBlank()) {

            val sessionmodel = UserSessionUtils.getUserSession()

            // subscribeOn(io) runs the network call off the main thread. observeOn(mainThread)
            // delivers the handlers where they may show dialogs and finish the activity.
            mCompositeDisposable.add(RetrofitClient.create()
                    .registerUser(
                            token = userProfile?.sToken ?: "",
                            userId = userProfile?.nUserID ?: 0,
                            platform = sessionmodel.nPlatform,
                            deviceId = sessionmodel.sDeviceID,
                            version = sessionmodel.sVersion,
                            request = userRegistrationRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { this.handleRegisterResponse(it) },
                            { this.handleRegisterError(it) }
                    ))

        } else {
            dialogService.showGenericServerWarning()
        }
    }

    /**
     * handle the response of api call depending on Status codes
     * @param response response of api consisting of Userregisterationresponse
     */
    fun handleRegisterResponse (response : Response<UserRegistrationResponse>) {
        // Chooses the outcome by HTTP status: 200 completes the sign-up, 201 shows the server's
        // message, and any other code shows a generic warning.
        when(response.code()) {
            HttpURLConnection.HTTP_OK -> {
                // 200 : Success
                val userRegistrationResponse = response.body()
                // With a null body on 200, nothing inside this block runs.
                userRegistrationResponse?.let {
                    userService.saveUserProfile(userRegistrationResponse.userProfile)


                    // Connectivity is checked again before the upload. The activity then returns a
                    // result code to its caller and finishes.
                    if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().getCurrentContext())) {
                        if (imageFileName.isNotEmpty()) {
                            // The upload uses the token and user id from the new response, not the
                            // profile read at start-up.
                            CommonApiCallHelper.callUploadAvatarApi(userRegistrationResponse.userProfile.sToken,
                                    userRegistrationResponse.userProfile.nUserID,
                                    imageFileName,
                                    userRegistrationRequest.sUsername)
                        }

                        // Result code reported on successful registration
                        setResult(ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER)
                        UnlockedAnalytics.logFacebookRegistrationEvent()
                        finish()
                    } else {
                        dialogService.hideBusyAnimation()
                        dialogService.showWarning(message = getString(R.string.internet_connection_error))
                    }
                }

            }

            // A 201 is treated as a refusal. The server's message is shown, with the title
            // defaulting to "Ups!" when sTitle is null, and the generic warning is shown when the
            // message is empty.
            HttpURLConnection.HTTP_CREATED -> {
                // 201 : Created
                dialogService.hideBusyAnimation()
                val userRegistrationResponse = response.body()

                userRegistrationResponse?.let {
                    if (!userRegistrationResponse.sMessage.isNullOrEmpty()) {
                        val sTitle = userRegistrationResponse.sTitle ?: "Ups!"
                        dialogService.showWarning(sTitle, userRegistrationResponse.sMessage,
                                getString(R.string.ok_text))
                    } else {
                        dialogService.showGenericServerWarning()
                    }
                }
            }

            else -> {
                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
        }
    }

    /**
     * Any failure of the call, such as a network or parsing error, gets the same generic server
     * message.
     */
    fun handleRegisterError(error: Throwable) {
        dialogService.hideBusyAnimation()
        dialogService.showWarning(message = getString(R.string.generic_unknownserver_error))
    }

    /**
     * Clears the Disposable
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables stops every subject and API subscription, so no callback
        // reaches the activity after it is destroyed.
        mCompositeDisposable.clear()
    }

    /**
     * Handle back presses
     */
    override fun onBackPressed() {
        // Example walk through username, phone and avatar gives 2 entries with the tag
        // "avatarFragment". The first back press pops to the phone screen and resets the tag. The
        // second pops to the username screen, leaving 0 entries. The third leaves the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (mLastBackStackEntry == "mobileNumberFragment") {
                supportFragmentManager.popBackStack("mobileNumberFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            else if (mLastBackStackEntry == "avatarFragment"){
                supportFragmentManager.popBackStack("avatarFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                mLastBackStackEntry= "mobileNumberFragment"
            }
        }
        else {
            super.onBackPressed()
        }


    }



    /**
     * Handles close requests; currently does nothing.
     */
    fun customBackPress() {
    }

    /**
     * Returns the rootview.
     */
    override fun getRootView(): View? {
        // Returns null as the root view.
        return null
    }
}
