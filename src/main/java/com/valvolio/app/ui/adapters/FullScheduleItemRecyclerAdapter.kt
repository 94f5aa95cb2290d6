/*
 * Shows schedule dates as cells with the day of the month and the weekday, and highlights the cell
 * that the hosting FullScheduleActivity marks as selected. Each bind sizes the cell from the
 * screen width and the number of dates, then picks bold or normal styling by comparing the
 * position with the activity's selectedItem. Tapping a cell writes its position into selectedItem
 * and reports the date to the FullScheduleItemClickListener. callDefaultClick reports the first
 * date without a tap, and the adapter assumes its context is a FullScheduleActivity.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.EventStartEndDateDiffer
import com.valvolio.app.ui.activities.FullScheduleActivity

class FullScheduleItemRecyclerAdapter(val mContext: Context, val fullScheduleItemClickListener: FullScheduleItemClickListener) : RecyclerView.Adapter<FullScheduleItemRecyclerAdapter.ViewHolder>() {

    /**
     * The dates to show; the size of this list also decides the width of each cell.
     */
    var eventStartEndDateDifferLists: MutableList<EventStartEndDateDiffer> = mutableListOf()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewtype: Int): FullScheduleItemRecyclerAdapter.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_event_schedule_datearray, viewGroup, false)
        return ViewHolder(v, fullScheduleItemClickListener)
    }

    override fun getItemCount(): Int {
        return eventStartEndDateDifferLists.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // The width is recomputed on each bind from the current list size, so all cells get the
        // same width.
        val screenWidth = getScreenWidth(eventStartEndDateDifferLists.size)
        val params = ConstraintLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewHolder.clDateArray.layoutParams = params
        viewHolder.eventStartEndDateDiffer = eventStartEndDateDifferLists[position]

        viewHolder.eventStartEndDateDiffer?.let {

            // The cast requires mContext to be a FullScheduleActivity, because the selected
            // position is stored there rather than in the adapter. Both branches set the color and
            // the style, so a rebound cell never keeps stale styling; Typeface.create keeps the
            // current font family and changes only the style.
            if ((mContext as FullScheduleActivity).selectedItem == position) {
                viewHolder.tv_eventdate.setTextColor(ContextCompat.getColor(mContext, R.color.color_cameradialog_text))
                viewHolder.tv_eventdateweekday.setTextColor(ContextCompat.getColor(mContext, R.color.color_cameradialog_text))
                viewHolder.tv_eventdate.setTypeface(Typeface.create(viewHolder.tv_eventdate.typeface, Typeface.BOLD))
                viewHolder.tv_eventdateweekday.setTypeface(Typeface.create(viewHolder.tv_eventdateweekday.typeface, Typeface.BOLD))

            } else {
                viewHolder.tv_eventdate.setTextColor(ContextCompat.getColor(mContext, R.color.color_userlist_bg))
                viewHolder.tv_eventdateweekday.setTextColor(ContextCompat.getColor(mContext, R.color.color_userlist_bg))
                viewHolder.tv_eventdate.setTypeface(Typeface.create(viewHolder.tv_eventdate.typeface, Typeface.NORMAL))
                viewHolder.tv_eventdateweekday.setTypeface(Typeface.create(viewHolder.tv_eventdateweekday.typeface, Typeface.NORMAL))
            }
            viewHolder.tv_eventdate.setText(it.dayOfMonth.toString())
            viewHolder.tv_eventdateweekday.setText(it.weekday)
        }
    }

    /**
     * Splits the screen width among up to three cells and subtracts 16dp. Example at 1080px wide
     * and density 3: one date gives 1080-48=1032, two give 540-48=492, three or more give
     * 360-48=312. The display comes from the application's current activity, not from mContext.
     */
    private fun getScreenWidth(arraySize: Int): Int {
        val windowmanager: WindowManager = UnlockedApplication.instance.getCurrentActivity().windowManager
        val display = windowmanager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        var width = metrics.widthPixels
        when (arraySize) {
            1 -> width = width
            2 -> width /= 2
            else -> width /= 3
        }
        return width - (16 * metrics.density).toInt()
    }

    /**
     * Inner so that the click listener can reach the adapter's mContext.
     */
    inner class ViewHolder(v: View, val fullScheduleItemClickListener: FullScheduleItemClickListener, var eventStartEndDateDiffer: EventStartEndDateDiffer? = null) : RecyclerView.ViewHolder(v) {

        var tv_eventdate: TextView = v.findViewById(R.id.tv_eventdate)
        var tv_eventdateweekday: TextView = v.findViewById(R.id.tv_eventdateweekday)
        var clDateArray: ConstraintLayout = v.findViewById(R.id.cl_dateArray)


        init {
            clDateArray.setOnClickListener {
                (mContext as FullScheduleActivity).selectedItem=adapterPosition
                // selectedItem is written before the callback, so the listener already sees the
                // new selection; the !! relies on the holder being bound before it can be tapped.
                fullScheduleItemClickListener.fullScheduleItemClick(eventStartEndDateDiffer!!, adapterPosition)
            }
        }
    }

    interface FullScheduleItemClickListener {
        fun fullScheduleItemClick(eventStartEndDateDiffer: EventStartEndDateDiffer, selectedItem: Int)
    }

    /**
     * Reports the first date as if it had been tapped, without setting selectedItem; with an empty
     * list it does nothing.
     */
    fun callDefaultClick() {
        if (eventStartEndDateDifferLists.size > 0) {
            fullScheduleItemClickListener.fullScheduleItemClick(eventStartEndDateDifferLists[0], 0)
        }
    }
}
