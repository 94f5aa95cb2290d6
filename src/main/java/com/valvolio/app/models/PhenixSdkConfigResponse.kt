package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Phenix config response model. Contains the PhenixSdkConfig model
 */
data class PhenixSdkConfigResponse(
        @SerializedName("data") val phenixSdkConfig: PhenixSdkConfig
)
