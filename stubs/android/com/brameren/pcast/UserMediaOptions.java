// Stand-in for the real-time streaming SDK, which is not served: constraints for camera and microphone.
package com.brameren.pcast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserMediaOptions {
    public final DeviceOptions videoOptions = new DeviceOptions();
    public final DeviceOptions audioOptions = new DeviceOptions();

    public static final class DeviceOptions {
        public final Map<DeviceCapability, List<DeviceConstraint>> capabilityConstraints = new HashMap<>();
    }
}
