/*
 * Edits the signed-in user's bio, username and avatar in a dialog, starting from the profile
 * stored by PreferencesUtils. Tapping the avatar checks runtime permissions and then shows an
 * in-dialog overlay for camera, gallery or cancel; the chosen image comes back through
 * onActivityResult, which writes it under MiscConstants.DIRECTORY_PROFILE and records its name in
 * imageFileName. Save sends the username and bio requests together, and if imageFileName is set it
 * also uploads the avatar from that same file. imageFileName, mCurrentPhotoPath and mCurrenttop
 * carry state from createImageFile and onActivityResult to callUploadAvatarApi, so the image must
 * be picked before Save. Both result handlers merge their fields into the stored profile, and a
 * full text save ends in dismiss(), which fires onSave.
 */
package com.valvolio.app.ui.dialogs

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.app.Dialog
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UpdateDescriptionRequest
import com.valvolio.app.models.UpdateUserNameRequest
import com.valvolio.app.models.UpdateUserProfileResponse
import com.valvolio.app.models.UploadProfilePicResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.ImageUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * Fragment-hosted dialog; onAttach must run before onCreateDialog because mContext is dereferenced
 * with !! from then on.
 */
class BioEditDialog : DialogFragment() {

    /**
     * Invoked from the overridden dismiss(), which this class calls after both text updates
     * succeed.
     */
    var onSave: (() -> Unit)? = null
    /**
     * Set in onAttach; every !! use of it assumes the fragment is still attached.
     */
    private var mContext: Context? = null
    private var mCompositeDisposable = CompositeDisposable()
    lateinit var ivProfilePic: ImageView
    lateinit var clCameraDialog: ConstraintLayout
    lateinit var tvCamera: TextView
    lateinit var tvGallery: TextView
    lateinit var tvCancel: TextView
    /**
     * Name of the avatar under DIRECTORY_PROFILE, for example "/alice.png"; stays empty until an
     * image is picked, and while empty Save skips the upload.
     */
    private var imageFileName = ""
    /**
     * Camera target as "file:" plus absolute path, set by createImageFile and read back when the
     * camera returns.
     */
    private var mCurrentPhotoPath = ""
    /**
     * Same camera target path without the "file:" scheme, used as the file to correct in place.
     */
    private var mCurrenttop = ""
    /**
     * Request codes that route callbacks in onRequestPermissionsResult and onActivityResult.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 121
    private val SELECT_FILE_REQUEST_CODE = 111
    private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogInflater = inflater.inflate(R.layout.dialog_update_bio, null)

        ivProfilePic = dialogInflater.findViewById(R.id.iv_profilepic)

        /** Camera Dialog*/
        clCameraDialog = dialogInflater.findViewById(R.id.cl_cameradialog)
        tvCamera = dialogInflater.findViewById(R.id.tv_camera)
        tvGallery = dialogInflater.findViewById(R.id.tv_gallery)
        tvCancel = dialogInflater.findViewById(R.id.tv_cancel)

        // A stored profile is required; with none the !! throws before the dialog is built.
        val userProfile = PreferencesUtils.getUserProfile(context!!)!!
        val userAvatar = ContextCompat.getDrawable(activity!!, R.drawable.avatar_default)

        // With no avatar name the layout's own image stays. Caching is off in memory and on disk,
        // so an image at a reused URI is loaded fresh; the default drawable is shown if loading
        // fails.
        if (userProfile.sAvatarFileName != null) {
            val anotherUri = Uri.parse(userProfile.sAvatarFileName)
            Glide.with(this).load(anotherUri).error(
                    Glide.with(this).load(userAvatar)
            ).apply(RequestOptions.placeholderOf(R.drawable.gif_loader)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.centerCropTransform()).into(ivProfilePic)
            setAnimation(ivProfilePic)
        }

        val tvUserBio = dialogInflater.findViewById<EditText>(R.id.et_user_bio)
        tvUserBio.setText(userProfile.sDescription)
        // Puts the cursor after the prefilled text.
        tvUserBio.setSelection(tvUserBio.text.length)

