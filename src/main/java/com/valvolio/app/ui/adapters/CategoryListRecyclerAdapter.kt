/*
 * Lists categories by name and colours the one whose nCategoryID equals categoryId. Tapping a name
 * stores that category's id in categoryId and reports it through CatergoryClickListener. The
 * adapter does not refresh itself after a tap, so the highlight moves only when rows are rebound,
 * for example after addList or a notify call from the caller. addList replaces the whole list and
 * redraws every row.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.models.Category

class CategoryListRecyclerAdapter(val mContext: Context, val categoryClickListener: CatergoryClickListener) : RecyclerView.Adapter<CategoryListRecyclerAdapter.ViewHolder>() {

    var categoryList: List<Category> = arrayListOf()
    // id of the selected category, -1 when none is selected
    var categoryId: Int = -1


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryListRecyclerAdapter.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.broadcast_category_item, viewGroup, false)
        return ViewHolder(v, categoryClickListener)

    }

    override fun getItemCount(): Int {
        return this.categoryList.size
    }

    /**
     * Both colour branches are set, so a recycled holder never keeps an earlier highlight.
     */
    override fun onBindViewHolder(viewHolder: CategoryListRecyclerAdapter.ViewHolder, position: Int) {
        val category = categoryList[position]
        viewHolder.category = category
        viewHolder.tvCategoryName.text = category.sCategoryName
        // With categoryId 3, the row whose nCategoryID is 3 gets color_cameradialog_text and every
        // other row gets colorBlack; with the default -1, no row is highlighted unless an id is
        // -1.
        if (this.categoryId == category.nCategoryID) {
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.color_cameradialog_text))
        } else {
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))

        }
    }

    fun addList(categoryList: List<Category>) {
        this.categoryList = categoryList
        notifyDataSetChanged()
    }

    /**
     * An inner class, so the click handler can write the adapter's categoryId.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {

        var tvCategoryName: TextView
        var category: Category? = null
        val categoryClickListener: CatergoryClickListener

        constructor(v: View, categoryClickListener: CatergoryClickListener, category: Category? = null) : super(v) {
            this.category = category
            this.categoryClickListener = categoryClickListener
            tvCategoryName = v.findViewById(R.id.tv_categoryname)
            // Only the name text is clickable, not the whole row. The tap writes the bound
            // category's id into the adapter and then reports it, and it relies on
            // onBindViewHolder having set category first.
            tvCategoryName.setOnClickListener { view ->
                this@CategoryListRecyclerAdapter.categoryId = this.category?.nCategoryID!!
                this.categoryClickListener.categoryItemClick(this@CategoryListRecyclerAdapter.categoryId)
            }
        }
    }

    interface CatergoryClickListener {
        fun categoryItemClick(categoryId: Int)
    }

}
