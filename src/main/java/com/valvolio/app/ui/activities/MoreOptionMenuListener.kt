/*
 * Handles the popup menu shown for a thread or comment row, turning the flag and block choices
 * into confirmation dialogs whose callbacks call the activity's matching API methods. A row that
 * carries a communityThread is treated as the thread itself; otherwise its communityThreadComments
 * are used. A null row model shows no dialog, but the choice still counts as handled.
 */
package com.valvolio.app.ui.activities

import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import com.valvolio.app.R
import com.valvolio.app.models.CommunityThreadsDetailModel

class MoreOptionMenuListener(private val activity: CommunityDetailActivity,
    private val communityThreadsDetailModel: CommunityThreadsDetailModel?
) : PopupMenu.OnMenuItemClickListener {
    override
    fun onMenuItemClick(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.flagoption -> {
                communityThreadsDetailModel?.let {
                    // The callback picks the request. A row with a thread flags that thread; any
                    // other row is sent whole as a comment flag.
                    activity.dialogService.showCommunityFlagAlertDialog {
                        it.communityThread?.let { activity.getCommunityThreadFlagApi(it) }
                            ?: activity.getCommunityCommentFlagApi(it)
                    }
                }
                return true
            }
            R.id.blockoption -> {
                // Blocking a thread targets its author via nAuthorUserId. Only rows without a
                // thread fall through to the comment's user, and the username is shown in the
                // dialog.
                communityThreadsDetailModel?.let {
                    it.communityThread?.let {
                        activity.dialogService.showCommunityBlockUserAlertDialog(it.sUsername) {
                            activity.getCommunityUserBlockApi(it.nAuthorUserId)
                        }
                    } ?: it.communityThreadComments?.let {
                        activity.dialogService.showCommunityBlockUserAlertDialog(it.sUsername) {
                            // A comment without nUserID makes no block call.
                            it.nUserID?.let { activity.getCommunityUserBlockApi(it) }

                        }
                    }
                }
                return true
            }
        }
        // Other item ids, or a null item, are reported as not handled.
        return false
    }
}
