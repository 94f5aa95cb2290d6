/*
 * Shows a full schedule as one vertical list that mixes two row kinds: month strip rows and event
 * data rows. getItemViewType returns 0 when an item carries eventStartEndDateDifferList and 1
 * otherwise, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row
 * from fullScheduleItemsList. A strip row gets a horizontal inner list; clicks there update the
 * row's month and year label and are passed to FullScheduleClickListener. A data row shows either
 * a head start-time label or a panel's times, title and location, and clicks on the panel block go
 * to the same listener. Whoever changes fullScheduleItemsList has to notify the adapter
 * afterwards.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.EventStartEndDateDiffer
import com.valvolio.app.models.FullScheduleItems
import com.valvolio.app.models.FullScheduleListItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * mContext is only used to load the fade-in animation, while binding takes its context from
 * UnlockedApplication.instance.currentActivity.
 */
class FullScheduleRecyclerAdapter(var mContext: Context,val fullScheduleClickListener: FullScheduleClickListener):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * An item is a strip row when eventStartEndDateDifferList is non-null, even if it also has a
     * fullScheduleListItem; otherwise it is a data row.
     */
    var fullScheduleItemsList:MutableList<FullScheduleItems> = ArrayList()
    var width = 0
    var height = 0

    /**
     * Holds only the inner adapter of the strip row bound most recently.
     */
    var fullScheduleItemRecyclerAdapter:FullScheduleItemRecyclerAdapter?=null

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder,
                                  position: Int)
    {
        val fullScheduleItems : FullScheduleItems =  fullScheduleItemsList.get(position)
        val eventStartEndDateDifferList = fullScheduleItems.eventStartEndDateDifferList
        // This test matches getItemViewType, so each branch gets the holder type it checks for
        // below.
        if(eventStartEndDateDifferList!=null) {

            if (viewHolder is EventScheduleViewholder) {
                // A new inner adapter and layout manager are made on every bind; the field is
                // replaced each time, and the click callback notifies the adapter attached to
                // its own strip.
                fullScheduleItemRecyclerAdapter =
                    FullScheduleItemRecyclerAdapter(UnlockedApplication.instance.currentActivity,
                        object : FullScheduleItemRecyclerAdapter.FullScheduleItemClickListener {
                            override fun fullScheduleItemClick(
                                eventStartEndDateDiffer: EventStartEndDateDiffer,
                                clickposition: Int
                            ) {

                                // Puts the month first and the year second, separated by a single
                                // space.
                                val monthyear = String.format(
                                    "%s %s",
                                    eventStartEndDateDiffer.month,
                                    eventStartEndDateDiffer.year
                                )

                                viewHolder.tvSelectedmonthyear.setText(monthyear)
                                // Refreshes every item of this strip after a click, through the
                                // adapter currently attached to it.
                                viewHolder.rvFullScheduleitem.adapter?.notifyDataSetChanged()

                                fullScheduleClickListener.eventScheduleViewClick(eventStartEndDateDiffer)

                            }
                        })
                // Horizontal and not reversed, so the strip scrolls sideways with its first entry
                // at the start.
                viewHolder.rvFullScheduleitem.layoutManager = LinearLayoutManager(
                    UnlockedApplication.instance.currentActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                viewHolder.rvFullScheduleitem.adapter = fullScheduleItemRecyclerAdapter
                if(eventStartEndDateDifferList!=null){
                    // toMutableList gives the inner adapter its own list, so changes to it do not
                    // reach the item's list.
                    fullScheduleItemRecyclerAdapter?.eventStartEndDateDifferLists = eventStartEndDateDifferList.toMutableList()
                    fullScheduleItemRecyclerAdapter?.notifyDataSetChanged()
                }

            }

        }else{

            // Data rows are only filled when the holder type fits and the item is non-null;
            // otherwise the holder keeps whatever it showed before.
            val fullScheduleListItem = fullScheduleItems.fullScheduleListItem

            if (viewHolder is EventFullScheduleDataViewholder && fullScheduleListItem!=null) {

                // Stores the item on the holder because its click listener is set once and reads
                // this field when clicked, and recycled holders get new items.
                viewHolder.fullScheduleListItem = fullScheduleListItem
                // Uses a 12-hour pattern, so a time of 14:05 is shown as 2:05 followed by the
                // locale's PM marker.
                val dateTimeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())


                // A head label row shows only the start time and hides the panel block, so a click
                // area exists only on panel rows.
                if(fullScheduleListItem.isHeadLablel){


                    val startTime  = dateTimeFormatter.format(Date(fullScheduleListItem.eventStartTime!!))
                    viewHolder.tvEventstarttime.setText(startTime)
                    viewHolder.tvEventstarttime.visibility = View.VISIBLE
                    viewHolder.clEventData.visibility = View.GONE


                }else{

                    viewHolder.tvEventstarttime.visibility = View.GONE
                    viewHolder.clEventData.visibility = View.VISIBLE


                    val fullSheduleModel = fullScheduleListItem.fullSheduleModel

                    if(fullSheduleModel!=null) {


                        // Date reads lPanelStart and lPanelEnd as epoch milliseconds, formatted in
                        // the device's time zone.
                        val pPanelStartTime =
                                    dateTimeFormatter.format(Date(fullSheduleModel.lPanelStart))

                        val pPanelEndTime =
                            dateTimeFormatter.format(Date(fullSheduleModel.lPanelEnd))

                        viewHolder.tvPanelstarttime.setText(pPanelStartTime)
                        viewHolder.tvPanelendtime.setText(pPanelEndTime)
                        viewHolder.tvPaneltitle.setText(fullSheduleModel.sPanelTitle)
                        viewHolder.tvPanellocation.setText(fullSheduleModel.sPanelLocation)


                    }

                }



            }


        }



    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType:Int): RecyclerView.ViewHolder
    {
        // View type 0 is the strip row and any other value is a data row, matching
        // getItemViewType.
        if (viewType == 0) {
            val view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fullschedule_item, viewGroup, false)
            return EventScheduleViewholder(view,fullScheduleClickListener)
        } else {
            val view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_event_fullschedule_data_item, viewGroup, false)
            return EventFullScheduleDataViewholder(view,fullScheduleClickListener)
        }



    }


    // Gets the number of fullschedule items in the list
    override fun getItemCount(): Int
    {
        return fullScheduleItemsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Reads the item at position without a bounds check, so position must lie below
        // getItemCount.
        return if (fullScheduleItemsList.get(position).eventStartEndDateDifferList != null)
            0
        else
            1
    }

    // Applies the slow fade-in animation to the given view
    fun setAnimation(viewToAnimate: View) {
        val animation =
            AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Clear the list.
     */
    fun clearList()
    {
        fullScheduleItemsList.clear()
    }



    class EventScheduleViewholder(

        v: View,
        val fullScheduleClickListener: FullScheduleClickListener): RecyclerView.ViewHolder(v) {

        /**
         * Shows the month and year of the last strip entry clicked in this row.
         */
        var tvSelectedmonthyear:TextView = v.findViewById(R.id.tv_selectedmonthyear)
        var rvFullScheduleitem: RecyclerView = v.findViewById(R.id.rv_fullScheduleitem)




    }

    /**
     * fullScheduleListItem is mutable and stays null until the adapter binds a data row to this
     * holder.
     */
    class EventFullScheduleDataViewholder(v: View,val fullScheduleClickListener: FullScheduleClickListener,var fullScheduleListItem:FullScheduleListItem?=null):
            RecyclerView.ViewHolder(v){

        val tvEventstarttime:TextView = v.findViewById(R.id.tv_eventstarttime)
        val tvPanelstarttime:TextView = v.findViewById(R.id.tv_panelstarttime)
        val tvPanelendtime:TextView = v.findViewById(R.id.tv_panelendtime)
        val tvPaneltitle:TextView = v.findViewById(R.id.tv_paneltitle)
        val tvPanellocation:TextView = v.findViewById(R.id.tv_panellocation)
        val clEventData:ConstraintLayout = v.findViewById(R.id.cl_event_data)

        init {
           // Registered once, when the holder is created, so the callback sends the item bound at
           // the moment of the click rather than at creation.
           clEventData.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {

                    fullScheduleClickListener.eventFullScheduleDataItemClick(fullScheduleListItem!!)

                }
            })
        }
    }

    /**
     * The first callback is fired from panel blocks in data rows, and the second from entries in a
     * strip row's inner list.
     */
    interface FullScheduleClickListener {

        fun eventFullScheduleDataItemClick(fullScheduleListItem: FullScheduleListItem)
        fun eventScheduleViewClick(eventStartEndDateDiffer: EventStartEndDateDiffer)


    }



}
