// Stand-in for the Leonids particle library (not served): fades a particle between two alphas.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {
    private final int initialValue, finalValue;
    private final long start, end;

    public AlphaModifier(int initialValue, int finalValue, long start, long end) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(Particle particle, long milliseconds) {
        particle.alpha = (int) (initialValue + (finalValue - initialValue) * ParticleModifier.progress(start, end, milliseconds));
    }
}
