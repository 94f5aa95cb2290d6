/*
 * Shows a category picker and reports the chosen category id when the start button is pressed.
 * Rows come from categoryList through CategoryListRecyclerAdapter. A row tap stores its id in
 * categoryID, and the button hands that id to broadcastCategories. categoryID is shared by the row
 * callback, the preselect in onCreateDialog and the button. A fragment recreated from saved state
 * removes itself in onCreate before any dialog is built.
 */
package com.valvolio.app.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.Button

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.Category
import com.valvolio.app.ui.adapters.CategoryListRecyclerAdapter

@SuppressLint("ValidFragment")
class CategoriesDialog(var categoryList : List<Category>, val broadcastCategories: BroadcastCategories) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(emptyList(), object : BroadcastCategories {
        override fun categoryItemClick(categoryId: Int) {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the framework recreated the fragment. Turning off showsDialog
        // keeps it from building and showing an empty dialog while dismiss takes it away.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    private lateinit var btnStartStream: Button
    private lateinit var rvCategories: RecyclerView
    private lateinit var categoryListRecyclerAdapter: CategoryListRecyclerAdapter
    private var mContext: Context? = null
    /**
     * -1 means nothing is selected, and the start button ignores taps while it holds.
     */
    private var categoryID = -1


    interface BroadcastCategories {
        fun categoryItemClick(categoryId: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // mContext is set in onAttach, which runs before onCreateDialog, so the non-null assertion
        // holds in the normal lifecycle.
        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_categories, null)

        btnStartStream = view.findViewById(R.id.btn_startstream)
        rvCategories = view.findViewById(R.id.rv_categories)

        btnStartStream.setOnClickListener({
            // Without a selected or preselected category, the tap is swallowed and the dialog
            // stays open.
            if (categoryID != -1) {
                broadcastCategories.categoryItemClick(categoryID)
                dialog.dismiss()
            }
        })

        categoryListRecyclerAdapter = CategoryListRecyclerAdapter(UnlockedApplication.instance.currentContext,
                object : CategoryListRecyclerAdapter.CatergoryClickListener{
                    override fun categoryItemClick(categoryId: Int) {
                        categoryID = categoryId
                        // Redraws every row after the stored id changes.
                        categoryListRecyclerAdapter.notifyDataSetChanged()
                    }
                })

        rvCategories.adapter = categoryListRecyclerAdapter
        rvCategories.layoutManager = LinearLayoutManager(UnlockedApplication.instance.currentContext)

        // The preselect below leaves categoryID at -1 when no category
        // is named "Other", including on an empty list.
        categoryListRecyclerAdapter.addList(categoryList)
        // Preselect the "Other" category
        categoryID = categoryList.filter { it.sCategoryName == "Other" }.map { it.nCategoryID }.firstOrNull() ?: -1

        // Throws if the fragment is no longer attached to an activity.
        val dialogBuilder = AlertDialog.Builder(activity!!).setView(view)
        val dialog = dialogBuilder.create()
        // Closing by an outside tap never calls broadcastCategories.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }
}
