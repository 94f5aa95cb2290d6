/*
 * Shows a terms-of-service dialog with a name field and reports agreement to the listener given in
 * the constructor, but only once the field holds non-blank text. The context kept by onAttach is
 * what onCreateDialog inflates the layout with, so the fragment must be attached before the dialog
 * is built. Button handling is installed in the show listener, because the buttons only exist
 * after showing; it replaces the default close-on-press, so a blank name keeps the dialog open.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.EditText
import com.valvolio.app.R

class AcceptTosDialog(val acceptTosClickListener: AcceptTosClickListener) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(object : AcceptTosClickListener {
        override fun acceptTosClick() {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing showsDialog before dismiss stops the fragment from displaying the dialog it
        // would otherwise create during restore.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    /**
     * Null until onAttach; onCreateDialog dereferences it with !!.
     */
    private var mContext : Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Assigned in onCreateDialog and read later by the positive-button handler.
     */
    lateinit var etUserName: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflaterAndroid = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflaterAndroid.inflate(R.layout.dialog_accept_tos, null)

        etUserName = view.findViewById(R.id.et_username)

        val alertDialogBuilderUserInput = AlertDialog.Builder(activity!!).setView(view)
                .setTitle("Agree to terms of sevice")
                .setPositiveButton("AGREE", null)
                .setNegativeButton("DONT AGREE", null)

        val alertDialog = alertDialogBuilderUserInput.create()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setOnShowListener {
            val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val username = etUserName.text.toString()
                // Trimming makes whitespace-only input count as empty, so "   " shows the error
                // and the dialog stays open.
                if(username.trim().isEmpty()){
                    etUserName.error = "Type Your Name to Agree to Terms"
                    etUserName.requestFocus()
                }
                else{
                    // The typed name is not passed on; the listener only learns that agreement
                    // happened.
                    acceptTosClickListener.acceptTosClick()
                    alertDialog.dismiss()
                }
            }

            val buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonNegative.setOnClickListener { alertDialog.dismiss() }
        }
        return alertDialog
    }

    interface AcceptTosClickListener{
        fun acceptTosClick()
    }

}
