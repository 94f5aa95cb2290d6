package com.valvolio.app.ui.activities

// No-op callback for the error warning dialog.
internal object WarnErrorAction : () -> Unit {
    /**
     * One shared instance, and dismissing the dialog triggers nothing further.
     */
    override fun invoke() {
    }
}
