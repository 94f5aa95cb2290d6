/*
 * Lists star packages for purchase, showing for each the star count, the bonus, a dollar price and
 * a drawable chosen by row position. The adapter is itself the holders' button listener. A tap's
 * position is turned into the package at that index, which is passed to onPurchaseClickListener.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valvolio.app.R
import com.valvolio.app.models.StarPackageModel

/**
 * This class is a list adapter for star purchase list
 */
class StarPurchaseListRecyclerAdapter(
    val mContext: Context,
    val starPackageModelList: List<StarPackageModel>,
    var onPurchaseClickListener: OnPurchaseClickListener
) : RecyclerView.Adapter<ViewHolder>(), ViewHolder.OnButtonClickListener {
    /**
     * All reads go through this property, which starts as the constructor list. Reassigning it
     * changes which packages the rows and clicks refer to.
     */
    var adapterStarPackageModelList: List<StarPackageModel> = starPackageModelList

    /**
     * This is onClick interface
     */
    interface OnPurchaseClickListener {

        fun onPurchaseClicked(starPackageModel: StarPackageModel)
    }

    override fun onButtonClicked(position: Int) {
        onPurchaseClickListener.onPurchaseClicked(adapterStarPackageModelList[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_purchase_list, viewGroup, false)
        return ViewHolder(v, this)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        Log.d(TAG, "Element $position set.")

        viewHolder.tvStarAmount.text = ("" + adapterStarPackageModelList[position].nStarAmount)
        val bonus = adapterStarPackageModelList[position].nStarBonusAmount
        viewHolder.tvBonus.text = "+$bonus BONUS"
        // The price is treated as hundredths and formatted to two decimals, so an nCashValue of
        // 499 shows "$ 4.99".
        viewHolder.tvCashAmount.text = ("$ " + String.format("%.2f", (adapterStarPackageModelList[position].nCashValue / 100.0)))

        val spid = "star_package_$position"
        // The drawable name comes from the row position, not the package, so row 2 looks up
        // "star_package_2". getIdentifier returns 0 when no drawable has that name.
        val resourceId = mContext.resources.getIdentifier(spid, "drawable", mContext.packageName)

        viewHolder.ivStarpic.setImageResource(resourceId)
    }


    override fun getItemCount(): Int {
        return adapterStarPackageModelList.size
    }

    companion object {
        private var TAG = "PurchaseAdapter"
    }
}
