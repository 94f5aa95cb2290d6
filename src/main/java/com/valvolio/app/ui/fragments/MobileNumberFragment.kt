/*
 * Collects a phone number during registration. The country picker checks the number as it is typed
 * and turns the Next button on only while the number is valid. A tap on Next passes the full
 * international number to the hosting RegistrationActivity. Clicks on Next and on the terms text
 * are pushed into PublishSubjects, and their throttled subscriptions do the work on the main
 * thread. Those subscriptions live in one CompositeDisposable, which onCreateView must create
 * before the setup methods add to it.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.hbb20.CountryCodePicker
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.activities.WebViewActivity
import com.valvolio.app.utils.MiscUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class MobileNumberFragment : Fragment() {

    lateinit var btnNext: Button
    lateinit var etPhoneNumber: EditText
    lateinit var ccpCountryPicker: CountryCodePicker
    lateinit var tvTermsandCondition:TextView
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Set only by the picker's validity listener. The text watcher reads it to decide whether to
     * show the error.
     */
    var validMobileNumber = false
    /**
     * Captured once from the application when the fragment object is built, not from the
     * fragment's own activity. It is used for button drawables and for starting the web view.
     */
    var mContext: Context = UnlockedApplication.instance.getCurrentContext()
    val termsAndConditionsActivity=PublishSubject.create<Int>()
    val mobileNextDialog=PublishSubject.create<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.fragment_mobile_number, container, false)
        // Disposing the previous set ends the subscriptions made for an earlier view, so a
        // recreated view does not leave two subscribers on each subject.
        mCompositeDisposable?.dispose()
        mCompositeDisposable = CompositeDisposable()
        setUserInterfaces(rootView)
        return rootView
    }

    fun setUserInterfaces(rootView: View) {

        btnNext=rootView.findViewById(R.id.btn_next)
        etPhoneNumber=rootView.findViewById(R.id.et_phonenumber)
        ccpCountryPicker=rootView.findViewById(R.id.ccp_picker)
        tvTermsandCondition=rootView.findViewById(R.id.tv_termsandcondition)

        // Once the EditText is registered, the picker reads its text and reports validity through
        // the listener set below.
        ccpCountryPicker.registerCarrierNumberEditText(etPhoneNumber)
        etPhoneNumber.typeface= MiscUtils.setTypeface(2)
        ccpCountryPicker.setTypeFace(MiscUtils.setTypeface(2))
        ccpCountryPicker.setDialogTypeFace(MiscUtils.setTypeface(2)) // to set dialog typeface in country code spinner dialog
        btnNext.typeface= MiscUtils.setTypeface(2)

        setupTermsAndConditionsActivity()
        tvTermsandCondition.setOnClickListener {
            termsAndConditionsActivity.onNext(0)
        }

        setupMobileNextDialog()
        btnNext.setOnClickListener {
            mobileNextDialog.onNext(0)
        }

        ccpCountryPicker.setPhoneNumberValidityChangeListener(object : CountryCodePicker.PhoneNumberValidityChangeListener {
            override fun onValidityChanged(isValidNumber: Boolean) {
                if(isValidNumber) {
                    validMobileNumber = true
                    btnNext.background = ContextCompat.getDrawable(mContext, R.drawable.button_ripple_username_active)
                    btnNext.isEnabled=true
                }
                else {
                    validMobileNumber = false
                    btnNext.background = ContextCompat.getDrawable(mContext, R.drawable.button_ripple_username_inactive)
                    btnNext.isEnabled=false
                }
            }
        })

        // The keyboard is forced open only if the field actually takes focus.
        if (etPhoneNumber.requestFocus()) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etPhoneNumber, InputMethodManager.SHOW_FORCED)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        etPhoneNumber.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            // The error comes from the validMobileNumber flag as the validity listener last set
            // it, not from checking the text here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(validMobileNumber) {
                    etPhoneNumber.error = null
                }
                else{
                    etPhoneNumber.error = getString(R.string.invalid_mobile_number)
                }
            }
        })
    }

    private fun setupTermsAndConditionsActivity() {
        // throttleFirst passes the first tap and drops further taps for the next 500 ms, so a
        // quick double tap opens one web view.
        mCompositeDisposable?.add(
                termsAndConditionsActivity.throttleFirst(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            mContext.startActivity<WebViewActivity>("url" to ApiConstants.TERMS_AND_CONDITION_URL)
                        }
        )
    }

    private fun setupMobileNextDialog() {
        mCompositeDisposable?.add(
                mobileNextDialog
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            // The number is read from the picker at the moment the tap is handled,
                            // with the country code and a leading plus sign.
                            callMobileNext(ccpCountryPicker.fullNumberWithPlus)
                        }
        )
    }

    /**
     * The cast throws if the fragment is attached to any activity other than RegistrationActivity.
     */
    public fun callMobileNext(mobileNumber: String) {
        (activity as RegistrationActivity).mobileNumberBtnClick(mobileNumber)

    }
    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the subscriptions but leaves the container reusable, unlike dispose in
        // onCreateView.
        mCompositeDisposable?.clear()
    }
}
