/*
 * Lets a signed-in user enter a new phone number with a country picker and sends it to the server
 * as their updated number. The picker validates each edit, and that result turns the update button
 * and the field's inline error on or off. A button tap is pushed into a PublishSubject, which is
 * throttled, checked for connectivity and then drives the Retrofit call. When the server returns a
 * profile, the activity saves it, passes the caller's FromWhere extra back with a result code and
 * finishes. Every Rx subscription goes into mCompositeDisposable, which is cleared in onDestroy.
 */
package com.valvolio.app.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.hbb20.CountryCodePicker
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.SendOTPRequest
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class MonikerPhoneNumberActivity : BaseActivity() {


    @BindView(R.id.ccp_picker)
    lateinit var ccpCountryPicker: CountryCodePicker
    @BindView(R.id.et_phonenumber)
    lateinit var etPhoneNumber: EditText
    @BindView(R.id.btn_update)
    lateinit var btnUpdate: Button

    lateinit var mContext: Context
    /**
     * Only the picker's validity listener writes this flag, and the text watcher reads it to
     * choose the inline error.
     */
    var validMobileNumber: Boolean = false
    /**
     * Taps are sent through this subject instead of calling the API directly, so
     * setupMobileNextDialog can throttle them; the emitted value 0 is ignored.
     */
    val mobileUpdateDialog: PublishSubject<Int> = PublishSubject.create<Int>()
    private lateinit var fromWhere: String


    @OnClick(R.id.btn_update)
    fun onUpdateClick(){
        mobileUpdateDialog.onNext(0)
    }

    @OnClick(R.id.iv_back)
    fun onCloseClick(){
        // Calls the base class's back handling directly, skipping any override of onBackPressed in
        // this class.
        super@MonikerPhoneNumberActivity.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moniker_phone_number)
        ButterKnife.bind(this)
        mContext = this
        initUserInterfaces()
        // The caller is expected to supply this extra; it is returned unchanged in the result
        // intent.
        fromWhere = intent.getStringExtra("FromWhere")
    }

    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.moniker_phone_number_root)
    }

    private fun initUserInterfaces() {

        // Registering the field lets the picker validate its digits and build fullNumberWithPlus
        // from them.
        ccpCountryPicker.registerCarrierNumberEditText(etPhoneNumber)
        etPhoneNumber.typeface = MiscUtils.setTypeface(2)
        ccpCountryPicker.setTypeFace(MiscUtils.setTypeface(2))
        ccpCountryPicker.setDialogTypeFace(MiscUtils.setTypeface(2))
        setupMobileNextDialog()

        // Enabling the button only for a valid number means a tap, and so the API call, can only
        // happen with a number the picker accepts.
        ccpCountryPicker.setPhoneNumberValidityChangeListener(CountryCodePicker.PhoneNumberValidityChangeListener { isValidNumber ->
            if (isValidNumber) {
                validMobileNumber = true
                btnUpdate.background = ContextCompat.getDrawable(mContext, R.drawable.button_ripple_getpin_active)
                btnUpdate.setTextColor(Color.parseColor("#008fff"))
                btnUpdate.isEnabled = true
            } else {
                validMobileNumber = false
                btnUpdate.background = ContextCompat.getDrawable(mContext, R.drawable.button_ripple_unfollow)
                btnUpdate.setTextColor(Color.parseColor("#7fc7ff"))
                btnUpdate.isEnabled = false
            }
        })
        // Forces the keyboard open only if the field actually took focus.
        if (etPhoneNumber.requestFocus()) {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            // The error shown follows the flag as the picker's listener last set it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (validMobileNumber)
                    etPhoneNumber.error = null
                else
                    etPhoneNumber.error = getString(R.string.invalid_mobile_number)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun setupMobileNextDialog() {
        // Ignores repeated taps within half a second
        mCompositeDisposable.add(mobileUpdateDialog.throttleFirst(
                500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            val phoneNumber = etPhoneNumber.text.toString().trim()
            if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)) {
                // Sends the picker's full international number, with a plus and the country code
                // before the typed digits, not the raw field text.
                callUpdatePhoneNumberApi(ccpCountryPicker.fullNumberWithPlus)
            } else {

                val message = getString(R.string.internet_connection_error)
                Toast.makeText(this@MonikerPhoneNumberActivity, message, Toast.LENGTH_SHORT).show()
            }
        }))
    }


    private fun callUpdatePhoneNumberApi(phone: String) {
        dialogService.showBusyAnimation()
        val cUserProfile = userService.userProfile
        if (cUserProfile != null) {
            val userSessionModel = UserSessionUtils.getUserSession()
            val phoneRequest = SendOTPRequest(phone)
            // The request carries the token, user ID, platform, device ID and version, taken from
            // the stored profile and session.
            mCompositeDisposable.add(RetrofitClient.create()
                    .callUpdatePhoneNumber(cUserProfile.sToken,cUserProfile.nUserID,userSessionModel.nPlatform,
                            userSessionModel.sDeviceID,userSessionModel.sVersion,phoneRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .map { response -> response.body()?.userProfile }
                    .doOnNext { updatedProfile ->
                        dialogService.hideBusyAnimation()
                        if (updatedProfile != null) {
                            userService.saveUserProfile(updatedProfile)
                            val cIntent = Intent()
                            cIntent.putExtra("FromWhere", fromWhere)
                            // The caller can tell from this result code that the number changed,
                            // and from FromWhere where the flow began.
                            setResult(ActivityCodes.GOTO_GUEST_PHONENUMBER, cIntent)
                            finish()
                        }
                    }
                    .doOnError {
                        // The subscribe handlers below are empty because all success and failure
                        // handling runs in these doOn steps.
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }
                    .subscribe({ }, { }))
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the context field each time the activity comes back to the foreground.
        mContext = this
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending taps and network callbacks from touching the views after
        // the activity is destroyed.
        mCompositeDisposable.clear()
    }

}
