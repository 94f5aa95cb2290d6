/*
 * Shows a dialog for one upcoming broadcast session, lets the user follow or unfollow its
 * broadcaster, and can add the session to the device calendar with a reminder. The dialog is
 * filled from the session model in onCreateDialog, and button clicks start the network and
 * calendar paths. Follow and unfollow requests go through RetrofitClient on an IO thread and
 * return on the main thread to handleFollowUnFollowResponse; a successful response then refreshes
 * the stored follow list through callFollowDetailApi and handleFollowDetailsResponse. Adding to
 * the calendar first checks calendar permissions, and the permission result can call addEvent
 * itself. The services are injected in onAttach, and the pending subscriptions are cleared in
 * onDestroy.
 */
package com.valvolio.app.ui.dialogs

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.models.FollowAndUnFollowResponse
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.DialogService
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.UserService
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

import retrofit2.Response
import com.google.gson.Gson

/**
 * Holds the session model for its whole lifetime; every text, timestamp and broadcaster ID shown
 * or sent is read from it.
 */
class UpcomingShowsDialog(val upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(Gson().fromJson("{}", UpcomingBroadcastSessionModel::class.java))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the framework re-created this fragment, possibly through the
        // no-argument constructor with an empty model; turning off showsDialog before dismissing
        // stops onCreateDialog from being run against that model.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    /**
     * Filled by the Dagger injection in onAttach, so it must not be read before the fragment is
     * attached.
     */
    @Inject
    lateinit var userService: UserService


    private lateinit var tvFollow: TextView
    private lateinit var tvUnFollow: TextView
    private lateinit var llAddCalendar: LinearLayout
    private lateinit var tvUsername: TextView
    private lateinit var tvDateTime: TextView
    private lateinit var tvDescription: TextView
    private lateinit var ivProfilepic: ImageView
    /**
     * Set in onAttach; onCreateDialog, addEvent and the permission code dereference it with !!, so
     * they depend on the fragment being attached.
     */
    private var mContext: Context? = null

    /**
     * Copied from the model in onCreateDialog; both are parsed as epoch milliseconds for display
     * and for the calendar event.
     */
    private var sessionStartTimestamp: String? = null
    private var sessionEndTimestamp: String? = null

    @Inject
    lateinit var dialogService: DialogService

    /**
     * Collects each API subscription so that onDestroy can drop all pending responses at once.
     */
    private var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Read once at construction, so it keeps the model's broadcaster ID even if the model is
     * changed later.
     */
    private var broadcasterID = upcomingBroadcastSessionModel.nBroadcasterId

    /**
     * Called after each dismiss, including the dismiss after a calendar event is added and the one
     * in onCreate after a restore; a restored instance has no listener, so nothing is called then.
     */
    var onSave: (() -> Unit)? = null


    /**
     * Runs before onCreateDialog, so mContext and both injected services are ready when the dialog
     * is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.w("UpcomingShowsDialog", "onAttach")
        this.mContext = context
        // Both modules cast the host activity to AppCompatActivity, so this dialog can only be
        // attached to such an activity.
        DaggerServiceComponent.builder()
                .baseServiceModule(BaseServiceModule(activity as AppCompatActivity))
                .particleServiceModule(ParticleServiceModule(activity as AppCompatActivity))
                .build()
                .inject(this)

    }

    /**
     * Builds the content view by hand and wraps it in an AlertDialog; no dialog fragment layout is
     * used.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The root is null because the AlertDialog below becomes the parent of this view.
        val view = inflater.inflate(R.layout.dialog_upcoming_shows, null)

        llAddCalendar = view.findViewById(R.id.ll_addCalendar)
        tvUsername = view.findViewById(R.id.tv_username)
        tvDateTime = view.findViewById(R.id.tv_dateTime)
        tvDescription = view.findViewById(R.id.tv_description)

        ivProfilepic = view.findViewById(R.id.iv_profilepic)
        tvFollow = view.findViewById(R.id.tv_follow)
        tvUnFollow = view.findViewById(R.id.tv_unFollow)

        // Sets the first state of the follow buttons from the stored follow list before any click
        // handler is attached.
        checkAndUpdateFollowAndUnFollow()

        // A custom title takes precedence over the broadcaster's username.
        if (upcomingBroadcastSessionModel.sCustomTitle != null) {
            tvUsername.setText(upcomingBroadcastSessionModel.sCustomTitle)
        } else {
            tvUsername.setText(upcomingBroadcastSessionModel.sUsername)
        }

        // The avatar file name is loaded as a URI; if loading fails, Glide falls back to the
        // default avatar drawable request below.
        val myUri = Uri.parse(upcomingBroadcastSessionModel.sAvatarFileName)

        val unknownImage = ContextCompat.getDrawable(activity!!, R.drawable.avatar_default)
        val errorRequest = Glide.with(this).load(unknownImage)

        // Shows the loading GIF while the image loads and first draws a thumbnail at one tenth of
        // the full size.
        Glide.with(this)
                .load(myUri)
                .error(errorRequest)
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(ivProfilepic)

        setAnimation(ivProfilepic)

        sessionStartTimestamp = upcomingBroadcastSessionModel.sStartTime
        sessionEndTimestamp = upcomingBroadcastSessionModel.sEndTime

        // The start timestamp is read as epoch milliseconds and formatted four times with the
        // device's default time zone and US English names.
        try {

            val sdfDay = SimpleDateFormat("EEEE", Locale.US).format(Date(sessionStartTimestamp!!.toLong()))
            val sdfMonth = SimpleDateFormat("MMM", Locale.US).format(Date(sessionStartTimestamp!!.toLong()))
            val sdfHour = SimpleDateFormat("h:mm a", Locale.US).format(Date(sessionStartTimestamp!!.toLong()))
            val sdfDate = SimpleDateFormat("dd", Locale.US).format(Date(sessionStartTimestamp!!.toLong()))

            // For example, day 7 at 20:30 on a Friday in March gives "Friday, Mar 07 at 8:30 PM",
            // because "dd" pads the day to two digits and "h:mm a" gives a 12-hour time.
            val updatedDate = "$sdfDay, $sdfMonth $sdfDate at $sdfHour"

            tvDateTime.text = updatedDate

        } catch (e: IOException) {
            e.printStackTrace()
        }

        // With no custom description the text view is removed from the layout rather than left
        // empty.
        if (upcomingBroadcastSessionModel.sCustomDescrition != null) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = upcomingBroadcastSessionModel.sCustomDescrition
        } else {
            tvDescription.visibility = View.GONE
        }

        // The buttons are swapped before the request returns; callFollowApi swaps them back on a
        // non-200 code or an error.
        tvFollow.setOnClickListener {

            callFollowApi()
            tvFollow.visibility = View.GONE
            tvUnFollow.visibility = View.VISIBLE
        }

        // Shows Follow again at once; callUnFollowApi has no revert of its own, and the non-200
        // branches of handleFollowUnFollowResponse set Unfollow visible again.
        tvUnFollow.setOnClickListener {

            callUnFollowApi()
            tvFollow.visibility = View.VISIBLE
            tvUnFollow.visibility = View.GONE
        }

        // If permissions are missing, the request is started and addEvent runs later from
        // onRequestPermissionsResult once both are granted.
        llAddCalendar.setOnClickListener {

            if (checkAndRequestPermissions()) {
                addEvent()
            }
        }

        val alertDialog = AlertDialog.Builder(activity!!)
                .setView(view)
                .create()

        // A touch outside the dialog cancels it.
        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Inserts the session into the calendar provider, adds a reminder to it and confirms with a
     * dialog; it needs calendar permissions and the timestamps set by onCreateDialog.
     */
    fun addEvent() {

        val cr = mContext!!.contentResolver
        val timeZone = TimeZone.getDefault()

        val values = ContentValues()

        // CalendarContract expects DTSTART and DTEND in UTC milliseconds, which is how the model's
        // timestamps are already read for display.
        values.put(CalendarContract.Events.DTSTART, sessionStartTimestamp!!.toLong())
        values.put(CalendarContract.Events.DTEND, sessionEndTimestamp!!.toLong())
        // The event uses the model's summary and description, not the custom title and description
        // shown in the dialog.
        values.put(CalendarContract.Events.TITLE, upcomingBroadcastSessionModel.sSummary)
        values.put(CalendarContract.Events.DESCRIPTION, upcomingBroadcastSessionModel.sDescription)
        // The event is tagged with the device's current time zone ID.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
        // getDefaultCalendarId returns an owned Google calendar when one is found.
        values.put(CalendarContract.Events.CALENDAR_ID, getDefaultCalendarId())

        // If the provider rejects the insert, the method stops silently: no reminder, no
        // confirmation and no dismiss.
        val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values) ?: return

        // get the event ID that is the last element in the Uri
        val eventID: Long = uri.lastPathSegment.toLong()

        // Adds an alert 15 minutes before the start, linked through the new event ID.
        val reminderValues = ContentValues()
        reminderValues.put(CalendarContract.Reminders.MINUTES, 15)
        reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID)
        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues)

        val message = getString(R.string.event_added_title)
        val dialogMessage = getString(R.string.event_added_msg, upcomingBroadcastSessionModel.sUsername)
        val actionText = getString(R.string.ok_text)

        // The analytics event is logged and the dialog is dismissed only when the user presses the
        // confirmation action, and that dismiss then calls onSave.
        dialogService.showUniActionDialog(message, dialogMessage, actionText) {
            UnlockedAnalytics.addToGoogleCalendar(broadcasterID)
            dismiss()
        }
    }


    /**
     * Column order here fixes the index values declared below; only the ID and access-level
     * columns are read.
     */
    private val EVENT_PROJECTION: Array<String> = arrayOf(
            CalendarContract.Calendars._ID, // 0
            CalendarContract.Calendars.ACCOUNT_NAME, // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
            CalendarContract.Calendars.OWNER_ACCOUNT, // 3
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL // 4
    )

    private var PROJECTION_ID_INDEX: Int = 0
    private val PROJECTION_ACCOUNT_NAME_INDEX: Int = 1
    private val PROJECTION_DISPLAY_NAME_INDEX: Int = 2
    private val PROJECTION_OWNER_ACCOUNT_INDEX: Int = 3
    private val PROJECTION_CALENDAR_ACCESS_INDEX: Int = 4

    /**
     * Queries calendars of Google accounts and returns the ID of the first one whose access level
     * is owner. For example, rows (ID 3, read access) and (ID 5, owner) give 5. If no row matches,
     * 1 is returned.
     */
    private fun getDefaultCalendarId(): Long {
        val uri = CalendarContract.Calendars.CONTENT_URI
        if (uri != null) {
            val cur = mContext!!.contentResolver.query(uri,
                    EVENT_PROJECTION, "(${CalendarContract.Calendars.ACCOUNT_TYPE} = ?)", arrayOf("com.google"), null)
            // The cursor is closed both on the early return and after the loop.
            while (cur!!.moveToNext()) {
                val id: Long
                val ownerName: String

                // Get the field values
                id = cur.getLong(PROJECTION_ID_INDEX)
                // The access level is read as text and compared with the owner constant converted
                // to text.
                ownerName = cur.getString(PROJECTION_CALENDAR_ACCESS_INDEX)

                if (ownerName == CalendarContract.Calendars.CAL_ACCESS_OWNER.toString()) {
                    cur.close()
                    return id

                }

            }
            cur.close()
        }
        return 1L
    }

    /**
     * Decides the first button state from the follow list kept in preferences, which
     * handleFollowDetailsResponse updates.
     */
    fun checkAndUpdateFollowAndUnFollow() {
        val model = PreferencesUtils.getFollowList()
        val followerDetailList = model?.followerDetailModelList

        // Keeps only the entries for this dialog's broadcaster.
        val filteredList = followerDetailList?.filter { it.nBroadcasterID == upcomingBroadcastSessionModel.nBroadcasterId }

        // If the stored list is missing, filteredList is null and the comparison is false, so the
        // else branch runs; Follow is shown only when a stored list has no entry for this
        // broadcaster.
        if (filteredList?.size == 0) {
            tvFollow.visibility = View.VISIBLE
            tvUnFollow.visibility = View.GONE
        } else {
            tvFollow.visibility = View.GONE
            tvUnFollow.visibility = View.GONE
        }
    }

    /**
     * Does nothing when no user profile is stored; otherwise the busy animation stays on until the
     * follow-detail response or an error handler hides it.
     */
    private fun callFollowApi() {

        val userProfile = userService.userProfile
        if (userProfile != null) {
            dialogService.showBusyAnimation()
            val followandUnFollowRequest = FollowandUnFollowRequest(userProfile.nUserID, broadcasterID)
            val userSessionModel = UserSessionUtils.getUserSession()

            // Work is subscribed on the IO scheduler and observed on the main thread, so the
            // handlers below may change views.
            mCompositeDisposable?.add(RetrofitClient.create().follow(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, followandUnFollowRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // The shared handler runs first; for any code other than 200, the lines
                        // below then override the button state it set and show Follow again.
                        this.handleFollowUnFollowResponse(it)
                        if (it.code() != 200) {
                            tvFollow.visibility = View.VISIBLE
                            tvUnFollow.visibility = View.GONE
                        }
                    }, {
                        this.handleError(it)
                        tvFollow.visibility = View.VISIBLE
                        tvUnFollow.visibility = View.GONE
                    }))
        }
    }

    /**
     * Same request path as callFollowApi but with the unfollow call and without changing the
     * buttons after the response.
     */
    private fun callUnFollowApi() {

        val userProfile = userService.userProfile
        if (userProfile != null) {
            dialogService.showBusyAnimation()
            val followandUnFollowRequest = FollowandUnFollowRequest(userProfile.nUserID, broadcasterID)
            val userSessionModel = UserSessionUtils.getUserSession()

            mCompositeDisposable?.add(RetrofitClient.create().unFollow(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, followandUnFollowRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ this.handleFollowUnFollowResponse(it) }, { this.handleError(it) }))
        }
    }

    /**
     * Shared by follow and unfollow. A 200 with a body moves on to refreshing the follow list; 201
     * shows the server's own message; 500 reads the error body; any other code shows the generic
     * warning.
     */
    fun handleFollowUnFollowResponse(response: Response<FollowAndUnFollowResponse>) {
        val result = response.body()
        val statusCode = response.code()
        when (statusCode) {
            200 -> {
                // On success the busy animation is left on, because handleFollowDetailsResponse
                // hides it after the refresh.
                if (result == null || result.followAndUnFollowModel == null) {
                    dialogService.showGenericServerWarning()
                    return

                } else {
                    callFollowDetailApi()
                }


            }
            201 -> {
                tvFollow.visibility = View.GONE
                tvUnFollow.visibility = View.VISIBLE
                dialogService.hideBusyAnimation()
                if (result != null && result.sMessage != null) {

                    // The server's title is used when present, otherwise a fixed fallback title.
                    val title = result.sTitle ?: "Uh-Oh! \uD83D\uDE14"
                    val message = result.sMessage
                    val actionText = getString(R.string.ok_text)
                    dialogService.showWarning(title, message, actionText)
                } else {
                    dialogService.showGenericServerWarning()
                }

            }
            500 -> {
                tvFollow.visibility = View.GONE
                tvUnFollow.visibility = View.VISIBLE
                dialogService.hideBusyAnimation()
                try {
                    // The error body is read into a string once, and both fields are parsed from
                    // that string.
                    val jsonObject = response.errorBody()
                    val jsonString = jsonObject?.string()
                    val jsonCode = JsonParser().parse(jsonString).asJsonObject.get("code")
                    val errCode = jsonCode.asString

                    val jsonMessage = JsonParser().parse(jsonString).asJsonObject.get("message")
                    val errMessage = jsonMessage.asString
                    val userProfile = userService.userProfile
                    // An "invalid_token" code or a missing profile removes the stored user profile
                    // and shows the server's message; any other 500 code shows the generic
                    // warning.
                    if (errCode.equals("invalid_token") || userProfile == null) {
                        PreferencesUtils.deleteUserProfileFromPref()
                        if (errMessage != null) {
                            dialogService.showWarning(message = errMessage)
                        }
                    } else {
                        dialogService.showGenericServerWarning()
                    }

                } catch (e: Exception) {
                    tvFollow.visibility = View.GONE
                    tvUnFollow.visibility = View.VISIBLE
                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }

            }
            else -> {
                // Any parse failure in the 500 branch also ends in the catch block above, which
                // shows the same generic warning.
                tvFollow.visibility = View.GONE
                tvUnFollow.visibility = View.VISIBLE
                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
        }

    }


    /**
     * Fetches the user's full follow list after a follow or unfollow; it shows no busy animation
     * of its own because the caller's animation is still running.
     */
    fun callFollowDetailApi() {

        val userProfile = userService.userProfile
        if(userProfile != null)
        {
            val followDetailsRequest = FollowDetailsRequest(userProfile.nUserID)
            val userSessionModel = UserSessionUtils.getUserSession()

            // Same threading as the follow calls: network on IO, result on the main thread.
            mCompositeDisposable?.add(RetrofitClient.create().followDetails(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, followDetailsRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ this.handleFollowDetailsResponse(it) }, { this.handleError(it) }))
        }
    }

    /**
     * Hides the busy animation before looking at the code, so every branch ends with it hidden.
     */
    fun handleFollowDetailsResponse(response: Response<FollowDetailsResponse>) {
        val followDetailsResponse = response.body()

        dialogService.hideBusyAnimation()

        when (response.code()) {
            200 -> {
                // The stored list is replaced only when the response carries a list;
                // checkAndUpdateFollowAndUnFollow reads it the next time this dialog is built.
                if (followDetailsResponse == null || followDetailsResponse.followerDetailModelList == null) {
                    dialogService.showGenericServerWarning()
                    return

                } else {
                    PreferencesUtils.saveFollowList(followDetailsResponse)
                }

            }
            // Shows the server's message with a fallback title, as in the follow response handler.
            201 -> {
                dialogService.hideBusyAnimation()
                if (followDetailsResponse != null && followDetailsResponse.sMessage != null) {

                    val title = followDetailsResponse.sTitle ?: "Ups!"
                    val message = followDetailsResponse.sMessage
                    val actionText = getString(R.string.ok_text)
                    dialogService.showWarning(title, message, actionText)

                } else {
                    dialogService.showGenericServerWarning()
                }
            }
            // Same error-body handling as in handleFollowUnFollowResponse, including removal of
            // the stored profile on an invalid token.
            500 -> {
                 dialogService.hideBusyAnimation()
                try {
                    val jsonObject = response.errorBody()
                    val jsonString = jsonObject?.string()
                    val jsonCode = JsonParser().parse(jsonString).asJsonObject.get("code")
                    val errCode = jsonCode.asString

                    val jsonMessage = JsonParser().parse(jsonString).asJsonObject.get("message")
                    val errMessage = jsonMessage.asString
                    val userProfile = userService.userProfile
                    if (errCode.equals("invalid_token") || userProfile == null) {
                        PreferencesUtils.deleteUserProfileFromPref()
                        if (errMessage != null) {
                            dialogService.showWarning(message = errMessage)
                        }
                    } else {
                        dialogService.showGenericServerWarning()
                    }

                } catch (e: Exception) {

                    dialogService.showGenericServerWarning()
                }

            }
            else -> {

                dialogService.showGenericServerWarning()
            }
        }

    }

    /**
     * Runs for any thrown error from the three requests, such as a network failure, and always
     * hides the busy animation.
     */
    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()

    }

    /**
     * Check if the calling context has the calendar permissions; if not, ask for them
     * by launching the dialog.
     * Returns true when all permissions are already granted.
     */
    private fun checkAndRequestPermissions(): Boolean {

        // Both calendar permissions are checked, and only the missing ones are requested.
        val readCalendar = ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_CALENDAR)
        val writeCalendar = ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_CALENDAR)
        val listPermissionsNeeded = ArrayList<String>()

        if (readCalendar != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR)
        }

        if (writeCalendar != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Calling the fragment's requestPermissions sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Receive the permissions request result
     * @param requestCode int: Request ID
     * @param permissions array: Permissions
     * @param grantResults Results
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Results for other request codes are ignored.
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Both permissions start as granted, so a permission left out of the request
                // because it was already held still counts; for example, if only WRITE_CALENDAR
                // was asked for and granted, both count as granted and addEvent runs.
                val perms = HashMap<String, Int>()
                // Initialize the map with both permissions
                perms[Manifest.permission.READ_CALENDAR] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_CALENDAR] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    // An empty result, such as an interrupted request, skips this block and does
                    // nothing.
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for both permissions
                    if (perms[Manifest.permission.READ_CALENDAR] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.WRITE_CALENDAR] == PackageManager.PERMISSION_GRANTED) {

                        // Both are now granted, so the event is added without another click.
                        addEvent()
                    } else {

                        // When the system will not show a rationale for either permission, asking
                        // again would not show a prompt, so the user is sent to the app settings
                        // instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity, Manifest.permission.READ_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(
                                        UnlockedApplication.instance.currentActivity, Manifest.permission.WRITE_CALENDAR)) {
                            Toast.makeText(mContext!!, "Go to App settings and enable permissions", Toast.LENGTH_SHORT).show()
                            val title = getString(R.string.permission_needed)
                            val message = getString(R.string.calendar_settings_permission_msg)
                            val positiveButton = getString(R.string.go_to_app_settings)
                            val negativeButton = getString(R.string.cancel_text)


                            // The positive action opens this app's details screen in the system
                            // settings.
                            dialogService.showMultiActionDialog(title, message, positiveButton, negativeButton, {
                                // Opens this app's details screen in the system settings.
                                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", mContext!!.packageName, null))
                                startActivity(intent)
                            })

                        } else {

                            val title = getString(R.string.permission_needed)
                            val message = getString(R.string.calendar_permission_msg)


                            val actionText = getString(R.string.ok_text)

                            // The action asks for the permissions again; a grant then comes back
                            // through this method and adds the event.
                            dialogService.showUniActionDialog(title, message, actionText) {


                                checkAndRequestPermissions()

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the onSave callback after every call to dismiss on this fragment.
     */
    override fun dismiss() {
        super.dismiss()
        onSave?.invoke()
    }

    /**
     * Clearing the subscriptions stops pending responses from reaching handlers that update views
     * of a destroyed fragment.
     */
    override fun onDestroy() {
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    companion object {
        // Identifier for the calendar permissions request
        private var REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    }

}
