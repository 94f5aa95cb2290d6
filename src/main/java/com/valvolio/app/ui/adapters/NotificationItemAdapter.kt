package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.models.NotificationItemModel

import java.util.ArrayList

/**
 * notificationItemClick receives the row's model and the switch's new checked state.
 */
class NotificationItemAdapter(
    val mContext: Context, private val notificationItemClick: (
        NotificationItemModel, Boolean
    ) -> Unit
) : RecyclerView.Adapter<NotificationItemAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not refresh the RecyclerView; the caller must notify the adapter
     * after replacing it.
     */
    var data: List<NotificationItemModel> = ArrayList()

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [findViewById] calls.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_notificationsettings, viewGroup, false)

        return ViewHolder(view, notificationItemClick)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        //we need to set Different Text View base on the position
        val notificationItemModel = this.data[position]
        // The model is stored on the holder because the switch listener is set once in init and
        // must report the row bound now.
        viewHolder.notificationItemModel = notificationItemModel
        viewHolder.tvNotificationTitle.text = notificationItemModel.sDisplayName
        // Setting isChecked during bind fires the change listener whenever the value differs from
        // the recycled switch. The isPressed check in the holder keeps that from reaching the
        // callback.
        viewHolder.swNotification.isChecked = notificationItemModel.bValue

    }

    /**
     * Return the view type of the item at `position` for the purposes
     * of view recycling.
     *
     *
     *
     * The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * `position`. Type codes need not be contiguous.
     */
    override fun getItemViewType(position: Int): Int {
        // Every position is its own view type, so a holder is reused only for the same position.
        // The pool keeps one holder per row instead of sharing them.
        return position
    }

    class ViewHolder
    (
        v: View,
        private val notificationItemClick: (
            NotificationItemModel, Boolean
        ) -> Unit,
        var notificationItemModel: NotificationItemModel? = null
    ) :
        RecyclerView.ViewHolder(v) {

        val tvNotificationTitle: TextView = v.findViewById(R.id.tv_notificationtitle)
        val swNotification: SwitchCompat = v.findViewById(R.id.sw_notification)

        init {

            // Only a switch the user is pressing triggers the callback. Programmatic changes, such
            // as the one in onBindViewHolder, are dropped.
            swNotification.setOnCheckedChangeListener { buttonView, isChecked ->
                //if user pressed the switch then trigger the callback
                if (buttonView.isPressed) {
                    // A toggle before any model is bound is ignored.
                    notificationItemModel?.let { notificationItemModel ->
                        notificationItemClick.invoke(notificationItemModel, isChecked)
                    }
                }
            }
        }

    }

}
