/*
 * Shows a welcome screen drawn under a see-through status bar. The background comes from a server
 * asset if one is stored, and that asset is used only once. Back presses are ignored. The only way
 * out is the button, whose taps pass through a throttled PublishSubject and finish the activity
 * with GOTO_WELCOME_SCREEN as the result.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.PreferencesUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class UnlockedWelcomeActivity: BaseActivity() {

    private lateinit var backgroundImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags and system UI visibility are set before the content view is inflated.
        makeTranslucentStatusbar()
        setContentView(R.layout.activity_unlocked_welcome)
        initUserInterface()

        // Custom background image from the stored server asset
        val serverAsset = PreferencesUtils.getServerAsset("welcome-image")
        // The asset is deleted once its image is loaded, so later launches show the layout's own
        // background unless a new asset is stored.
        serverAsset?.let { asset ->
            if (asset.value != null) {
                setBackgroundImageView(asset.value!!)

                // Remove the used asset
                PreferencesUtils.deleteServerAsset(asset.asset)
            }
        }
    }

    override fun getRootView(): View? {
        return null
    }

    /**
     * The empty override swallows back presses, so the caller only gets the result set by the
     * button.
     */
    override fun onBackPressed() {
        //Disabled the system back button on welcome screen
    }

    /**
     * Button taps are turned into events here so they can be throttled before they finish the
     * activity.
     */
    val grabBadgePublisher: PublishSubject<Int> = PublishSubject.create()

    private fun initUserInterface() {
        val btnShowSigin = findViewById<Button>(R.id.btn_welcomescreen)
        backgroundImage = findViewById(R.id.backgroundImage)
        setupGrabBadgeAction()

        btnShowSigin.setOnClickListener {
            grabBadgePublisher.onNext(0)
        }
    }

    /**
     * throttleFirst lets through the first tap in each 500 ms window. With taps at 0 ms and 300
     * ms, only the first sets the result and finishes.
     */
    private fun setupGrabBadgeAction() {
        mCompositeDisposable.add(
            grabBadgePublisher.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The caller reads GOTO_WELCOME_SCREEN as its result code to know the welcome
                    // step was passed.
                    setResult(ActivityCodes.GOTO_WELCOME_SCREEN)
                    finish()
                }
        )
    }

    /**
     * KitKat only (API 19–20) gets the translucent-status flag. From KitKat up, the layout draws
     * behind the status bar. From Lollipop up, the flag is cleared again and the bar is painted
     * transparent.
     */
    fun makeTranslucentStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //On KitKat the statusbar is made translucent with the window flag
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Let the layout draw behind the statusbar
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //clearing the FLAG_TRANSLUCENT_STATUS flag
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)

            //finally change the color
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Sets or clears the given bits in the window's flags. For example, flags 0b0101 with bits
     * 0b0100 and on = false gives 0b0101 and 0b1011 = 0b0001. The attributes are then assigned
     * back so the window applies them.
     */
    fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val window = activity.window
        val layoutParams = window.attributes
        if (on) {
            layoutParams.flags = layoutParams.flags or bits
        } else {
            layoutParams.flags = layoutParams.flags and bits.inv()
        }
        window.attributes = layoutParams
    }

    /**
     * Loads the image from the given URL with a loader GIF as placeholder, and falls back to the
     * paywall drawable if the load fails. Disk and memory caching are off, so the image is fetched
     * each time it loads. It is center-cropped into backgroundImage.
     */
    private fun setBackgroundImageView(imageUrl: String) {
        val uri = Uri.parse(imageUrl)
        val fallbackDrawable = ContextCompat.getDrawable(this, R.drawable.paywall_background)

        val thumbnailRequest = Glide.with(this)
            .load(uri)
            .error(Glide.with(this).load(fallbackDrawable))
            .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .apply(RequestOptions.centerCropTransform())

        thumbnailRequest.into(backgroundImage)
    }
}
