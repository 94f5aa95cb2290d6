/*
 * Saves the config from the response in preferences only when the status is 200 and the body is
 * non-null. Otherwise the saved config stays unchanged.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.PhenixSdkConfigResponse
import com.valvolio.app.utils.PreferencesUtils
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * Update shared-preferences with latest phenix sdk configuration
 */
object PhenixSdkConfigConsumer : Consumer<Response<PhenixSdkConfigResponse>> {
    override fun accept(response: Response<PhenixSdkConfigResponse>) {
        if(response.code()==200) {
            response.body()
                ?.apply {
                    PreferencesUtils.savePhenixSdkConfig(phenixSdkConfig)
                }
        }
    }
}
