/*
 * Saves a received anonymous-id response through PreferencesUtils as an RxJava consumer; a null
 * response is skipped and nothing is stored.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.AnonymousIdResponse
import com.valvolio.app.utils.PreferencesUtils

import io.reactivex.functions.Consumer

object AnonymousIdResponseSaver : Consumer<AnonymousIdResponse> {

    override fun accept(response: AnonymousIdResponse?) {
        response?.let { PreferencesUtils.saveAnonymousIdResponse(it) }
    }
}
