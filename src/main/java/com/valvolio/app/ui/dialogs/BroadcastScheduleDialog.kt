/*
 * Shows one scheduled broadcast (title or username, avatar and formatted start time) in a dialog
 * and lets the user delete it or move it to a time chosen in a date-and-time wheel. onCreateDialog
 * builds the views and wires the picker, whose listener goes through checkAndSetRescheduleStatus
 * to store a future date and switch the second button between rescheduling and cancelling. The
 * buttons start Retrofit requests run with RxJava, and each subscription goes into a
 * CompositeDisposable that onDestroy clears. A 200 response dismisses the dialog, and the
 * overridden dismiss then runs the onSave callback so the caller can react.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.BroadcastRescheduleRequest
import com.valvolio.app.models.BroadcastScheduleModel
import com.valvolio.app.models.DeleteBroadcastscheduleRequest
import com.valvolio.app.models.GetBroadcastScheduleResponse
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import retrofit2.Response
import com.google.gson.Gson

/**
 * The schedule model is passed through the constructor and read directly, so it is not kept in the
 * fragment arguments.
 */
class BroadcastScheduleDialog(val broadcastScheduleModel: BroadcastScheduleModel) :
        DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(Gson().fromJson("{}", BroadcastScheduleModel::class.java))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment is being recreated. Setting showsDialog to false
        // before dismiss stops onCreateDialog from running with the empty model.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    private lateinit var tvDateTime: TextView
    private lateinit var ivProfilepic: ImageView
    private lateinit var tvUsername: TextView
    private lateinit var tvDelete: TextView
    private lateinit var tvRescheduleCancel: TextView
    private lateinit var dateTimePicker: SingleDateAndTimePicker

    /**
     * Read once from the model when the fragment is constructed.
     */
    private val broadcasterID: Int = broadcastScheduleModel.nBroadcasterId
    /**
     * Holds an epoch-millisecond string copied from the model. onCreateDialog parses it with
     * toLong to build the date text.
     */
    private var sessionStartTimestamp: String? = null
    private var sessionEndTimestamp: String? = null
    /**
     * Stays false until the picker reports a date that is not in the past. It decides whether the
     * second button reschedules or just dismisses.
     */
    private var isRescheduleEnable: Boolean = false
    /**
     * Last future date from the picker. Picking a past date later does not clear it, but
     * isRescheduleEnable turns false, so it is ignored.
     */
    private var rescheduleDate: Date? = null

    /**
     * Retrofit initialization
     */
    private val retrofitRequestInterface: RetrofitRequestInterface = RetrofitClient.create()
    /**
     * Collects both request subscriptions so onDestroy can drop pending callbacks before they
     * touch a destroyed fragment.
     */
    private var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Invoked after every dismiss, whether from the cancel button or a successful request.
     */
    var onSave: (() -> Unit)? = null
    /**
     * Set in onAttach. onCreateDialog throws NullPointerException if it runs before attach.
     */
    private var mContext: Context? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = (mContext ?: throw NullPointerException()).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because the AlertDialog provides the container through
        // setView.
        val mDialogView = inflater.inflate(R.layout.dialog_broadcastschedule, null)
        // AlertDialogBuilder
        val builder = AlertDialog.Builder(activity ?: throw NullPointerException())
                .setView(mDialogView).create()
        builder.setCanceledOnTouchOutside(true)

        tvUsername = mDialogView.findViewById(R.id.tv_username)
        tvDateTime = mDialogView.findViewById(R.id.tv_dateTime)
        ivProfilepic = mDialogView.findViewById(R.id.iv_profilepic)
        tvDelete = mDialogView.findViewById(R.id.tv_delete)
        tvRescheduleCancel = mDialogView.findViewById(R.id.tv_reschedule_cancel)
        dateTimePicker = mDialogView.findViewById(R.id.single_day_picker)
        // The picker offers only quarter-hour steps, e.g. 10:00, 10:15, 10:30.
        dateTimePicker.setStepMinutes(15)
        dateTimePicker.addOnDateChangedListener { displayed, date ->

            if (broadcastScheduleModel.nStatus != null) {
                // A status of 0 makes picker changes ignored, so the button keeps its layout text
                // and only dismisses. A null or any other status lets each change be checked.
                if (broadcastScheduleModel.nStatus != 0) {
                    checkAndSetRescheduleStatus(date)
                }

            } else
                checkAndSetRescheduleStatus(date)

        }

        try {
            // A custom title, when present, replaces the username.
            if (broadcastScheduleModel.sCustomTitle != null)
                tvUsername.text = broadcastScheduleModel.sCustomTitle
            else
                tvUsername.text = broadcastScheduleModel.sUsername

            if (broadcastScheduleModel.sAvatarFileName != null) {
                // The avatar file name is parsed as a URI as it stands and handed to Glide.
                val profilePicUrl = Uri.parse((broadcastScheduleModel.sAvatarFileName))

                // Glide shows the loader placeholder while loading and loads a 10% thumbnail
                // first. On failure it falls back to the default avatar drawable.
                Glide
                        .with(this)
                        .load(profilePicUrl)
                        .error(Glide.with(this).load(ContextCompat.getDrawable(activity ?: throw NullPointerException(), R.drawable.avatar_default)))
                        .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(ivProfilepic)

                // Fades the avatar in only when an avatar name exists. Otherwise the layout's
                // image stays untouched.
                setAnimation(ivProfilepic)

            }

            // A null start time makes the parses below throw NullPointerException.
            sessionStartTimestamp = broadcastScheduleModel.sStartTime
            sessionEndTimestamp = broadcastScheduleModel.sEndTime

            //Create String Date & Time shown in the dialog


            val lastDate = SimpleDateFormat("EEEE", Locale.US).format(Date((sessionStartTimestamp ?: throw NullPointerException()).toLong()))
            val monthIs = SimpleDateFormat("MMM", Locale.US).format(Date((sessionStartTimestamp ?: throw NullPointerException()).toLong()))
            val timeIs = SimpleDateFormat("h:mm a", Locale.US).format(Date((sessionStartTimestamp ?: throw NullPointerException()).toLong()))
            val dateIs = SimpleDateFormat("dd", Locale.US).format(Date((sessionStartTimestamp ?: throw NullPointerException()).toLong()))
            // Joins the parts with US names, e.g. "Monday, Mar 04 at 3:05 PM": full weekday, short
            // month, two-digit day, 12-hour time.
            val dateTimeIs = "$lastDate, $monthIs $dateIs at $timeIs"
            tvDateTime.text = dateTimeIs

        } catch (e: IOException) {
            e.printStackTrace()
        }


        tvDelete.setOnClickListener({
            // Deletion needs no picker choice. It always targets the model's calendar event id.
            callDeleteBroadcastScheduleApi(broadcastScheduleModel) //Call Api to Delete request
        })

        tvRescheduleCancel.setOnClickListener({

            // Before any picker change, or after a past date is picked, the button only dismisses.
            // A stored future date is sent to the reschedule request instead.
            if (isRescheduleEnable)
                rescheduleDate?.let {
                    callBroadcastReScheduleApi(broadcastScheduleModel, it) //Call Api to Re Schedule request
                }
            else
                dismiss()

        })



        return builder
    }

    fun setAnimation(viewToAnimate: View) {
        // Uses the attached context, so it must run after onAttach.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context

    }

    override fun onDestroy() {
        // clear disposes the pending requests but keeps the container usable.
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    override fun dismiss() {
        // Runs super first so the dialog is gone before the callback runs.
        super.dismiss()
        if (onSave != null)
            onSave?.invoke()
    }

    companion object {
        private const val REQUEST_ID_MULTIPLE_PERMISSIONS = 111
    }

    private fun callDeleteBroadcastScheduleApi(broadcastScheduleModel: BroadcastScheduleModel) {
        // Without a stored profile the method does nothing: no busy animation and no request.
        val userProfile = PreferencesUtils.getUserProfile()  //Fetch User Profile

        if (userProfile != null) {
            DialogUtils.showBusyAnimation()
            val userSession = UserSessionUtils.getUserSession()  //Fetch User Session
            val broadcastSchedule = DeleteBroadcastscheduleRequest(broadcastScheduleModel.nGoogleCalendarEventId)

            // subscribeOn puts the network call on the io scheduler and observeOn delivers the
            // response on the main thread, where the dialogs and dismiss run.
            mCompositeDisposable?.add((retrofitRequestInterface.callDeleteBroadcastSchedule(
                    userProfile.sToken, userProfile.nUserID, userSession.nPlatform,
                    userSession.sDeviceID, userSession.sVersion, broadcastSchedule))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext({ response: Response<GetBroadcastScheduleResponse> ->
                        DialogUtils.hideBusyAnimation()

                        val value = response.body()
                        when {
                            // Success shows the server's message if one exists, with "Ups!" as the
                            // default title, then closes the dialog.
                            response.code() == 200 -> {

                                if (value != null && value.sMessage != null) {
                                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, value.sTitle
                                            ?: "Ups!", value.sMessage, getString(R.string.ok_text))
                                }
                                dismiss()

                            }
                            // A 201 response keeps the dialog open and shows either the server's
                            // message or a generic warning.
                            response.code() == 201 -> {
                                if (value != null && value.sMessage != null)
                                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, value.sTitle
                                            ?: "Ups!", value.sMessage, getString(R.string.ok_text))
                                else {
                                    DialogUtils.showGenericServerWarning()
                                }
                            }

                        }

                    })
                    .doOnError({
                        // Network or parsing failures land here. The empty error handler in
                        // subscribe keeps them from reaching RxJava's global error handler.
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    })
                    .subscribe({ }, { }))
        }
    }

    /**
     * Mirrors the delete flow, but it sends the new time and needs a date already checked to be in
     * the future.
     */
    private fun callBroadcastReScheduleApi(broadcastScheduleModel: BroadcastScheduleModel,
                                           rescheduleDate: Date) {
        val userProfile = PreferencesUtils.getUserProfile()  //Fetch User Profile

        if (userProfile != null) {
            DialogUtils.showBusyAnimation()
            val userSession = UserSessionUtils.getUserSession()  //Fetch User Session

            // The date goes out as an epoch-millisecond string, e.g. a Date whose time is
            // 1700000000000 becomes "1700000000000".
            val broadcastReSchedule = BroadcastRescheduleRequest(
                    broadcastScheduleModel.nGoogleCalendarEventId, rescheduleDate.time.toString())

            mCompositeDisposable?.add((retrofitRequestInterface.callBroadcastReschedule(
                    userProfile.sToken, userProfile.nUserID, userSession.nPlatform,
                    userSession.sDeviceID, userSession.sVersion, broadcastReSchedule))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext({ response: Response<GetBroadcastScheduleResponse> ->
                        DialogUtils.hideBusyAnimation()

                        val value = response.body()
                        when {
                            // Any code other than 200 or 201 only hides the busy animation and
                            // leaves the dialog open without a message.
                            response.code() == 200 -> {

                                if (value != null && value.sMessage != null) {
                                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity,
                                            value.sTitle ?: "Ups!", value.sMessage, getString(R.string.ok_text))
                                }
                                dismiss()

                            }
                            response.code() == 201 -> {
                                if (value != null && value.sMessage != null)
                                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity,
                                            value.sTitle ?: "Ups!", value.sMessage, getString(R.string.ok_text))
                                else {
                                    DialogUtils.showGenericServerWarning()
                                }
                            }

                        }

                    })
                    .doOnError({
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    })
                    .subscribe({ }, { }))
        }
    }

    private fun checkAndSetRescheduleStatus(date: Date) {
        // Compares against the current device time.
        val currentDate = Calendar.getInstance(Locale.getDefault()).time
        // A date equal to now is not after it, so it counts as future and enables rescheduling.
        if (currentDate.after(date)) {
            tvRescheduleCancel.text = getString(R.string.cancel_camelcase_text)
            isRescheduleEnable = false
        } else {
            tvRescheduleCancel.text = getString(R.string.reschedule_text)
            isRescheduleEnable = true
            // Stored only on the future branch, so a later past pick leaves the old date here.
            rescheduleDate = date
        }

    }

}
