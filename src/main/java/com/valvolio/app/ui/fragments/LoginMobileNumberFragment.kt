/*
 * Collects a login phone number, checks it with the country code picker, and asks the server to
 * send an OTP to it. onCreateView creates a fresh CompositeDisposable, loads animations, then
 * wires the views. Clicks on Next go into a throttled PublishSubject, whose subscriber checks
 * connectivity, starts the OTP request and notifies the hosting LoginActivity. The response
 * handler hides the busy animation. On 200 it passes both number forms to the attached listener;
 * other outcomes show warnings.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.hbb20.CountryCodePicker
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.SendOTPRequest
import com.valvolio.app.models.SendOTPResponse
import com.valvolio.app.ui.activities.LoginActivity
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import retrofit2.Response

class LoginMobileNumberFragment : Fragment() {
    lateinit var btnNext: Button
    lateinit var etPhoneNumber: EditText
    lateinit var ccpCountryPicker: CountryCodePicker
    lateinit var llEnterMobileNumber: LinearLayout
    /**
     * Set only by the picker's validity callback; the text watcher reads it to decide whether to
     * show the error.
     */
    var validMobileNumber = false
    var sMobileNumber = ""
    /**
     * Evaluated once, when the fragment object is constructed, from the application's current
     * context rather than from onAttach.
     */
    var mContext: Context = UnlockedApplication.getInstance().getCurrentContext()

    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Each Next click emits 0; the value is ignored, and only the throttled subscriber set up in
     * setupMobileNextDialog reacts.
     */
    val mobileNextDialog = PublishSubject.create<Int>()
    var mFragmentListener: OnFragmentInteractionListener? = null

    lateinit var animHide: Animation
    lateinit var animShow: Animation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_login_mobile_number, container, false)
        // Disposes any composite left from an earlier view, because a disposed CompositeDisposable
        // immediately disposes anything later added to it.
        mCompositeDisposable?.dispose()
        mCompositeDisposable = CompositeDisposable()
        initAnimation()
        setUserInterfaces(rootView)
        return rootView
    }

    fun setUserInterfaces(rootView: View) {
        btnNext = rootView.findViewById(R.id.btn_next)
        etPhoneNumber = rootView.findViewById(R.id.et_phonenumber)
        ccpCountryPicker = rootView.findViewById(R.id.ccp_picker)
        llEnterMobileNumber = rootView.findViewById(R.id.ll_entermobilenumber)

        ccpCountryPicker.registerCarrierNumberEditText(etPhoneNumber)
        etPhoneNumber.typeface = MiscUtils.setTypeface(2)
        ccpCountryPicker.setTypeFace(MiscUtils.setTypeface(2))
        ccpCountryPicker.setDialogTypeFace(MiscUtils.setTypeface(2))


        // Must run after the composite is created in onCreateView; with a null composite the
        // safe-call add silently drops the click subscription.
        setupMobileNextDialog()

        btnNext.setOnClickListener { v ->
            mobileNextDialog.onNext(0)
        }

        // Keeps the flag and the button in step: an invalid number disables Next, so no click can
        // start an OTP request.
        ccpCountryPicker.setPhoneNumberValidityChangeListener { isValidNumber ->
            if (isValidNumber) {
                validMobileNumber = true
                btnNext.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_ripple_getpin_active)
                btnNext.setTextColor(Color.parseColor("#008fff"))
                btnNext.isEnabled = true
            } else {
                validMobileNumber = false
                btnNext.background = ContextCompat.getDrawable(mContext!!, R.drawable.button_ripple_unfollow)
                btnNext.setTextColor(Color.parseColor("#7fc7ff"))
                btnNext.isEnabled = false
            }
        }

        // The keyboard is forced visible only when the field actually takes focus.
        if (etPhoneNumber.requestFocus()) {
            activity?.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // The error is set or cleared on every keystroke, based on the validity flag as it
            // stands at that moment.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (validMobileNumber) {
                    etPhoneNumber.error = null
                } else {
                    etPhoneNumber.error = getString(R.string.invalid_mobile_number)
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun setupMobileNextDialog() {
        // throttleFirst passes the first click and drops any others within 500 ms, so taps at 0 ms
        // and 200 ms send a single OTP request.
        mCompositeDisposable?.add(mobileNextDialog
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    sMobileNumber = etPhoneNumber.text.toString().trim()
                    if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().getCurrentContext())) {
                        // The activity's enterMobileNumberClick runs right after the request
                        // starts, without waiting for the server's reply.
                        callOTPApi(ccpCountryPicker.fullNumberWithPlus)
                        (activity as LoginActivity).enterMobileNumberClick()
                    } else {
                        Toast.makeText(mContext, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
                    }
                })


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mFragmentListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mFragmentListener = null
    }

    /**
     * Shows the busy animation first. The request runs on the io scheduler and results come back
     * on the main thread, and the subscription is added to the composite so that onDestroy can
     * cancel it.
     */
    fun callOTPApi(mobileNumber: String) {
        DialogUtils.showBusyAnimation()
        val sendOTPRequest = SendOTPRequest(mobileNumber)
        mCompositeDisposable?.let {
            it.add(RetrofitClient.create().sendOTP(sendOTPRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({response ->
                        handleSendOTPResponse(response)
                    }, {error ->
                        handleError(error)
                    }))
        }
    }

    fun handleSendOTPResponse(response: Response<SendOTPResponse>) {
        val code = response.code()
        // On code 200 the typed number and the full number with its plus prefix go to the listener
        // before the activity moves on.
        when (code) {
            200 -> {  //success
                DialogUtils.hideBusyAnimation()
                if (mFragmentListener != null) {
                    mFragmentListener!!.onFragmentInteraction(sMobileNumber,ccpCountryPicker.fullNumberWithPlus)
                }
                (activity as LoginActivity).mobileNumberOTPBtnClick()
            }
            // Code 201 is treated as a failure that carries a message. When the body is null, only
            // the busy animation is hidden and no dialog appears.
            201 -> {
                //failure
                DialogUtils.hideBusyAnimation()

                val sendOTPResponse = response.body()
                sendOTPResponse?.let {
                    if (!sendOTPResponse.sMessage.isNullOrEmpty()) {
                        val sTitle = sendOTPResponse.sTitle
                        // Falls back to the default title when the server sends a message without
                        // one.
                        val finalTitle = sTitle ?: "Ups!"
                        DialogUtils.showWarning(UnlockedApplication.getInstance().getCurrentActivity(), finalTitle, sendOTPResponse.sMessage, getString(R.string.ok_text))
                    } else {
                        DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().getCurrentActivity())
                    }
                }
            }
            else -> {
                DialogUtils.hideBusyAnimation()
                DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().getCurrentActivity())
            }
        }
    }

    /**
     * Any failure, such as a network error or a parse error, gets the same generic server warning.
     */
    fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().getCurrentActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear cancels any pending request but, unlike dispose, leaves the composite usable.
        mCompositeDisposable?.clear()
    }

    interface OnFragmentInteractionListener {
        /**
         * Receives the number as typed and the full number including the country code.
         */
        fun onFragmentInteraction(mobilenumber: String,mobileNumberWithCode: String)
    }

    private fun initAnimation() {
        animShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in)
        animHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out)
    }
}
