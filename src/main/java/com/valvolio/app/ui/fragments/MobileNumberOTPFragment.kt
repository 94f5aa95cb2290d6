/*
 * Runs the one-time-code step of a phone login. An edit field collects typed digits, shows them
 * one per view across four text views, and submits the code once four characters are present. The
 * phone number arrives through onFragmentInteraction and is kept in sMobileNumberWithCode, which
 * both the validate and resend requests send. Resend taps go through a PublishSubject and a
 * throttle before a new send request. Each network call runs on the io scheduler, is handled on
 * the main thread, and is held in one CompositeDisposable; replies are routed by HTTP status to
 * dialogs or to finishing the login activity with a result code.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.SendOTPRequest
import com.valvolio.app.models.SendOTPResponse
import com.valvolio.app.models.ValidateOTPRequest
import com.valvolio.app.models.ValidateOTPResponse
import com.valvolio.app.ui.activities.LoginActivity
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

import retrofit2.Response

/**
 * The listener callback writes to views that setUserInterface assigns, so it must only run after
 * onCreateView; an earlier call throws because the lateinit fields are still unset.
 */
class MobileNumberOTPFragment : Fragment(), LoginMobileNumberFragment.OnFragmentInteractionListener{

    lateinit var tvResendCode: TextView
    lateinit var tvMobilenumber: TextView
    lateinit var etMobileNumber: EditText
    lateinit var tvOTP1: TextView
    lateinit var tvOTP2: TextView
    lateinit var tvOTP3: TextView
    lateinit var tvOTP4: TextView
    /**
     * Stays empty until onFragmentInteraction runs, so a validate or resend before that sends an
     * empty number.
     */
    var sMobileNumberWithCode = ""

    /**
     * Evaluated once when the fragment object is constructed, so it keeps whichever context was
     * current then; the !! throws if the application instance is null at that moment.
     */
    var mContext: Context = UnlockedApplication.instance!!.currentContext

    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * A PublishSubject only reaches subscribers present when it emits, so taps before
     * setupResendCode subscribes are lost; the emitted Int is ignored and only the event matters.
     */
    val resendCode = PublishSubject.create<Int>()

