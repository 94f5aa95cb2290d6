/*
 * Shows one schedule entry in a dialog and lets the user copy it into the device calendar.
 * onAttach stores the Context, and onCreateDialog then fills the views from the model and keeps
 * the start and end times that addEvent reads later. Tapping the add-to-calendar row calls
 * checkAndRequestPermissions: if both calendar permissions are already held, addEvent runs at
 * once; otherwise the answer arrives in onRequestPermissionsResult, which either runs addEvent or
 * shows a rationale or settings dialog. addEvent picks a calendar through getDefaultCalendarId,
 * inserts the event and a reminder, and shows a confirmation whose button dismisses the dialog,
 * which in turn calls onSave.
 */
package com.valvolio.app.ui.dialogs

import android.Manifest
import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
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
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.FullSheduleModel
import com.valvolio.app.ui.activities.EventWebLinkActivity
import com.valvolio.app.utils.DialogUtils

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.jetbrains.anko.startActivity
import com.google.gson.Gson

/**
 * The model supplies every displayed value and the calendar fields. A null mapLink hides the map
 * text; any non-null value, even an empty one, shows it.
 */
class FullScheduleDetailDialog(val fullSheduleModel: FullSheduleModel, var mapLink: String?) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(Gson().fromJson("{}", FullSheduleModel::class.java), null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment is being recreated. Clearing showsDialog before
        // dismiss keeps onCreateDialog from building a dialog around the empty model.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    private var mContext: Context? = null
    /**
     * Invoked from the overridden dismiss, so it fires after the calendar confirmation and on any
     * other call to this fragment's dismiss.
     */
    var onSave: (() -> Unit)? = null
    private lateinit var llAddCalendar: LinearLayout
    private lateinit var tvWeekDay: TextView
    private lateinit var ivBannerImage: ImageView
    private lateinit var tvEventStartEndTime: TextView
    private lateinit var tvEventDescription: TextView
    private lateinit var tvEventName: TextView
    private lateinit var tvMap: TextView
    private lateinit var tvLocationName: TextView
    companion object {
        /**
         * Sent with requestPermissions and matched again in onRequestPermissionsResult.
         */
        private var REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    }
    /**
     * Both timestamps are set only in onCreateDialog as decimal millisecond strings, and addEvent
     * parses them with !!, so addEvent depends on the dialog having been built first.
     */
    private var sessionStartTimestamp: String? = null
    private var sessionEndTimestamp: String? = null
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Column positions in EVENT_PROJECTION (0 is _ID, 4 is CALENDAR_ACCESS_LEVEL); they must move
     * if the array order changes.
     */
    private var PROJECTION_ID_INDEX: Int = 0
    private val PROJECTION_CALENDAR_ACCESS_INDEX: Int = 4

    private val EVENT_PROJECTION: Array<String> = arrayOf(
        CalendarContract.Calendars._ID,                     // 0
        CalendarContract.Calendars.ACCOUNT_NAME,            // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,   // 2
        CalendarContract.Calendars.OWNER_ACCOUNT,            // 3
        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL    // 4

    )
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Later methods use mContext with !!, so they must run while the fragment is attached.
        this.mContext = context // Store the Context object
    }
    /**
     * Return a new Dialog instance to be displayed by the Fragment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = this.mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the AlertDialog built below becomes its container.
        val dialoglayout = inflater.inflate(R.layout.dialog_fullschedule_detail, null)
        llAddCalendar = dialoglayout.findViewById(R.id.ll_addCalendar)
        tvWeekDay = dialoglayout.findViewById(R.id.tv_weekday)
        ivBannerImage = dialoglayout.findViewById(R.id.iv_bannerimage)
        tvEventStartEndTime = dialoglayout.findViewById(R.id.tv_eventstartendtime)
        tvEventDescription = dialoglayout.findViewById(R.id.tv_eventdescription)
        tvEventName = dialoglayout.findViewById(R.id.tv_eventname)
        tvMap = dialoglayout.findViewById(R.id.tv_map)
        tvLocationName = dialoglayout.findViewById(R.id.tv_locationname)
        tvEventName.text = fullSheduleModel.sPanelTitle
        tvLocationName.text = fullSheduleModel.sPanelLocation
        // A null or empty description removes the view from the layout instead of leaving a blank
        // gap.
        if (!fullSheduleModel.sPanelDescription.isNullOrEmpty()) {
            tvEventDescription.visibility = View.VISIBLE
            tvEventDescription.text = fullSheduleModel.sPanelDescription
        }
        else{
            tvEventDescription.visibility = View.GONE
        }
        if (!fullSheduleModel.sPanelImageURL.isNullOrEmpty()) {
            ivBannerImage.visibility = View.VISIBLE
            val imgLoadeUri = Uri.parse(fullSheduleModel.sPanelImageURL)
            // The default avatar is wrapped in its own Glide request so it can be passed to
            // error() and shown when the banner URL fails to load.
            val drawable = ContextCompat.getDrawable(this.activity!!, R.drawable.avatar_default)
            val thumbnail = Glide.with(this).load(drawable)

            // While loading, the GIF placeholder shows first, then a 10% size thumbnail pass, then
            // the full image.
            val requestBuilder = Glide.with(this)
                .load(imgLoadeUri)
                .error(thumbnail)
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .thumbnail(0.1f)
            requestBuilder.into(ivBannerImage)
            setAnimation(ivBannerImage)
        }
        else{
            ivBannerImage.visibility = View.GONE
        }

        if(mapLink!=null){
            tvMap.visibility = View.VISIBLE
        }
        else{
            tvMap.visibility = View.GONE
        }
        // Both formats use the device locale and default time zone. For example, an entry from
        // 14:30 to 16:00 local time on a Tuesday shows "2:30 PM - 4:00 PM" and "Tuesday" in an
        // English locale; the weekday comes from the start time only.
        val timeDateFormat_from = SimpleDateFormat("h:mm a", Locale.getDefault())
        val weekDayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val eventStartTime = timeDateFormat_from.format(Date(fullSheduleModel.lPanelStart))
        val eventEndTime = timeDateFormat_from.format(Date(fullSheduleModel.lPanelEnd))
        val weekDay = weekDayFormat.format(Date(fullSheduleModel.lPanelStart))
        sessionStartTimestamp = fullSheduleModel.lPanelStart.toString()
        sessionEndTimestamp = fullSheduleModel.lPanelEnd.toString()
        tvEventStartEndTime.text = String.format("%s - %s", eventStartTime, eventEndTime)
        tvWeekDay.text = weekDay
        tvMap.setOnClickListener{
            // Copied to a local because mapLink is a mutable property, so the null check stays
            // valid inside the click handler.
            val link = mapLink
            if (link != null){
                mContext?.let { it1 ->
                    it1.startActivity<EventWebLinkActivity>(
                        "Weblink_URL" to link
                    )
                }
            }
        }
        llAddCalendar.setOnClickListener {
            // When a permission is missing, this call only starts the request, and addEvent runs
            // later from onRequestPermissionsResult.
            if(checkAndRequestPermissions()){
                addEvent()
            }

        }
        val builder = AlertDialog.Builder(this.activity!!)
        builder.setView(dialoglayout)
        val dialog = builder.create()
        // The dialog closes on a tap outside it without going through addEvent.
        dialog.setCanceledOnTouchOutside(true)
        return dialog

    }

    fun  setAnimation( viewToAnimate :  View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation);
    }

    fun addEvent(){

        val cr = mContext!!.contentResolver
        val timeZone = TimeZone.getDefault()
        val values = ContentValues()
        values.put(CalendarContract.Events.DTSTART, java.lang.Long.parseLong(sessionStartTimestamp!!))
        values.put(CalendarContract.Events.DTEND, java.lang.Long.parseLong(sessionEndTimestamp!!))
        values.put(CalendarContract.Events.TITLE, fullSheduleModel.sPanelTitle)
        values.put(CalendarContract.Events.DESCRIPTION, fullSheduleModel.sPanelDescription)
        // The calendar provider requires a time zone when inserting a timed event; the device
        // default is used, matching the zone used for the displayed times.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
        values.put(CalendarContract.Events.CALENDAR_ID, (getDefaultCalendarId()))

        // If the insert returns no URI, the method stops quietly: no reminder is added and no
        // confirmation is shown.
        val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values) ?: return
        // The new event's row id is the last segment of the returned URI, and the reminder row is
        // linked to it.
        val eventId = java.lang.Long.parseLong(uri.lastPathSegment)

        val reminders = ContentValues()
        // The reminder fires 15 minutes before DTSTART.
        reminders.put(CalendarContract.Reminders.MINUTES, 15)
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventId)
        reminders.put(CalendarContract.Reminders.METHOD, 1)
        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders)
        // The confirmation is shown on the application's current activity; its button dismisses
        // this dialog, which triggers onSave.
        DialogUtils.showUniActionDialog(UnlockedApplication.instance.currentActivity!!, getString(R.string.event_added_title), getString(R.string.pannel_calendar_added_msg,fullSheduleModel.sPanelTitle), getString(R.string.ok_text)) {
            this@FullScheduleDetailDialog.dismiss()
        }
    }

    /**
     * Returns the id of the first calendar of account type com.google whose access level matches
     * the checked value, scanning rows in the order the cursor returns them.
     */
    private fun getDefaultCalendarId(): Long {
        val uri = CalendarContract.Calendars.CONTENT_URI
        val mContentResolver: ContentResolver
        if (uri != null) {
            mContentResolver = this.mContext!!.contentResolver
            // The account type is passed as a bound selection argument rather than written into
            // the selection string.
            val cur = mContentResolver.query(uri, EVENT_PROJECTION, "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)", arrayOf("com.google"), null)
            try {
                while (cur!!.moveToNext()) {
                    val calID = cur.getLong(PROJECTION_ID_INDEX)
                    val calaccesslevel = cur.getString(PROJECTION_CALENDAR_ACCESS_INDEX)
                    // 700 is the owner access level
                    if (calaccesslevel == "700") {
                        return calID
                    }
                }
            } finally {
                // Runs on the early return inside the loop as well, so the cursor is closed on
                // every path.
                cur?.close()
            }
        }
        // Used when no calendar matches or the query finds no rows.
        return 1
    }
    /**
     * Returns true only when READ_CALENDAR and WRITE_CALENDAR are both granted; otherwise it
     * requests just the missing ones and returns false.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val permissionCALENDAR = ContextCompat.checkSelfPermission(this.mContext!!, Manifest.permission.READ_CALENDAR)
        val permissionWriteCALENDAR = ContextCompat.checkSelfPermission(this.mContext!!, Manifest.permission.WRITE_CALENDAR)
        val listPermissionsNeeded = ArrayList<String>()

        if (permissionCALENDAR != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR)
        }
        if (permissionWriteCALENDAR != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(
                listPermissionsNeeded.toTypedArray(),
                Companion.REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Seeding both entries as granted means a permission left out of this request counts
            // as granted. For example, if only WRITE_CALENDAR was requested and granted, READ
            // keeps its seeded value and addEvent runs.
            val perms = HashMap<String, Int>()
            // Initialize the map with both permissions
            perms[Manifest.permission.READ_CALENDAR] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_CALENDAR] = PackageManager.PERMISSION_GRANTED
            // Fill with actual results from user
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for both permissions
                if (perms[Manifest.permission.READ_CALENDAR] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.WRITE_CALENDAR] == PackageManager.PERMISSION_GRANTED) {
                    addEvent()

                } else {
                    // A true rationale means the user declined but can still be asked again, so
                    // the dialog's button re-runs the request. Otherwise the system will not show
                    // the prompt, and only the settings route remains.
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity!!, Manifest.permission.READ_CALENDAR)) || (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity!!, Manifest.permission.WRITE_CALENDAR))) {
                        DialogUtils.showUniActionDialog(UnlockedApplication.instance.currentActivity!!, getString(R.string.permission_needed), getString(R.string.calendar_permission_msg), getString(R.string.ok_text)) {
                            checkAndRequestPermissions()
                        }


                    } else {
                        Toast.makeText(mContext!!, "Go to App settings and enable permissions", Toast.LENGTH_SHORT).show()
                        DialogUtils.showMultiActionDialog(UnlockedApplication.instance.currentActivity!!, getString(R.string.permission_needed), getString(R.string.calendar_settings_permission_msg), getString(R.string.go_to_app_settings), getString(R.string.cancel_text), {
                            // Opens this app's details page in system settings, where the user can
                            // grant the calendar permissions by hand.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mContext!!.packageName, null))
                            startActivity(intent)
                        })

                    }
                }
            }
        }
    }

    override fun dismiss() {
        // onSave runs after the dialog has closed, on every dismiss path that goes through this
        // override.
        super.dismiss()
        onSave?.invoke()
    }


}