        val tvuserName = dialogInflater.findViewById<EditText>(R.id.et_username)
        tvuserName.setText(userProfile.sUserName)
        tvuserName.setSelection(tvuserName.text.length)

        /** Avatar click opens the camera dialog once the permissions are granted */
        ivProfilePic.setOnClickListener {
            // When a permission is missing this requests it and returns false; the overlay is then
            // opened from onRequestPermissionsResult once all are granted.
            if (checkAndRequestPermissions()) {
                openCameraDialog()
            }
        }

        /** Camera Dialog View */

        tvCamera.setOnClickListener {
            // Each option hides the overlay before acting, so it closes whether or not an image is
            // picked.
            clCameraDialog.visibility = View.GONE
            takePicture()
        }

        tvGallery.setOnClickListener {
            clCameraDialog.visibility = View.GONE
            chooseFile()
        }

        tvCancel.setOnClickListener {
            clCameraDialog.visibility = View.GONE
        }

        val currentActivity = activity!!
        val dialog = AlertDialog.Builder(currentActivity)
            .setTitle("Your Profile")
            .setNegativeButton("Cancel") { _, _ -> }
            .setPositiveButton("Save") { dialogInterface, which ->
                if (!NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)) {
                    // AlertDialog buttons close the dialog after the click handler returns, so
                    // this only skips the requests.
                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, message = getString(R.string.internet_connection_error))
                    return@setPositiveButton

                } else {
                    val userDescription = tvUserBio.text.toString().trim()
                    val userName = tvuserName.text.toString().trim()
                    // The text update and the avatar upload run as separate subscriptions and can
                    // finish in either order.
                    callUpdateDescription(userDescription, userName, userProfile)
                    if (imageFileName.isNotEmpty()) {
                        // Network is checked again for the upload only.
                        if (!NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)) {
                            DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, message = getString(R.string.internet_connection_error))
                        } else {
                            callUploadAvatarApi()
                        }
                    }
                }
            }
            .setView(dialogInflater)
            .create()

        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Sends the username and bio requests together and saves both fields locally only when both
     * succeed. zip emits once with both responses, and a failure in either stream goes to the
     * error consumer instead. subscribeOn makes the requests start on the io scheduler whatever
     * its place in the chain, and observeOn hands results to the main thread for UI work.
     */
    private fun callUpdateDescription(userDescription: String,
                                      username : String,
                                      userProfile: UserProfile) {
        DialogUtils.showBusyAnimation()
        val description = UpdateDescriptionRequest(userProfile.nUserID, userDescription)
        val request = UpdateUserNameRequest(username,userProfile.nUserID)
        // The session supplies the platform, device id and version passed with each request.
        val userSession = UserSessionUtils.getUserSession()
        val rri = RetrofitClient.create()

        val usernameUpdate = rri.updateUsername(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, request)
        val descriptionUpdate = rri.updateDescription(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, description)

        // The BiFunction tags each response with a key so the consumer can read them by name.
        mCompositeDisposable.add(
                Observable.zip(usernameUpdate,descriptionUpdate, BiFunction<Response<UpdateUserProfileResponse>, Response<UpdateUserProfileResponse>, Map<String, Response<UpdateUserProfileResponse>>> { t1, t2 -> mapOf("username" to t1, "bio" to t2) })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                Consumer { map ->
                                    DialogUtils.hideBusyAnimation()
                                    val bioResponse = map["bio"]
                                    // True or false from isSuccessful; the bio is copied into
                                    // userProfile only when the body carries a profile.
                                    val bioSaved = bioResponse?.let { t1 ->
                                        if (t1.isSuccessful) {
                                            t1.body()?.userProfile?.let { updatedProfile ->
                                                userProfile.sDescription = updatedProfile.sDescription
                                            }
                                        }
                                        t1.isSuccessful
                                    }

                                    val usernameResponse = map["username"]
                                    val usernameSaved = usernameResponse?.let { t1 ->
                                        if (t1.isSuccessful) {
                                            t1.body()?.userProfile?.let { updatedProfile ->
                                                userProfile.sUserName = updatedProfile.sUserName
                                            }
                                        }
                                        t1.isSuccessful
                                    }

                                    // Example: username returns 200 and bio returns 500 gives
                                    // bioSaved false, so a warning is shown and preferences stay
                                    // untouched, though userProfile in memory already holds the
                                    // new name.
                                    if (bioSaved == true && usernameSaved == true) {
                                        // Reloads the stored profile so fields saved meanwhile,
                                        // such as an avatar from the upload handler, are kept and
                                        // only the two text fields are overwritten.
                                        val storedProfile = PreferencesUtils.getUserProfile(UnlockedApplication.getInstance().currentContext) ?: userProfile
                                        storedProfile.sDescription = userProfile.sDescription
                                        storedProfile.sUserName = userProfile.sUserName
                                        PreferencesUtils.saveUserProfile(storedProfile)
                                        this.dismiss()
                                    } else {
                                        DialogUtils.showGenericServerWarning()
                                    }
                                },
                                Consumer<Throwable> { _ ->
                                    DialogUtils.hideBusyAnimation()
                                    DialogUtils.showGenericServerWarning()
                                }
                        )
        )
    }

    /**
     * onSave runs after the fragment's own dismiss, so callers see the dialog gone.
     */
    override fun dismiss() {
        super.dismiss()
        onSave?.invoke()
    }

    /**
     * Collects only the missing permissions among read storage, write storage and camera and
     * requests just those with REQUEST_ID_MULTIPLE_PERMISSIONS. Example: camera granted, storage
     * not, so two are requested and false is returned. True means all three are already granted.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val readExternalStoragePermission = ContextCompat.checkSelfPermission(mContext!!, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeExternalStoragePermission = ContextCompat.checkSelfPermission(mContext!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(mContext!!, android.Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()
        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Each permission starts as granted and is overwritten by the returned results, so one that
     * was already granted and not asked this round still counts as granted. Empty grantResults
     * leaves everything as is with no dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                val perms = HashMap<String, Int>()
                perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    var i = 0
                    val permissionsLength = permissions.size
                    while (i < permissionsLength) {
                        perms[permissions[i]] = grantResults[i]
                        i++
                    }
                    // Check for storage and camera permissions
                    if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                            perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                            perms[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
                        // All three granted, so the picker overlay opens straight away.
                        openCameraDialog()
                    } else {
                        //if user is in 'Never Ask again' case
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        UnlockedApplication.getInstance().currentActivity,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(
                                        UnlockedApplication.getInstance().currentActivity,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(
                                        UnlockedApplication.getInstance().currentActivity,
                                        android.Manifest.permission.CAMERA)) {

                            Toast.makeText(mContext!!, "Go to App settings and enable permissions", Toast.LENGTH_SHORT).show()

                            DialogUtils.showMultiActionDialog(UnlockedApplication.getInstance().currentActivity,
                                    getString(R.string.permission_needed),
                                    getString(R.string.permission_msg),
                                    getString(R.string.go_to_app_settings),
                                    getString(R.string.cancel_text),
                                    { startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", UnlockedApplication.getInstance().currentContext.packageName, null))) })

                        } else {
                            // The user has given "DONT Give access"
                            // Give the proper reason for accepting the permission and call it again
                            DialogUtils.showUniActionDialog(UnlockedApplication.getInstance().currentActivity,
                                    getString(R.string.permission_needed),
                                    getString(R.string.permission_msg),
                                    getString(R.string.ok_text)
                            ) {
                                // Asks again for whatever is still missing; its return value is
                                // ignored because the answer arrives back through this method.
                                checkAndRequestPermissions()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows the camera/gallery/cancel overlay that sits inside the dialog layout.
     */
    fun openCameraDialog() {
        clCameraDialog.visibility = View.VISIBLE
    }

    /**
     * gallery and capture image and createTemp file
     */
    private fun takePicture() {
        // If no app can take pictures, nothing happens and no message is shown.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mContext!!.packageManager) != null) {
            // Create the File where the uri should go
            val photoFile: File? = try {
                // createImageFile also records the paths that onActivityResult uses for the camera
                // result.
                createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                null
            }

            // Continue only if the File was successfully created
            photoFile?.also {
                // The authority string has to match a FileProvider declared for the app, or
                // getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                        UnlockedApplication.getInstance().currentContext,
                        "com.valvolio.app.provider",
                        it)
                // The camera writes the full image to this file, so the result is read from the
                // file path, not from the returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
            }

        }
    }

    /**
     * Lets any app that returns content pick an image of any subtype; the chosen URI arrives in
     * onActivityResult's data.
     */
    private fun chooseFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_FILE_REQUEST_CODE)
    }

    /**
     * Builds the camera target DIRECTORY_PROFILE plus "/<username>.png" and stores its path in
     * both path fields. An existing directory is emptied first, so only one avatar file stays
     * there. Constructing File only builds a path; the camera creates the file when it writes.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val userProfile = PreferencesUtils.getUserProfile(context!!)!!
        val imageFileName = "/" + userProfile.sUserName + ".png"
        val directory = File(MiscConstants.DIRECTORY_PROFILE)
        if (!directory.exists()) {
            directory.mkdirs()
        } else {
            // means any file exist on the directory
            for (file in directory.listFiles()) {
                file.delete()
            }
        }
        var image: File? = null
        try {
            image = File(MiscConstants.DIRECTORY_PROFILE + imageFileName)
        } catch (e: IOException) {
            e.printStackTrace()
        }

// Save a file: path for use with ACTION_VIEW intents
        if (image != null) {
            // For username "alice" this gives "file:" plus the absolute path ending in
            // "/alice.png"; the camera branch later cuts "/alice.png" from it.
            mCurrentPhotoPath = "file:" + image.absolutePath
            mCurrenttop = image.absolutePath
        }
        return image
    }

    /**
     * image back activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The profile supplies the username used to name the saved avatar.
        val userProfile = PreferencesUtils.getUserProfile(context!!)!!
        if (requestCode == SELECT_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val fileUri = data?.data
                Log.d("f", "File Uri: " + fileUri!!.toString())
                val activity = UnlockedApplication.getInstance().currentActivity
                val mContentResolver = activity.contentResolver
                // For content URIs the extension comes from the resolver's MIME type, for example
                // image/jpeg gives "jpg"; for other schemes it is taken from the path's URL form.
                val fileExtension: String = if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) {
                    val mimeType = mContentResolver.getType(fileUri)
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                } else {
                    MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(fileUri.path)).toString())
                }

                // The image is accepted only if MiscUtils resolves a file path and accepts the
                // extension; otherwise a warning is shown and imageFileName keeps its earlier
                // value.
                val realpath = MiscUtils.getPath(fileUri)
                val isPath = (realpath != null)

                var isValidFile = false
                isValidFile = MiscUtils.checkIsValidFile(fileExtension)

                if (isValidFile && isPath) {

                    val avatarPath = "/" + userProfile.sUserName + ".png"
                    // Setting this enables the upload on Save; it names the file written below,
                    // not the picked one.
                    imageFileName = avatarPath
                    val directory = File(MiscConstants.DIRECTORY_PROFILE)
                    // Empties the avatar directory so the new copy is the only file there.
                    if (!directory.exists()) {
                        directory.mkdirs()
                    } else {
                        // means any file exist on the directory
                        for (file in directory.listFiles()) {
                            file.delete()
                        }
                    }
                    val image = File(MiscConstants.DIRECTORY_PROFILE + avatarPath)
                    val crr = mContext?.contentResolver
                    crr?.let {
                        // Writes an orientation-corrected copy of the picked image to
                        // DIRECTORY_PROFILE + "/<username>.png"; without a resolver nothing is
                        // written.
                        ImageUtils.fixImageOrientation(it, realpath, image, fileUri)
                    }

                    // The preview shows the picked source file through its resolved path, not the
                    // written copy.
                    setProfilePicImageView("file:" + realpath)

                } else {
                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, message = "Please select a valid file")
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // This takes the text from the last slash. For "file:/dir/alice.png" it gives
                // "/alice.png", the name under DIRECTORY_PROFILE.
                val filenameIndex = mCurrentPhotoPath.lastIndexOf("/")
                val avatarPath = mCurrentPhotoPath.substring(filenameIndex)
                imageFileName = avatarPath
                // Source and destination are the same camera file, so the orientation is corrected
                // in place.
                val source = Uri.parse(mCurrentPhotoPath)
                val destination = File(mCurrenttop)
                val crr = mContext?.contentResolver
                crr?.let {
                    ImageUtils.fixImageOrientation(it, mCurrenttop, destination, source)
                }
                setProfilePicImageView(mCurrentPhotoPath)
                // Removes any tint on the avatar so the photo shows in its own colours.
                ivProfilePic.clearColorFilter()
            }
        }
    }

    /**
     * The string is parsed as a URI, so local files need the "file:" scheme; loading uses the same
     * cache-free Glide options as the first avatar load.
     */
    fun setProfilePicImageView(imageUrl: String) {
        val anotherUri = Uri.parse(imageUrl)
        val userAvatar = ContextCompat.getDrawable(mContext!!, R.drawable.avatar_default)

        Glide.with(this).load(anotherUri).error(
                Glide.with(this).load(userAvatar)
        )
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .into(ivProfilePic)
        setAnimation(ivProfilePic)
    }

    /**
     * Uploads DIRECTORY_PROFILE + imageFileName as multipart: the user id in a text/plain part and
     * the image in the "profileImage" part, sent with its stored name such as "alice.png". A null
     * token is sent as an empty string.
     */
    private fun callUploadAvatarApi() {
        val userProfile = PreferencesUtils.getUserProfile(context!!)!!
        DialogUtils.showBusyAnimation()
        val descriptionString = "" + userProfile.nUserID
        val description = RequestBody.create(MediaType.parse("text/plain"), descriptionString)
        val file = File(MiscConstants.DIRECTORY_PROFILE + imageFileName)
        // The part is declared image/jpeg whatever the file's extension.
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        if (requestBody != null) {
            val fileToUpload = MultipartBody.Part.createFormData("profileImage", file.name, requestBody)
            val rri = RetrofitClient.createMedia()
            val uploadProfilePic = rri.callUploadProfilePic(userProfile.sToken
                    ?: "", userProfile.nUserID, fileToUpload, description
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
            // The busy animation started above is hidden by whichever handler receives the result.
            mCompositeDisposable.add(uploadProfilePic
                    .subscribe(
                            { response -> handleUploadProfilePicResponse(response) },
                            { error -> handleProfilePicError(error) }
                    ))
        }
    }

    /**
     * 200 saves the server's profile with the stored description and username copied in, so the
     * bio or name saved by the text update is kept whichever call finishes first. 201 shows the
     * server's message, and any other code shows a generic warning.
     */
    fun handleUploadProfilePicResponse(response: Response<UploadProfilePicResponse>) {
        when (response.code()) {
            200 -> {
                DialogUtils.hideBusyAnimation()
                response.body()?.let { uploadProfilePicResponse ->
                    val newProfile = uploadProfilePicResponse.userProfile
                    PreferencesUtils.getUserProfile(UnlockedApplication.getInstance().currentContext)?.let { stored ->
                        newProfile?.sDescription = stored.sDescription
                        newProfile?.sUserName = stored.sUserName
                    }
                    PreferencesUtils.saveUserProfile(newProfile)
                } ?: DialogUtils.showGenericServerWarning()
            }
            201 -> {
                DialogUtils.hideBusyAnimation()
                // A 201 with no body only hides the busy animation and shows nothing.
                response.body()?.let {
                    if (it.sMessage.isNotEmpty()) {
                        // A missing title falls back to a fixed title.
                        val sTitle = it.sTitle?.let { it1 -> it1 } ?: "Uh-Oh! \uD83D\uDE1E"
                        DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, sTitle,
                                it.sMessage, UnlockedApplication.getInstance().currentActivity.getString(R.string.ok_text))
                    } else
                        DialogUtils.showGenericServerWarning()
                }
            }
            else -> {
                DialogUtils.hideBusyAnimation()
                DialogUtils.showGenericServerWarning()
            }
        }
    }

    /**
     * Network or parsing failures in the upload stream end here.
     */
    fun handleProfilePicError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning()
    }

    /**
     * Plays the fade_in animation each time a new avatar image is set.
     */
    fun setAnimation(viewToAnimate: View) {
        val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }
}
