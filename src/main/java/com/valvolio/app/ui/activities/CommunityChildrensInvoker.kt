/*
 * Adapts CommunityDetailActivity's children request to a three-argument Kotlin function,
 * forwarding the thread id and both limits unchanged.
 */
package com.valvolio.app.ui.activities


internal class CommunityChildrensInvoker(private val owner: CommunityDetailActivity) : Function3<Int, Int, Int, Unit> {
    override fun invoke(communityThreadId: Int, limitFirst: Int, limitLast: Int) {
        owner.getCommunityChildrensApi(communityThreadId, limitFirst, limitLast)
    }
}
