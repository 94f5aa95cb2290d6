/*
 * Shows an alert with the given title and message and three buttons. Each button reports its
 * AlertActionResult to the listener, which decides what happens next. The base fragment and the
 * result enum are shared types that dialogs of this kind can build on.
 */
package com.valvolio.app.ui.activities

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.valvolio.app.R

enum class AlertActionResult { OKAY, CANCEL, RETRY }

interface AlertDialogMessageListener {
    fun onActionPress(result: AlertActionResult)
}

open class BaseDialogFragment : DialogFragment() {
    companion object {
        const val TAG = "BaseDialogFragment"
    }
}

/** The broadcaster's stream failed: OK, cancel or retry. */
class BroadcasterConnectionErrowDialog(private val message: String, private val title: String,
                                       private val listener: AlertDialogMessageListener) : BaseDialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this("", "", object : AlertDialogMessageListener {
        override fun onActionPress(result: AlertActionResult) {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // With showsDialog off, the fragment builds no dialog, so the restored instance's
            // empty alert never appears while dismiss removes the fragment.
            showsDialog = false
            dismiss()
        }
    }

    /**
     * The positive, negative and neutral buttons map to OKAY, CANCEL and RETRY. The button labels
     * come from string resources, and the text comes from the constructor.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
            .setTitle(title).setMessage(message)
            .setPositiveButton(R.string.ok_text) { _, _ -> listener.onActionPress(AlertActionResult.OKAY) }
            .setNegativeButton(R.string.cancel_text) { _, _ -> listener.onActionPress(AlertActionResult.CANCEL) }
            .setNeutralButton(R.string.retry_text) { _, _ -> listener.onActionPress(AlertActionResult.RETRY) }
            .create()
}
