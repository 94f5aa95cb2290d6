package com.valvolio.app.ui.activities

import io.branch.referral.Branch
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Starts a Branch session for the activity's launch intent; the result is emitted by [BranchInitListener]
 */
internal class InitBranchSubscriber(val activity: HomeActivity) : SingleOnSubscribe<Int> {
    override fun subscribe(emitter: SingleEmitter<Int>) {
        // Passes the launch intent's data URI so Branch can read the link that opened the
        // activity. The emitter is completed later in the listener callback.
        Branch.getInstance()
                .initSession(BranchInitListener(this, emitter), activity.intent.data, activity)
    }
}
