/*
 * Binds broadcast schedule entries to cards and reports a tapped entry to the click callback
 * passed in. The caller assigns the data list, onBindViewHolder formats each entry's start time as
 * a title and dims entries whose status is 0, and each ViewHolder keeps its bound model so its
 * click listener can pass that model on. Every position is its own view type, so a recycled holder
 * is only reused for the same position.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.models.BroadcastScheduleModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class BroadcastScheduleAdapter(val mContext: Context, private val broadcastScheduleModelItemClick: (BroadcastScheduleModel) -> Unit) : RecyclerView.Adapter<BroadcastScheduleAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not refresh the RecyclerView; the list is only read when the count
     * is requested or a row is bound.
     */
    var data: List<BroadcastScheduleModel> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_broadcastschedule, viewGroup, false), broadcastScheduleModelItemClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val model = data[i]

        // The holder's click listener reads this field, so it must be set on every bind.
        viewHolder.broadcastScheduleModel = model
        // sStartTime is parsed below as a Long of epoch milliseconds.
        val startTimeMillis = model?.sStartTime
        val nStatus = model.nStatus

        // A null status leaves the label and alpha as the layout set them.
        if (nStatus != null) {
            // Status 0 shows the status label and draws the title at half opacity; any other
            // status hides the label and restores full opacity.
            if (nStatus == 0) {
                viewHolder.tvScheduleStatus.visibility = View.VISIBLE
                viewHolder.tvBroadcastScheduleTitle.alpha = .5f
            } else {
                viewHolder.tvScheduleStatus.visibility = View.GONE
                viewHolder.tvBroadcastScheduleTitle.alpha = 1.0f

            }
        }


        // A non-numeric or null start time makes parseLong throw NumberFormatException; the title
        // then keeps its earlier text.
        try {

            val sdfDay = SimpleDateFormat("EEEE", Locale.US)
            val day = sdfDay.format(Date(java.lang.Long.parseLong(startTimeMillis)))
            val sdfMonth = SimpleDateFormat("MMM", Locale.US)
            val month = sdfMonth.format(Date(java.lang.Long.parseLong(startTimeMillis)))
            val sdfTime = SimpleDateFormat("h:mm a", Locale.US)
            val time = sdfTime.format(Date(java.lang.Long.parseLong(startTimeMillis)))
            // "dd" zero-pads, so the title reads like "Monday, Jan 05 at 3:07 PM", in US month and
            // day names and the device's default time zone.
            val sdfDate = SimpleDateFormat("dd", Locale.US)
            val date = sdfDate.format(Date(java.lang.Long.parseLong(startTimeMillis)))

            viewHolder.tvBroadcastScheduleTitle.setText("$day, $month $date at $time")
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives each row a distinct view type, which stops holders from
        // being shared between rows.
        return position
    }

    class ViewHolder(v: View, private val broadcastScheduleModelItemClick: (BroadcastScheduleModel) -> Unit, var broadcastScheduleModel: BroadcastScheduleModel? = null) : RecyclerView.ViewHolder(v) {

        val cardViewBroadcastschedule: CardView = v.findViewById(R.id.card_view_broadcastschedule)
        val tvScheduleStatus: TextView = v.findViewById(R.id.tv_schedulestatus)
        val tvBroadcastScheduleTitle: TextView = v.findViewById(R.id.tv_broadcastscheduletitle)

        init {
            v.setOnClickListener(View.OnClickListener {
                // Clicks before any model is bound do nothing.
                broadcastScheduleModel?.let { it1 -> broadcastScheduleModelItemClick(it1) }
            })

        }
    }


}
