/*
 * Serves login pages to a ViewPager from two parallel lists, fragments and titles, filled in order
 * by addFragment. It also passes the numbers entered on the mobile-number page on to the OTP page.
 */
package com.valvolio.app.ui.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.valvolio.app.ui.fragments.LoginMobileNumberFragment
import com.valvolio.app.ui.fragments.MobileNumberOTPFragment

class LoginViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager),LoginMobileNumberFragment.OnFragmentInteractionListener{

    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()


    /**
     * Requires at least two pages with a MobileNumberOTPFragment added second; otherwise the index
     * or the cast throws.
     */
    override fun onFragmentInteraction(mobilenumber: String,mobileNumberWithCode: String) {
        (mFragmentList[1] as MobileNumberOTPFragment).onFragmentInteraction(mobilenumber,mobileNumberWithCode)
    }
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Appends to both lists together so each title keeps the same index as its fragment.
     */
    fun addFragment(fragment: Fragment, title: String)
    {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