    override fun onFragmentInteraction(mobilenumber: String, mobileNumberWithCode: String) {
        tvMobilenumber.text=mobileNumberWithCode
        this.sMobileNumberWithCode=mobileNumberWithCode
        // Clearing the field fires the text watcher with length zero, which blanks all four digit
        // views for the new number.
        etMobileNumber.setText("")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_mobile_number_otp, container, false)
        // A new container is made for each view after the previous one is cleared. onDestroy
        // clears it, and clearing leaves it usable for later adds.
        mCompositeDisposable?.clear()
        mCompositeDisposable = CompositeDisposable()
        // Must follow the container creation, because setupResendCode adds through a safe call:
        // with a null container the subscription argument is never evaluated and resend taps would
        // do nothing.
        setUserInterface(rootView)
        return rootView
    }

    fun setUserInterface(rootView: View) {
        tvResendCode = rootView.findViewById<TextView>(R.id.tv_resendcode)
        tvMobilenumber = rootView.findViewById<TextView>(R.id.tv_mobilenumber)
        etMobileNumber = rootView.findViewById<EditText>(R.id.et_mobilenumber)
        tvOTP1 = rootView.findViewById<TextView>(R.id.tv_otp1)
        tvOTP2 = rootView.findViewById<TextView>(R.id.tv_otp2)
        tvOTP3 = rootView.findViewById<TextView>(R.id.tv_otp3)
        tvOTP4 = rootView.findViewById<TextView>(R.id.tv_otp4)

        etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Chooses by trimmed length and then copies characters by index. For "12", tvOTP1
                // shows "1", tvOTP2 shows "2", the last two are blanked, and tvOTP2 gets the
                // bordered background.
                if (s!!.trim().length == 4) {
                    tvOTP4.background = ContextCompat.getDrawable(mContext, R.drawable.border_otp)
                    // Adding an empty string to a Char turns each digit into a String for the text
                    // view.
                    tvOTP1.text = s[0] + ""
                    tvOTP2.text = s[1] + ""
                    tvOTP3.text = s[2] + ""
                    tvOTP4.text = s[3] + ""

                    // Fires on every change that leaves exactly four characters, and the untrimmed
                    // text is what gets parsed.
                    callValidateOTP(s.toString())

                } else if (s.trim().length == 3) {
                    tvOTP3.background = ContextCompat.getDrawable(mContext, R.drawable.border_otp)
                    tvOTP1.text = s[0] + ""
                    tvOTP2.text = s[1] + ""
                    tvOTP3.text = s[2] + ""
                    tvOTP4.text = ""
                } else if (s.trim().length == 2) {
                    tvOTP2.background = ContextCompat.getDrawable(mContext, R.drawable.border_otp)
                    tvOTP1.text = s[0] + ""
                    tvOTP2.text = s[1] + ""
                    tvOTP3.text = ""
                    tvOTP4.text = ""
                } else if (s.trim().length == 1) {
                    tvOTP1.background = ContextCompat.getDrawable(mContext, R.drawable.border_otp)
                    tvOTP1.text = s[0] + ""
                    tvOTP2.text = ""
                    tvOTP3.text = ""
                    tvOTP4.text = ""
                }else{
                    tvOTP1.text = ""
                    tvOTP2.text = ""
                    tvOTP3.text = ""
                    tvOTP4.text = ""
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        setupResendCode()

        tvResendCode.setOnClickListener {
            // Only signals the subject; throttling and the network check happen in the subscriber.
            resendCode.onNext(0)
        }

    }


    private fun setupResendCode() {
        // throttleFirst passes the first tap and drops the rest for 500 ms. Taps at 0, 200 and 600
        // ms trigger two resends, at 0 and 600 ms.
        mCompositeDisposable?.add(resendCode
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(NetworkUtils.isNetworkConnected(mContext)){
                        // Clearing the entry also blanks the four digit views through the watcher
                        // before the new code is requested.
                        etMobileNumber.setText("")
                        callOTPApi(sMobileNumberWithCode)
                    }else{
                        DialogUtils.showWarning(UnlockedApplication.instance!!.currentActivity, message = getString(R.string.internet_connection_error))

                    }

                })
    }


    fun callValidateOTP(otp:String) {

        try {
            // Parsing comes before the busy animation, so bad input shows nothing. "12a4" throws
            // and is only logged below; "0123" is sent as 123.
            val inputOTP = otp.toInt()
            DialogUtils.showBusyAnimation()
            val request = ValidateOTPRequest(inputOTP, sMobileNumberWithCode)

            // The request runs on an io thread and both handlers run on the main thread, where
            // they touch views and dialogs.
            mCompositeDisposable?.add(RetrofitClient.create().validateOTP(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { result -> handleValidateOTPResponse(result) },
                            { error -> handleError(error) }
                    ))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A 200 response with one profile saves it and returns result 510. More than one profile is
     * handed to the application and returns 503. An empty list shows a generic warning. For every
     * 200 that carries at least one profile, the current activity is finished afterwards.
     */
    fun handleValidateOTPResponse(response: Response<ValidateOTPResponse>) {

        // Declared once but assigned only in the 201 branch, which Kotlin accepts because each
        // path assigns it at most once.
        val sTitle: String?
        when (response.code()) {

            HttpURLConnection.HTTP_OK -> {       // 200

                DialogUtils.hideBusyAnimation()
                val validateOTPResponse = response.body()
                // A 200 with no body only hides the busy animation.
                if(validateOTPResponse!=null){
                    if (validateOTPResponse.userProfileList.size==1) {
                        PreferencesUtils.saveUserProfile(validateOTPResponse.userProfileList[0])
                        (activity as LoginActivity).setResult(ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER)
                        (activity as LoginActivity).finish()
                    } else  if (validateOTPResponse.userProfileList.size>1) {
                        UnlockedApplication.instance!!.userProfileList = validateOTPResponse.userProfileList
                        // The result carries an empty intent; the profiles travel through the
                        // application instance, not the intent.
                        val returnIntent = Intent()
                        (activity as LoginActivity).setResult(ActivityCodes.GOTO_USERLIST_ACTIVITY,returnIntent)
                        (activity as LoginActivity).finish()
                    }else{
                        DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)
                    }

                }
                // Casts the application's current activity to LoginActivity, so this throws if
                // another activity is current.
                if (validateOTPResponse != null && validateOTPResponse.userProfileList.isNotEmpty()) {
                    (UnlockedApplication.instance!!.currentActivity as LoginActivity).finish()
                }

            }

            HttpURLConnection.HTTP_CREATED -> {   // 201

                DialogUtils.hideBusyAnimation()

                val validateOTPResponse = response.body()
                if (validateOTPResponse != null) {
                    if (!validateOTPResponse.sMessage.isNullOrEmpty()) {

                        // A server message without a title is shown under the fixed title "Ups!".
                        sTitle = if (validateOTPResponse.sTitle == null) "Ups!" else validateOTPResponse.sTitle

                        DialogUtils.showWarning(
                                UnlockedApplication.instance!!.currentActivity, sTitle,
                                validateOTPResponse.sMessage, getString(R.string.ok_text))
                    } else {
                        DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)
                    }
                }

            }

            else -> {                               // Unknown response code

                DialogUtils.hideBusyAnimation()
                // Any status other than 200 or 201 gets the generic warning, regardless of body.
                DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)

            }
        }
    }


    fun callOTPApi(mobileNumber:String)   {

        DialogUtils.showBusyAnimation()

        val request = SendOTPRequest(mobileNumber)

        mCompositeDisposable?.add(RetrofitClient.create().sendOTP(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { result -> handleSendOTPResponse(result) },
                        { error -> handleError(error) }
                ))

    }




    /**
     * Same status routing as validation, but a 200 only ends the busy state: the new code is
     * simply awaited in the entry field.
     */
    fun handleSendOTPResponse(response: Response<SendOTPResponse>) {

        val sTitle: String?
        when (response.code()) {

            HttpURLConnection.HTTP_OK -> {       // 200

                // No dialog on success; the cleared entry field is ready for the new code.
                DialogUtils.hideBusyAnimation()

            }

            HttpURLConnection.HTTP_CREATED -> {   // 201

                DialogUtils.hideBusyAnimation()
                val sendOTPResponse = response.body()

                if (sendOTPResponse != null) {
                    if (!sendOTPResponse.sMessage.isNullOrEmpty()) {

                        sTitle = if (sendOTPResponse.sTitle == null) "Ups!" else sendOTPResponse.sTitle
                        DialogUtils.showWarning(
                                UnlockedApplication.instance!!.currentActivity, sTitle,
                                sendOTPResponse.sMessage, getString(R.string.ok_text))
                    } else {
                        DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)
                    }
                }

            }

            else -> {                               // Unknown response code

                DialogUtils.hideBusyAnimation()
                DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)

            }
        }
    }

    /**
     * Reached for any error signalled by the call stream, such as a network failure; the error
     * itself is discarded.
     */
    private fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning(UnlockedApplication.instance!!.currentActivity)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes every pending request and the resend subscription, so replies arriving after
        // this are never handled.
        mCompositeDisposable?.clear()
    }


}
