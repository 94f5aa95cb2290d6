/*
 * Closes the bottom sheet dialog it was given whenever the view it listens to is clicked.
 */
package com.valvolio.app.ui.activities

import android.support.design.widget.BottomSheetDialog
import android.view.View

internal class BlockUnblockDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
