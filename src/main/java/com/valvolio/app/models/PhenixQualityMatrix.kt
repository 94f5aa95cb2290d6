package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Phenix Subscriber or Publisher quality model. Used as subscriber and publisher quality matrix
 * such that the subscriber can decide the level of subscription and the publisher can publish the
 * multiple levels of stream such that subscriber will get one or more multi stream for subscription
 *
 * @property videoBitrate <pre> videoBitrate </pre> represents the bitrate for the stream
 * @property videoResolution <pre> videoResolution </pre> represents the resolution of the stream
 * @property qualityType <pre> qualityType </pre> represents the quality of the stream
 */
data class PhenixQualityMatrix(
        @SerializedName("video_bitrate") val videoBitrate: Long = 830000,
        @SerializedName("video_resolution") val videoResolution: Double = 480.0,
        @SerializedName("quality_type") val qualityType: String = "sd"
): Serializable
