/*
 * Handles a tap on a poll's first option. While the poll's nVote is 0, it shows the click overlay
 * and hands the tick, bar and percent views to the holder's poll callback with option 1. It then
 * calls the adapter's setLike with 0 for the thread and vibrates briefly.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

internal class PollVoteFirstClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Nothing happens if the model, thread or poll is null, or if nVote is anything other than
        // 0.
        holder.communityThreadsDetailModel?.communityThread?.poll?.let { viewModel ->
            if (viewModel.nVote == 0) {
                holder.vClickOverlay.visibility = View.VISIBLE
                // The 1 tells the shared poll callback which option was chosen; the second-option
                // listener passes the same views with 2. The final !! throws if the thread became
                // null.
                holder.onCommunityPollClick.invoke(
                    holder.ivFirstTick,
                    holder.ivSecondTick,
                    holder.vFirstImagePercent,
                    holder.vSecondImagePercent,
                    holder.tvFirstImagePercent,
                    holder.tvSecondImagePercent,
                    1,
                    holder.communityThreadsDetailModel?.communityThread!!
                )
                holder.communityThreadsDetailModel?.communityThread?.let {
                    // The thread is passed with 0 and the holder's like count and like icon, so
                    // setLike can update those views for this row.
                    holder.adapter.setLike(it, 0, holder.tvLikeCount, holder.ivLike)
                    val v = holder.adapter.mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // On API 26 and above the device gets a 70 ms one-shot VibrationEffect at
                    // default amplitude; older versions use the deprecated vibrate(long) with the
                    // same 70 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        v.vibrate(70)
                    }
                }
            }
        }
    }
}
