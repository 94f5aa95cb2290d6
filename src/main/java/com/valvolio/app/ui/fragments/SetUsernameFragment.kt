/*
 * Collects a user name during registration, turning the submit button on only while the trimmed
 * text has at least 3 characters, and checks the name against the server when it is submitted.
 * Each click is pushed into a PublishSubject, and a subscription made in one of the setup methods
 * lets only the first click in any 500 ms window through. All subscriptions live in the
 * CompositeDisposable that onCreateView creates, so that container must exist before the setup
 * methods run. The server's status code decides the next step: 201 passes the trimmed name to
 * RegistrationActivity, and every other outcome shows a warning dialog.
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
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.models.ValidateUserNameRequest
import com.valvolio.app.models.ValidateUserNameResponse
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.activities.WebViewActivity
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

import retrofit2.Response

class SetUsernameFragment : Fragment() {
    lateinit var btnSetUserName : Button
    lateinit var etUsername : EditText
    lateinit var tvTermsandCondition: TextView
    lateinit var tvLogin: TextView
    /**
     * Set on every text change and false until the first one.
     */
    var validUserName : Boolean = false
    /**
     * Nullable so that onCreateView can clear the container from an earlier view before it builds
     * a new one.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    var mContext : Context =
        UnlockedApplication.instance.getCurrentContext()

    // click subjects, throttled in the setup methods
    val loginActivity : PublishSubject<Int> = PublishSubject.create()
    val termsAndConditionsActivity : PublishSubject<Int> = PublishSubject.create()
    val setUserName : PublishSubject<Int> = PublishSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_set_username, container, false)
        // This clear and the new container must come before the setup calls below, because add on
        // a null container is skipped and those subscriptions would never exist.
        mCompositeDisposable?.clear()
        mCompositeDisposable = CompositeDisposable()
        btnSetUserName = view.findViewById(R.id.btn_setusername) as Button
        etUsername = view.findViewById(R.id.et_username) as EditText
        tvTermsandCondition = view.findViewById(R.id.tv_termsandcondition) as TextView
        tvLogin = view.findViewById(R.id.tv_login) as TextView
        btnSetUserName.typeface = MiscUtils.setTypeface(2)
        // Each subject is subscribed before its click listener is attached, since a PublishSubject
        // does not replay, and a click sent before the subscription would be lost.
        setupLoginActivity()
        tvLogin.setOnClickListener {
            loginActivity.onNext(0)
        }
        setupTermsAndConditionsActivity()
        tvTermsandCondition.setOnClickListener {
            termsAndConditionsActivity.onNext(0)
        }

        setupSetUsername()
        btnSetUserName.setOnClickListener {
            setUserName.onNext(0)
        }
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // the user name needs at least 3 characters after trimming
                validUserName = s!!.trim().length >= 3
                if (validUserName) {
                    btnSetUserName.background = ContextCompat.getDrawable(mContext,
                        R.drawable.button_ripple_username_active
                    )
                    etUsername.error = null
                    btnSetUserName.isEnabled = true
                } else {
                    btnSetUserName.background = ContextCompat.getDrawable(mContext,
                        R.drawable.button_ripple_username_inactive
                    )
                    etUsername.error = getString(R.string.mustbe_atleast_3_characters)
                    btnSetUserName.isEnabled = false
                }
            }
        })

        // Analytics
        UnlockedAnalytics.pageVisit(getString(R.string.analytics_user_signup_one))
        return view
    }

    private fun setupLoginActivity() {
        // throttleFirst passes the first click and drops any others inside the next 500 ms, so
        // clicks at 0, 200 and 600 ms lead to two runs, at 0 and 600 ms.
        mCompositeDisposable?.add(loginActivity
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val intent = Intent()
                (activity as RegistrationActivity).setResult(ActivityCodes.GOTO_LOGIN_ACTIVITY, intent)
                UnlockedApplication.instance.getCurrentActivity().finish()
                (activity as RegistrationActivity).overridePendingTransition(0, 0)

            })
    }

    private fun setupTermsAndConditionsActivity() {
        mCompositeDisposable?.add(termsAndConditionsActivity
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Opens the terms page in the in-app web view, passing the address under the "url"
                // extra.
                mContext.startActivity<WebViewActivity>("url" to ApiConstants.TERMS_AND_CONDITION_URL)
            })
    }

    private fun setupSetUsername() {
        mCompositeDisposable?.add(setUserName
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The only check before the request is for connectivity; with no network a warning
                // is shown and nothing is sent.
                if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.getCurrentContext())) {
                    callValidateUserName(etUsername.text.toString().trim())
                } else {
                    DialogUtils.showWarning(UnlockedApplication.instance.getCurrentActivity(),
                        message = getString(R.string.internet_connection_error)
                    )
                }
            })
    }


    /**
     * The busy animation shown here is hidden on each path through the two handlers below,
     * including the error path.
     */
    private fun callValidateUserName(trim: String) {
        DialogUtils.showBusyAnimation()
        val request = ValidateUserNameRequest(trim)
        // The request runs on the io scheduler, and results come back on the main thread so the
        // handlers can touch views and dialogs.
        mCompositeDisposable?.add(RetrofitClient.create().validateUserName(request)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io())
            .subscribe(
                { response -> handleValidateUserNameResponse(response) },
                { t -> handleError(t) })
        )
    }

    fun handleValidateUserNameResponse(response: Response<ValidateUserNameResponse>) {
        // Only 201 counts as success; 200 is treated as a reply whose message must be shown to the
        // user, and any other code gets the generic warning.
        when(response.code()) {
            200 -> {
                DialogUtils.hideBusyAnimation()
                val validateUserNameResponse = response.body()
                if (validateUserNameResponse != null) {
                    if (validateUserNameResponse.sMessage != null) {
                        // handle errors and status messages separately
                        var sTitle: String = ""
                        // When the server sends no title, a fixed fallback title is used.
                        if (validateUserNameResponse.sTitle != null) {
                            sTitle = validateUserNameResponse.sTitle
                        } else {
                            sTitle = "Ups!"
                        }
                        DialogUtils.showWarning(UnlockedApplication.instance.getCurrentActivity(),
                            sTitle,
                            validateUserNameResponse.sMessage,
                            getString(R.string.ok_text)
                        )
                    } else {
                        // A 200 reply with a body but no message falls back to the generic
                        // warning.
                        DialogUtils.showGenericServerWarning()
                    }
                }
            }
            201 -> {
                DialogUtils.hideBusyAnimation()
                (activity as RegistrationActivity).validateUserNameSuccess(etUsername.text.toString().trim())
            }
            else -> {
                DialogUtils.hideBusyAnimation()
                DialogUtils.showGenericServerWarning()
            }
        }
    }

    /**
     * Handles any error emitted by the request stream, so the user always gets the generic warning
     * and the busy animation is dropped.
     */
    fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription, which stops the click streams and any pending
        // response callback, but leaves the container usable.
        if (mCompositeDisposable != null) mCompositeDisposable!!.clear()
    }

}
