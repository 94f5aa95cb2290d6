/*
 * Hosts a two-page login flow in a ViewPager, with page 0 taking the mobile number and page 1 the
 * OTP, following the order the fragments are added. The number entered on page 0 is relayed
 * through the activity to the adapter. Both the system back button and the first close icon step
 * back from the OTP page to the number page before leaving the screen. Page visits are reported to
 * analytics on creation and again when number entry starts.
 */
package com.valvolio.app.ui.activities

import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View

import com.valvolio.app.R
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.ui.adapters.LoginViewPagerAdapter
import com.valvolio.app.ui.fragments.LoginMobileNumberFragment
import com.valvolio.app.ui.fragments.MobileNumberOTPFragment
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginMobileNumberFragment.OnFragmentInteractionListener {

    // The cast relies on the adapter installed by setupViewPager.
    override fun onFragmentInteraction(mobilenumber: String, mobileNumberWithCode: String) {

        (vp_login.adapter as LoginViewPagerAdapter).onFragmentInteraction(mobilenumber,mobileNumberWithCode)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initUserInterface()

    }

    override fun getRootView(): View {
        return login_root
    }

    private fun initUserInterface() {

        setupViewPager(vp_login)
        iv_close.setOnClickListener {
            customBackPress()
            iv_close.visibility = View.GONE
        }
        iv_entermobileclose.setOnClickListener{
            // Calls super directly to skip customBackPress and leave from any page.
            super.onBackPressed()
        }
        val pageName = getString(R.string.analytics_login_one)
        UnlockedAnalytics.pageVisit(pageName)
    }

    private fun setupViewPager(viewPager : ViewPager): Unit
    {
        val adapter = LoginViewPagerAdapter(supportFragmentManager)

        adapter.addFragment(LoginMobileNumberFragment(), "LoginMobileNumber")
        adapter.addFragment(MobileNumberOTPFragment(), "MobileNumberOTP")

        viewPager.adapter = adapter
    }

    fun customBackPress() {
        // On the OTP page, back returns to the number page with a smooth scroll; on any other page
        // it leaves the activity.
        when (vp_login.currentItem) {
            0 -> super.onBackPressed()
            1 -> vp_login.setCurrentItem(0, true)
            else -> {
                super.onBackPressed()
            }
        }
    }

    fun mobileNumberOTPBtnClick() {
        vp_login.setCurrentItem(1)
    }

    fun enterMobileNumberClick(){

        Handler().postDelayed({
            iv_close.visibility = View.VISIBLE
            iv_entermobileclose.visibility = View.VISIBLE
        }, 1500)
        val pageName = getString(R.string.analytics_login_two)
        UnlockedAnalytics.pageVisit(pageName)
    }

    override fun onBackPressed() {
        customBackPress()
    }
}
