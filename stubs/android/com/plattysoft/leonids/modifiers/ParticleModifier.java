// Stand-in for the Leonids particle library (not served): changes a particle as it ages.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
    void apply(Particle particle, long milliseconds);

    /** How far milliseconds is from start (0) to end (1). */
    static float progress(long start, long end, long milliseconds) {
        return Math.max(0f, Math.min(1f, (milliseconds - start) / (float) (end - start)));
    }
}
