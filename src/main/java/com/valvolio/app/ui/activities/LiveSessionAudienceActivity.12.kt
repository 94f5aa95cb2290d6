package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.Toast
import butterknife.BindView
import com.brameren.room.ImmutableRoom
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.animationhelper.BaseViewAnimator
import com.valvolio.app.helper.animationhelper.TadaAnimator
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.ui.adapters.GiftGridRecyclerAdapter
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    lateinit var liveSessionModel: LiveSessionModel

    @BindView(R.id.rv_giftgrid)
    lateinit var rvGiftGrid:RecyclerView

    private lateinit var giftGridRecyclerAdapter: GiftGridRecyclerAdapter

    private var musicIntentReceiver: LiveSessionAudienceActivity.MusicIntentReceiver? = null
    
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 1

    private var phenixSubscriber: PhenixSubscriber? = null

    private var secondPhenixSubscriber: PhenixSubscriber? = null

    var phenixLocalPublisher: PhenixPublisher? = null

    private var phenixCore: PhenixCore? = null


    fun stopLocalPublishing() {
        // Only the view changes are posted to the UI thread; the publisher teardown below runs on
        // the caller's thread.
        runOnUiThread {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_stopliverecord).visibility = View.GONE
            flSecondVideoViewContainer.visibility = View.GONE
            ivSubviewCamera.visibility = View.GONE
        }

        phenixLocalPublisher?.stopLocalRender()
        // Clearing the field makes the permission callback pass false for the local publisher on
        // its next multi-stream request.
        this@LiveSessionAudienceActivity.phenixLocalPublisher = null
        phenixSubscriber?.resetRenderOptionWithAEC(false)
    }


    /**
     * function to check permission granted
     */
    fun checkAndRequestPermissions(): Boolean {
        val read = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val write = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Below API 16 (Jelly Bean), RECORD_AUDIO counts as granted and is never requested.
        val recordAudio = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
        else
            PackageManager.PERMISSION_GRANTED
        val camera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)

        val listPermissionsNeeded = ArrayList<String>()

        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO)
        }
        // A false return means a request is now pending, and its answer comes to
        // onRequestPermissionsResult with REQUEST_ID_MULTIPLE_PERMISSIONS.
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(UnlockedApplication.instance.currentActivity,
                listPermissionsNeeded.toTypedArray<String>(),
                REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Handles the result of the permission request
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray,
    ) {
        Log.d("onRequest", "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                val perms: MutableMap<String, Int> = HashMap()
                // Initialize the map with all permissions
                perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for all permissions
                    if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("onRequest",
                            "read & write external storage & read phone state & camera services permission granted")

                                // This resumes the multi-stream request only if the core exists,
                                // and says whether a local publisher is still active.
                                if(phenixCore != null) finalRequestForMultiStream(liveSessionModel.nBroadcastSessionID, phenixLocalPublisher != null)

                    } else {
                        Log.d("onRequest", "Some permissions are not granted ask again ")

                        // A true rationale for any one permission means the user may still be
                        // asked. The dialog's only action closes the screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.RECORD_AUDIO)
                        ) {
                            dialogService.showUniActionDialog(
                                getString(R.string.permission_needed),
                                getString(R.string.permission_msg),
                                getString(R.string.ok_text)) {

                                finish()
                            }
                        } else {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            val toast = Toast.makeText(this,
                                "Go to App settings and enable permissions",
                                Toast.LENGTH_SHORT)
                            toast.show()

                            // Here every rationale check was false. Cancel closes the screen,
                            // while the settings button leaves it open.
                            dialogService.showMultiActionDialog(
                                getString(R.string.permission_needed),
                                getString(R.string.permission_msg),
                                getString(R.string.go_to_app_settings),
                                getString(R.string.cancel_text),
                                positiveCB = {
                                    val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                                    startActivity(intent)
                                },
                                negativeCB = {
                                    finish()
                                })
                        }
                    }
                }
            }
        }
    }


    fun setCrossFadeVisibleAnimation(viewToAnimate: View) {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        viewToAnimate.alpha = 0f
        viewToAnimate.visibility = View.VISIBLE

        // Animate the content view to 100% opacity, and clear any animation listener set on the view.
        viewToAnimate.animate().alpha(1f).setDuration(500).setListener(null)
    }

    fun setCrossFadeInVisibleAnimation(viewToAnimate: View) {
        // Animate the view to 0% opacity. After the animation ends, set its visibility to GONE

        viewToAnimate.animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                viewToAnimate.visibility = View.GONE
            }
        })
    }

    /*******************************************************Grid Animation****************************************************************/

    private var gridAnimationTimer:Timer? = null
    fun startGridAnimation() {
        gridAnimationTimer = Timer()
        // The first tick comes after 1000 ms and later ones every 2500 ms, at a fixed rate.
        gridAnimationTimer?.scheduleAtFixedRate(MyTask(rvGiftGrid,giftGridRecyclerAdapter), 1000,2500)
    }

    /**
     * A cancelled Timer cannot be scheduled again, so startGridAnimation always builds a new one.
     */
    fun stopGridAnimation() {
        gridAnimationTimer?.cancel()
        gridAnimationTimer= null
    }

    inner class MyTask(val rvGiftGrid: RecyclerView, val giftGridRecyclerAdapter: GiftGridRecyclerAdapter):TimerTask() {
        /**
         * This runs on the Timer's background thread, so only the animation start is posted to the
         * UI thread.
         */
        override fun run() {

            val layoutManager = rvGiftGrid.getLayoutManager() as GridLayoutManager
            val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition()


            val minRange = firstVisibleItemIndex  //your min value
            val maxRange = lastVisibleItemIndex  //your max value
            val random = Random()
            // Both ends are inclusive: with positions 3 to 8 visible, nextInt(6) gives 0 to 5, so
            // index is 3 to 8. When nothing is visible both positions are RecyclerView.NO_POSITION
            // (-1), and index comes out as -1.
            val index = random.nextInt(maxRange - minRange + 1) + minRange

            val view = giftGridRecyclerAdapter.getView(index)
            if(view!=null) {
                runOnUiThread {
                    setGridItemTadaAnimation(view)
                }
            }
        }

    }

    fun setGridItemTadaAnimation(view: View) {
        val tadaAnimator: BaseViewAnimator = TadaAnimator().setTarget(view).setDuration(1000).setRepeatTimes(2).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(0).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        tadaAnimator.start()
    }

    fun createRainAnimation(v: View) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread {
            particleService.showRainHeartAnimation( v)
        }
    }


    /*****************************************************Audio headset connect/disconnect***********************************************************************/

    inner class MusicIntentReceiver  : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // The nullable equals gives false for a null action, so such intents are ignored.
            if (intent?.action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // -1 is the value used when the extra is absent, and it falls through to the else
                // branch.
                val state = intent?.getIntExtra("state", -1)
                // Plugging and unplugging both reset the render surfaces of both subscribers.
                when (state) {
                    0 -> {
                        Log.d("MusicIntentReceiver", "Headset is unplugged")
                        phenixSubscriber?.resetRenderSurfaces()
                        secondPhenixSubscriber?.resetRenderSurfaces()
                    }
                    1 -> {
                        Log.d("MusicIntentReceiver", "Headset is plugged")
                        phenixSubscriber?.resetRenderSurfaces()
                        secondPhenixSubscriber?.resetRenderSurfaces()
                    }
                    else -> {
                        Log.d("MusicIntentReceiver", "I have no idea what the headset state is")
                    }
                }
            }
        }

    }


    /*****************************************lifecycle callbacks*****************************************************/

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(musicIntentReceiver)
    }


    override fun onCreateRoom(immutableRoom: ImmutableRoom?) {

    }
    override fun onSnapShotListener() {

    }

}
