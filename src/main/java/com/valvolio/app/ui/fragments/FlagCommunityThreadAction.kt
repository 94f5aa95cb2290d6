/*
 * Zero-argument action that asks the listener's fragment to flag the listener's community thread
 * through getCommunityThreadFlagApi.
 */
package com.valvolio.app.ui.fragments

class FlagCommunityThreadAction(private val listener: CommunityMoreOptionListener) : () -> Unit {

    override fun invoke() {
        flagCommunityThread()
    }

    private fun flagCommunityThread() {
        listener.fragment.getCommunityThreadFlagApi(listener.communityThread)
    }
}
