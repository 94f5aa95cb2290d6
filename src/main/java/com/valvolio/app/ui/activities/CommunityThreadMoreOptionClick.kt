/*
 * Forwards a tap on a row's more-options icon to the activity's showMoreOptionDalog, passing the
 * row model and the tapped ImageView the menu is shown for.
 */
package com.valvolio.app.ui.activities

import android.widget.ImageView
import com.valvolio.app.models.CommunityThreadsDetailModel

internal class CommunityThreadMoreOptionClick(private val consumer: CommunityCommentsConsumer<*>) : Function2<CommunityThreadsDetailModel, ImageView, Unit> {
    override
    fun invoke(communityThreadsDetailModel: CommunityThreadsDetailModel, ivMoreOption: ImageView) {
        consumer.activity.showMoreOptionDalog(communityThreadsDetailModel, ivMoreOption)
    }
}
