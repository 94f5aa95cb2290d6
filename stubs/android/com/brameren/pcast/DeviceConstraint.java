// Stand-in for the real-time streaming SDK, which is not served: a value a capture device capability is held to.
package com.brameren.pcast;

public final class DeviceConstraint {
    private final Object value;

    public DeviceConstraint(Object value) {
        this.value = value;
    }
}
