/*
 * Click listener that dismisses the bottom sheet dialog it was built with, whichever view was
 * clicked.
 */
package com.valvolio.app.ui.activities

import android.support.design.widget.BottomSheetDialog
import android.view.View

@Suppress("unused")
internal class DeleteVideoDialogDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
  override fun onClick(v: View) {
    dialog.dismiss()
  }
}
