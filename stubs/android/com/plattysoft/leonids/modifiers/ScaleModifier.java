// Stand-in for the Leonids particle library (not served): scales a particle between two sizes.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {
    private final float initialValue, finalValue;
    private final long start, end;

    public ScaleModifier(float initialValue, float finalValue, long start, long end) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(Particle particle, long milliseconds) {
        particle.scale = initialValue + (finalValue - initialValue) * ParticleModifier.progress(start, end, milliseconds);
    }
}
