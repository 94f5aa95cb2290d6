/*
 * Shows the avatar step of registration and turns taps into RxJava events. Each of the button and
 * two image views pushes into its own PublishSubject, whose subscription throttles taps, switches
 * to the main thread, and then either calls back into the host RegistrationActivity to upload or
 * remove the avatar, or starts the camera flow. The camera flow first checks storage and camera
 * permissions; if any are missing it requests them, and onRequestPermissionsResult re-enters that
 * flow once all three are granted or otherwise shows a rationale or settings dialog. Image
 * addresses arrive from outside through setImageViewSubject and are loaded with Glide. All
 * subscriptions share one CompositeDisposable that onDestroy clears.
 */
package com.valvolio.app.ui.fragments

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.MiscUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class AvatarFragment : Fragment(), View.OnClickListener {

    /**
     * Tap events for the set-avatar button; the emitted Int only signals a tap and the subscriber
     * never reads its value.
     */
    private val setAvatar: PublishSubject<Int> = PublishSubject.create()
    private val profilePic: PublishSubject<Int> = PublishSubject.create()
    private val removePic: PublishSubject<Int> = PublishSubject.create()
    /**
     * Each string emitted is parsed as a Uri and loaded into ivProfilePic on the main thread, but
     * only after onCreateView has subscribed, since a PublishSubject drops items sent before that.
     */
    var setImageViewSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Must be assigned by the owner before a permitted tap on the profile picture reaches
     * openCameraDialog; reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var openCameraSubject: PublishSubject<Int>

    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Taken from the application's current context when the fragment instance is constructed; used
     * for permission checks, Glide and the settings Uri.
     */
    var mContext: Context = UnlockedApplication.getInstance().currentContext
    private lateinit var btnSetAvatar: Button
    lateinit var ivProfilePic: ImageView
    private lateinit var ivRemovePic: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_avatar, container, false)

        // Clearing the previous container disposes subscriptions from an earlier view, so a
        // recreated view doesn't leave old subscribers reacting to the same subjects.
        mCompositeDisposable?.clear()
        mCompositeDisposable = CompositeDisposable()
        btnSetAvatar = view.findViewById(R.id.btn_setavatar) as Button
        ivProfilePic = view.findViewById(R.id.iv_profilepic) as ImageView
        ivRemovePic = view.findViewById(R.id.iv_removepic) as ImageView
        btnSetAvatar.typeface = MiscUtils.setTypeface(2)
        // Each setup call runs before its click listener is attached, so the subscription exists
        // before the first tap can emit.
        setupSetAvatar()
        btnSetAvatar.setOnClickListener { setAvatar.onNext(0) }

        setupProfilePic()
        ivProfilePic.setOnClickListener { profilePic.onNext(0) }

        setupRemovePic()
        ivRemovePic.setOnClickListener { removePic.onNext(0) }

        setupSetImageSrc()

        return view
    }

    private fun setupSetAvatar() {
        // throttleFirst passes the first tap and drops the rest within 500 ms, e.g. taps at 0, 200
        // and 600 ms give calls at 0 and 600. The cast throws ClassCastException if the host
        // activity is not a RegistrationActivity.
        mCompositeDisposable?.add(setAvatar.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    (activity as RegistrationActivity).uploadAvatarPic()
                })
    }

    private fun setupProfilePic() {
        mCompositeDisposable?.add(profilePic.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    openCameraDialog()
                })
    }

    private fun setupRemovePic() {
        mCompositeDisposable?.add(removePic.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { removeProfilePic() })
    }

    private fun setupSetImageSrc() {
        // Unthrottled: every URL emitted is loaded, and a later request replaces an earlier one on
        // the same ImageView.
        mCompositeDisposable?.add(setImageViewSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s -> setProfilePicImageView(s) })
    }

    private fun openCameraDialog() {
        // When permissions are missing this returns false after requesting them, and the camera
        // event is emitted later from onRequestPermissionsResult instead.
        if (checkAndRequestPermissions()) {
            openCameraSubject.onNext(0)
        }
    }

    private fun setProfilePicImageView(imageUrl: String) {
        val avtarUrl = Uri.parse(imageUrl)
        // Glide shows gif_loader while loading, falls back to the avatar_default drawable if the
        // main request fails, center-crops the result and caches with the AUTOMATIC strategy.
        val requestBuilder = Glide.with(mContext)
                .load(avtarUrl)
                .error(Glide.with(mContext)
                        .load(ContextCompat.getDrawable(mContext, R.drawable.avatar_default)))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
        requestBuilder.into(ivProfilePic)
        // Removes any color filter on the view so the loaded picture shows in its own colors.
        ivProfilePic.clearColorFilter()
    }

    private fun removeProfilePic() {
        // Resets the view locally first, then tells the activity to drop its avatar.
        ivProfilePic.setImageResource(R.drawable.avatar_default)
        (activity as RegistrationActivity).removeAvatarPic()
    }

    override fun onClick(v: View?) {

    }

    /**
     * Hold of camera access till all required permission are not granted
     */
    private fun checkAndRequestPermissions(): Boolean {
        // Collects each permission not yet granted so one system dialog asks for all missing ones
        // together.
        val readExternalStorage = ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE)
        val writeExternalStorage = ContextCompat
                .checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE)
        val camera = ContextCompat
                .checkSelfPermission(mContext, CAMERA)
        val listPermissionsNeeded = ArrayList<String>()

        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE)
        }
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE)
        }

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(CAMERA)
        }

        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult under the request code below.
        if (listPermissionsNeeded.isNotEmpty()) {
            requestPermissions(listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("onRequest", "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Starts all three as granted so only permissions present in this result can mark
                // one denied; e.g. if only CAMERA was requested and refused, the map holds two
                // granted and one denied.
                val perms = HashMap<String, Int>()
                perms.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
                perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
                perms.put(CAMERA, PackageManager.PERMISSION_GRANTED)

                // An empty result array arrives when the request was interrupted; nothing is done
                // then.
                if (grantResults.isNotEmpty()) {

                    for (i in permissions.indices)
                        perms.put(permissions[i], grantResults[i])

                    if (perms[READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[CAMERA] == PackageManager.PERMISSION_GRANTED) {
                        // With all three granted, calling the camera path again now passes the
                        // check and emits on openCameraSubject.
                        Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")
                        // process the normal flow

                        openCameraDialog()

                    } else {
                        //else any one or more denied
                        Log.d("onRequest", "Some permissions are not granted ask again ")
                        // shouldShowRequestPermissionRationale is true when a permission was
                        // refused without the user choosing not to be asked again; the dialog's OK
                        // action then repeats the request. When all three return false, the user
                        // is pointed to system settings instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity, READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity, WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity, CAMERA)) {

                            DialogUtils.showUniActionDialog(UnlockedApplication.getInstance().currentActivity,
                                    getString(R.string.permission_needed),
                                    getString(R.string.permission_msg),
                                    getString(R.string.ok_text),
                                    { checkAndRequestPermissions() })
                        } else {
                            val toast = Toast.makeText(mContext, "Go to App settings and enable permissions", Toast.LENGTH_SHORT)
                            toast.show()
                            DialogUtils.showMultiActionDialog(UnlockedApplication.getInstance().currentActivity,
                                    getString(R.string.permission_needed),
                                    getString(R.string.permission_msg),
                                    getString(R.string.go_to_app_settings),
                                    getString(R.string.cancel_text),
                                    {
                                        // Opens this app's details page in system settings,
                                        // addressed by a package: Uri built from the context's
                                        // package name.
                                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", mContext.packageName, null))
                                        startActivity(intent)
                                    })
                        }
                    }
                } //grantResults.length
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription so no tap or URL event reaches the fragment after
        // destruction.
        mCompositeDisposable?.clear()
    }

    companion object {
        /**
         * Lets onRequestPermissionsResult recognise the answer to this fragment's own permission
         * request.
         */
        private const val REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    }

}
