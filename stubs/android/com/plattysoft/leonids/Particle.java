// Stand-in for the Leonids particle library (not served): one particle, as the modifiers change it.
package com.plattysoft.leonids;

public class Particle {
    public int alpha = 255;
    public float scale = 1f;
    final long birth;
    final float x0, y0, speedX, speedY;
    float x, y;

    Particle(long birth, float x0, float y0, float speedX, float speedY) {
        this.birth = birth;
        this.x0 = x0;
        this.y0 = y0;
        this.speedX = speedX;
        this.speedY = speedY;
    }
}
