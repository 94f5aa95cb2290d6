/*
 * Lets the user pick a new profile picture from the camera or the gallery, preview it, and upload
 * it for the signed-in user. Tapping the avatar first checks runtime permissions, then shows an
 * in-layout chooser that launches either the camera or a content picker. onActivityResult writes
 * an orientation-fixed copy to the profile directory under a per-user name and records that name
 * in imageFileName. The Set button uploads the file built from that name on an IO thread; a
 * successful reply replaces the stored profile and closes the screen. The subscription lives in
 * mCompositeDisposable, which is cleared in onDestroy.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.models.UploadProfilePicResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.ImageUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class UpdateAvatarActivity : BaseActivity() {

  /**
   * Request codes that tell apart the gallery, permission and camera callbacks; they must stay
   * distinct, since onActivityResult and onRequestPermissionsResult branch on them.
   */
  private val SELECT_FILE_REQUEST_CODE = 111
  private val REQUEST_ID_MULTIPLE_PERMISSIONS = 121
  private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100

  @BindView(R.id.iv_profilepic)
  lateinit var ivProfilePic: ImageView
  @BindView(R.id.btn_setavatar)
  lateinit var btnSetAvatar: Button
  @BindView(R.id.cl_cameradialog)
  lateinit var clCameraDialog: ConstraintLayout

  /**
   * Set by createImageFile and read only when the camera returns: the first holds a "file:" URI
   * string for preview and Uri parsing, the second the bare absolute path used for the orientation
   * fix.
   */
  private var mCurrentPhotoPath: String = ""
  private var mCurrenttop: String = ""

  /**
   * Relative name of the file to upload, with a leading "/", appended to
   * MiscConstants.DIRECTORY_PROFILE; it stays empty until an image is picked and is emptied again
   * by removeProfilePic, and an empty value makes the Set button do nothing.
   */
  var imageFileName: String = ""
  var userProfile: UserProfile? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_update_avatar)
    ButterKnife.bind(this)
    setupWindowAnimations()
    initUserInterface()

    var title = getString(R.string.analytics_user_profile_edit_avatar)
    UnlockedAnalytics.pageVisit(title)
  }

  override fun getRootView(): View {
    return findViewById(R.id.update_avatar_root)
  }

  /**
   * Shows the avatar already stored on the cached profile, if it has one, and keeps that profile
   * for the upload's token and user id.
   */
  fun initUserInterface() {
    val typeface = MiscUtils.setTypeface(2)
    btnSetAvatar.typeface = typeface
    userProfile = userService.userProfile
    userProfile?.sAvatarFileName?.let { setProfilePicImageView(it) }
  }

  /**
   * Disk and memory caching are both turned off because each new picture reuses the same per-user
   * file name, so a cached copy would show the old image. If loading fails, the default avatar
   * drawable is shown instead, and the loader GIF appears while loading.
   */
  fun setProfilePicImageView(imageUrl: String) {
    val uri = Uri.parse(imageUrl)
    val good = ContextCompat.getDrawable(this, R.drawable.avatar_default)
    val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
      .load(uri)
      .error(Glide.with(this)
        .load(good))
      .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
      .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
      .apply(RequestOptions.skipMemoryCacheOf(true))
      .apply(RequestOptions.centerCropTransform())
    requestBuilder.into(ivProfilePic)
  }

  @OnClick(R.id.btn_back)
  fun onBackClick() {
    super.onBackPressed()
  }

  @OnClick(R.id.btn_setavatar)
  fun onSetAvatarClick() {
    uploadAvatarPic()
  }

  /**
   * The chooser opens right away only if every permission is already granted; otherwise it is
   * opened later from onRequestPermissionsResult.
   */
  @OnClick(R.id.iv_profilepic)
  fun onProfilePicClick() {
    if (checkAndRequestPermissions()) {
      openCameraDialog()
    }
  }

  @OnClick(R.id.btn_remove)
  fun onRemoveClick() {
    removeProfilePic()
  }

  @OnClick(R.id.tv_camera)
  fun onCameraClick() {
    clCameraDialog.visibility = View.GONE
    takePicture()
  }

  @OnClick(R.id.tv_gallery)
  fun onGalleryClick() {
    clCameraDialog.visibility = View.GONE
    chooseFile()
  }

  @OnClick(R.id.btn_cancel)
  fun onCancelClick() {
    clCameraDialog.visibility = View.GONE
  }

  fun openCameraDialog() {
    clCameraDialog.visibility = View.VISIBLE
  }

  /**
   * Only resets the preview and the pending name; files already written to the profile directory
   * stay on disk.
   */
  fun removeProfilePic() {
    ivProfilePic.setImageResource(R.drawable.avatar_default)
    imageFileName = ""
  }

  /**
   * Uploads only after a picture has been chosen. With no network a warning is shown, and with no
   * profile nothing happens at all.
   */
  fun uploadAvatarPic() {
    if(imageFileName.count() > 0) {
      if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
        if (userProfile != null) {
          callUploadAvatarApi()
        }
      } else {
        dialogService.showWarning(message = getString(R.string.internet_connection_error))
      }
    }
  }

  /**
   * The camera is asked to write its full-size photo to a file handed out through the FileProvider
   * authority. If no camera app can handle the intent, or the file cannot be created, the method
   * returns without any feedback.
   */
  private fun takePicture() {
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    if (takePictureIntent.resolveActivity(packageManager) != null) { // Create the File where the photo should go
      var photoFile: File? = null
      try {
        photoFile = createImageFile()
      } catch (ex: IOException) {
        return
      }
      val photoURI: Uri = FileProvider.getUriForFile(UnlockedApplication.instance.currentContext,
        "com.valvolio.app.provider",
        photoFile)

      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
      startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
    }
  }

  private fun chooseFile() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = "image/*"
    startActivityForResult(intent, SELECT_FILE_REQUEST_CODE)
  }

  /**
   * Clears the profile directory so only the new photo will remain, and names the file after the
   * user, e.g. sUserName "ana" gives "/ana.png". When the directory already existed,
   * removeProfilePic also resets the preview and empties imageFileName; onActivityResult sets the
   * name again once the camera succeeds.
   */
  private fun createImageFile(): File {
    val fileName = "/" + userProfile?.sUserName + ".png"
    val profile_dir =  File(MiscConstants.DIRECTORY_PROFILE)
    if (!profile_dir.exists()) {
      profile_dir.mkdirs()
    } else {
      for (profile_f: File in profile_dir.listFiles()) {
        profile_f.delete()
      }
      removeProfilePic()
    }
    val image = File(MiscConstants.DIRECTORY_PROFILE + fileName)
    mCurrentPhotoPath = "file:" + image.absolutePath
    mCurrenttop = image.absolutePath
    return image
  }

  /**
   * A canceled result in either branch leaves the preview and the pending name unchanged.
   */
  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == SELECT_FILE_REQUEST_CODE) {
      if (resultCode === Activity.RESULT_OK) {
        val fileUri = data?.data
        Log.d("f", "File Uri: " + fileUri!!.toString())
        val contentResolver = UnlockedApplication.instance.currentActivity.contentResolver

        // For content URIs the extension comes from the MIME type the resolver reports; for other
        // URIs it is taken from the path itself.
        val extension = if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) {
          //If scheme is a content
          val mime = MimeTypeMap.getSingleton()
          mime.getExtensionFromMimeType(contentResolver.getType(fileUri))
        } else {
          MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(fileUri.getPath())).toString())
        }

        val filePath = MiscUtils.getPath(fileUri)
        // Proceeds only if MiscUtils accepts the extension and the URI can be turned into a file
        // path; otherwise the user is warned and nothing changes.
        if (MiscUtils.checkIsValidFile(extension) && filePath!=null) {
          imageFileName = "/" + userProfile?.sUserName + ".png"
          val profile_dir =  File(MiscConstants.DIRECTORY_PROFILE)
          if (!profile_dir.exists()) {
            profile_dir.mkdirs()
          } else {
            // Other files are deleted first, so the directory holds just the copy written below.
            for (profile_f: File in profile_dir.listFiles()) {
              profile_f.delete()
            }
          }
          val file = File(MiscConstants.DIRECTORY_PROFILE + imageFileName)
          // The orientation-corrected image goes to the per-user file, which is the one the upload
          // sends, while the preview below loads from the original picked path.
          ImageUtils.fixImageOrientation(contentResolver, filePath, file, fileUri)
          setProfilePicImageView("file:" + filePath)
        } else {
          dialogService.showWarning(message = "Please select a valid file")
        }
      }
    } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // Worked example: mCurrentPhotoPath "file:/dir/ana.png" has its last "/" just before
        // "ana.png", so the substring is "ana.png" and imageFileName becomes "/ana.png".
        val nStartOffset = mCurrentPhotoPath.lastIndexOf("/") + 1
        // keep the leading separator, as for gallery images, so the upload finds the file
        imageFileName = "/" + mCurrentPhotoPath.substring(nStartOffset)
        val cameraImageUri = Uri.parse(mCurrentPhotoPath)
        val file = File(mCurrenttop)
        val contentResolver = this.getContentResolver()
        // Corrects the photo's orientation, passing the bare path as both source and destination
        // file.
        ImageUtils.fixImageOrientation(contentResolver, mCurrenttop, file, cameraImageUri)
        setProfilePicImageView(mCurrentPhotoPath)
        ivProfilePic.clearColorFilter()
      }
    }
  }


  /**
   * Returns true only when storage read, storage write and camera access are all granted.
   * Otherwise it requests just the missing ones and returns false, and the answer arrives in
   * onRequestPermissionsResult.
   */
  private fun checkAndRequestPermissions(): Boolean {
    val writefilePermission = ContextCompat.checkSelfPermission(this,
      android.Manifest.permission.READ_EXTERNAL_STORAGE)
    val readfilePermission = ContextCompat.checkSelfPermission(this,
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)

    val listPermissionsNeeded = ArrayList<String>()

    if (writefilePermission != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    if (readfilePermission != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
    }
    if (!listPermissionsNeeded.isEmpty()) {
      ActivityCompat.requestPermissions(UnlockedApplication.instance.currentActivity,
        listPermissionsNeeded.toTypedArray(),
        REQUEST_ID_MULTIPLE_PERMISSIONS)
      return false
    }
    return true
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    Log.d("onRequest", "Permission callback called-------")
    when (requestCode) {
      REQUEST_ID_MULTIPLE_PERMISSIONS -> {
        // Every entry starts as granted, so a permission that was already held, and so was left
        // out of this request, does not count as a denial.
        val perms = HashMap<String, Int>()
        // Initialize the map with all permissions
        perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
        perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
        perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
        // Fill with actual results from user
        if (grantResults.isNotEmpty()) {
          for (i in permissions.indices)
            perms[permissions[i]] = grantResults[i]
          // Check for all permissions
          if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
            perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
            perms[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
            Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")// process the normal flow
            openCameraDialog()
            //else any one or more of the permissions are not granted
          } else {
            Log.d("onRequest", "Some permissions are not granted ask again ")
            //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
            //show the dialog saying its necessary and try again otherwise proceed with setup.
            val activity = UnlockedApplication.instance.currentActivity
            // A rationale can still be shown while the user has not chosen never to be asked
            // again, so the dialog's OK button simply asks once more.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
              ActivityCompat.shouldShowRequestPermissionRationale(activity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
              ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
              //show dialog
              dialogService.showUniActionDialog(getString(R.string.permission_needed),
                getString(R.string.permission_msg),
                getString(R.string.ok_text),
                {
                  checkAndRequestPermissions()
                })
            } else {
              // Here every denied permission is permanently denied, so the only way forward is the
              // app's system settings page, opened by the dialog's first action.
              val toast = Toast.makeText(this, "Go to App settings and enable permissions", Toast.LENGTH_SHORT)
              toast.show()
              //permission is denied (and never ask again is  checked)
              //shouldShowRequestPermissionRationale will return false
              //navigate to settings and enable the permissions manually
              dialogService.showMultiActionDialog(getString(R.string.permission_needed),
                getString(R.string.permission_msg),
                getString(R.string.go_to_app_settings),
                getString(R.string.cancel_text),
                {
                  val  intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                  intent.data = Uri.fromParts("package", packageName, null)
                  startActivity(intent)
                })
            }
          }
        }
      }
    }
  }

  /**
   * Sends the file as the "profileImage" multipart part, along with the user id as a text part and
   * the token and id as plain arguments. The network call runs on an IO thread and its result is
   * handled on the main thread. The busy animation shown here is hidden by both result handlers.
   */
  private fun callUploadAvatarApi() {
    if (userProfile != null) {
      dialogService.showBusyAnimation()
      val sToken = RequestBody.create(MediaType.parse("text/plain"), userProfile?.sToken ?: "")
      val nUserID = RequestBody.create(MediaType.parse("text/plain"), "${userProfile?.nUserID}")
      val file = File(MiscConstants.DIRECTORY_PROFILE + imageFileName)
      val fileReqBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
      var part: MultipartBody.Part?
      if (fileReqBody != null) {
        part = MultipartBody.Part.createFormData("profileImage", file.name, fileReqBody)
        mCompositeDisposable?.add(RetrofitClient.createMedia()
          .callUploadProfilePic(userProfile?.sToken ?: "",
            userProfile?.nUserID ?: 0,
            part, nUserID)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe({
            handleUploadProfilePicResponse(it)
          }, {
            handleProfilePicError(it)
          }))
      }

    }
  }


  /**
   * Only a 200 reply that has a body saves the returned profile and closes the screen; a 200 reply
   * with no body gets the generic warning. A 201 reply shows the server's title and message,
   * falling back to "Ups!" for the title, or the generic warning if the message is empty; a 201
   * reply with no body shows nothing. Every other code gets the generic warning.
   */
  fun handleUploadProfilePicResponse(response: Response<UploadProfilePicResponse>) {
    when (response.code()) {
      200 -> {
        dialogService.hideBusyAnimation()
        response?.body()?.let {
          userService.saveUserProfile(it.userProfile)
          super.onBackPressed()
        } ?: dialogService.showGenericServerWarning()
      }
      201 -> {
        dialogService.hideBusyAnimation()
        response?.body()?.let {
          if (it.sMessage.count() != 0) {
            dialogService.showWarning(it.sTitle ?: "Ups!",
              it.sMessage,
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
   * Any transport or parsing failure is reported with the same generic warning, and the error
   * itself is not shown.
   */
  fun handleProfilePicError(error: Throwable) {
    dialogService.hideBusyAnimation()
    dialogService.showGenericServerWarning()
  }


  override fun onDestroy() {
    super.onDestroy()
    // Disposes of any upload still in flight so its callbacks cannot reach the dialogs of a
    // destroyed activity.
    mCompositeDisposable?.clear()
  }


  /**
   * On Lollipop and later, the screen slides in and out from the top over 200 ms, with a
   * transparent status bar and a 500 ms background fade; older versions skip all of this.
   */
  private fun setupWindowAnimations() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val durationTime: Long = 200 // change the speed of sliding.
      val slide: Slide = Slide()
      slide.duration = durationTime
      slide.slideEdge = Gravity.TOP // to slide from top
      val window = window
      window.statusBarColor = ContextCompat.getColor(this, R.color.colortransparent)
      window.enterTransition = slide

      // animation for exit by sliding.
      window.exitTransition = slide
      window.transitionBackgroundFadeDuration = 500
      window.setBackgroundDrawableResource(R.drawable.window_fadebackground)
    }
  }

}
