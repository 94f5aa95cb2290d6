package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import com.valvolio.app.helper.phenix.PhenixPublisher
import java.io.Serializable

/**
 * Phenix SDK configuration model
 *
 * @property capabilities - <pre> capabilities </pre> determines the client type
 * @property defaultConfig - <pre> defaultConfig </pre> tells optimal subscriber quality settings
 * @property multiStream - <pre> multiStream </pre> determines the supported publisher settings
 * @property qualityMatrix - <pre> qualityMatrix </pre> indicates the high, medium and low quality
 * bitrate
 */
data class PhenixSdkConfig(
        @SerializedName("capabilities") val capabilities: Array<String>? = PhenixPublisher.capabilities,
        @SerializedName("default_config") val defaultConfig: PhenixQualityMatrix,
        @SerializedName("multi_stream") val multiStream: PhenixQualityMatrix,
        @SerializedName("quality_matrix") val qualityMatrix: Array<PhenixQualityMatrix>
): Serializable
