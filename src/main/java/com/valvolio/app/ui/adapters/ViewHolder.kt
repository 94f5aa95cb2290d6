/*
 * Holds the views of one star-package row, found once when the row is made. A tap on its purchase
 * button is reported to the listener as the row's adapter position.
 */
package com.valvolio.app.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvolio.app.R

/** Row of item_purchase_list: one star package and its buy button. */
class ViewHolder(v: View, listener: OnButtonClickListener) : RecyclerView.ViewHolder(v) {
    interface OnButtonClickListener {
        fun onButtonClicked(position: Int)
    }

    val ivStarpic: ImageView = v.findViewById(R.id.iv_starpic)
    val tvStarAmount: TextView = v.findViewById(R.id.tv_staramount)
    val tvBonus: TextView = v.findViewById(R.id.tv_bonus)
    val tvCashAmount: TextView = v.findViewById(R.id.tv_cashamount)

    init {
        // adapterPosition is read at tap time, so it follows the row through rebinds. It is
        // NO_POSITION (-1) if the row has left the adapter.
        v.findViewById<View>(R.id.btn_purchase).setOnClickListener { listener.onButtonClicked(adapterPosition) }
    }
}
