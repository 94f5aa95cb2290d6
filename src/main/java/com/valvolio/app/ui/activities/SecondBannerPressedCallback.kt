/*
 * A shared singleton callback; invoking it does nothing at all.
 */
package com.valvolio.app.ui.activities

internal object SecondBannerPressedCallback: (() -> Unit) {
    override fun invoke() = Unit
}
