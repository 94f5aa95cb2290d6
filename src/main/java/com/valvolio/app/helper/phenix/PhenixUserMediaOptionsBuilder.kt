/*
 * Builds capture options for local user media: video from the user-facing camera at 15 fps with
 * flash always off and a requested height, and audio with echo cancellation on.
 */
package com.valvolio.app.helper.phenix

import com.brameren.pcast.AudioEchoCancelationMode
import com.brameren.pcast.DeviceCapability
import com.brameren.pcast.DeviceConstraint
import com.brameren.pcast.FacingMode
import com.brameren.pcast.FlashMode
import com.brameren.pcast.UserMediaOptions
import java.util.Arrays

object PhenixUserMediaOptionsBuilder {

    /**
     * height defaults to 480.0 and becomes the sole height constraint; each capability entry is
     * set to a one-element list, replacing any earlier entry for that capability.
     */
    fun build(height: Double = 480.0): UserMediaOptions {
        val options = UserMediaOptions()
        options.videoOptions.capabilityConstraints[DeviceCapability.FRAME_RATE] =
                Arrays.asList(DeviceConstraint(15.0))
        options.videoOptions.capabilityConstraints[DeviceCapability.HEIGHT] =
                Arrays.asList(DeviceConstraint(height))
        options.videoOptions.capabilityConstraints[DeviceCapability.FACING_MODE] =
                Arrays.asList(DeviceConstraint(FacingMode.USER))
        options.videoOptions.capabilityConstraints[DeviceCapability.FLASH_MODE] =
                Arrays.asList(DeviceConstraint(FlashMode.ALWAYS_OFF))
        options.audioOptions.capabilityConstraints[DeviceCapability.AUDIO_ECHO_CANCELATION_MODE] =
                Arrays.asList(DeviceConstraint(AudioEchoCancelationMode.ON))
        return options
    }
}
