package com.valvolio.app.ui.activities

internal object WarnErrorAction : () -> Unit {
  /**
   * No-op: invoking it has no effect and returns Unit.
   */
  override fun invoke() {
  }
}
