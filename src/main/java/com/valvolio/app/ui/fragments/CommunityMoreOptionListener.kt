/*
 * Turns flag and block choices from a community thread's popup menu into dialogs from the
 * fragment's dialog service, each given a callback that calls the fragment's flag or block API for
 * the bound thread.
 */
package com.valvolio.app.ui.fragments

import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import com.valvolio.app.R
import com.valvolio.app.models.CommunityThread

class CommunityMoreOptionListener(internal val fragment: CommunityFragment, internal val communityThread: CommunityThread) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when(menuItem?.itemId){
            R.id.flagoption -> {
                fragment.dialogService.showCommunityFlagAlertDialog {
                    fragment.getCommunityThreadFlagApi(communityThread)
                }
                return true
            }
            R.id.blockoption -> {
                fragment.dialogService.showCommunityBlockUserAlertDialog(communityThread.sUsername){
                    //call api to block user
                    fragment.getCommunityUserBlockApi(communityThread)
                }
                return true
            }
        }
        // A null item or any other id returns false, marking the click as not handled.
        return false
    }

}
