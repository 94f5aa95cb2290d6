// Stand-in for the Leonids particle library (not served): draws the drawable as moving particles over
// the activity's content. Speeds are in dp per millisecond, acceleration in dp per millisecond squared.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY;
    private int emitted;

    public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive) {
        parent = activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        density = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        start(emitter, Gravity.CENTER, numParticles, 0, 0);
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        start(emitter, gravity, 0, particlesPerSecond, emittingTime);
    }

    private void start(View emitter, int gravity, int atOnce, int perSecond, int emittingTime) {
        int[] at = new int[2];
        int[] origin = new int[2];
        emitter.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        float left = at[0] - origin[0];
        float top = at[1] - origin[1];
        View field = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                for (Particle p : particles) {
                    int w = (int) (drawable.getIntrinsicWidth() * p.scale / 2);
                    int h = (int) (drawable.getIntrinsicHeight() * p.scale / 2);
                    drawable.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y + h);
                    drawable.setAlpha(p.alpha);
                    drawable.draw(canvas);
                }
            }
        };
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofInt(0, 1).setDuration(emittingTime + timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            long t = a.getCurrentPlayTime();
            int due = atOnce + (int) (Math.min(t, emittingTime) * perSecond / 1000);
            for (; emitted < due && emitted < maxParticles; emitted++) {
                // Here x falls anywhere across the emitter unless it is centred, even for left or
                // right gravity, and y sits at the middle when no vertical gravity is given. The
                // library instead pins x to the named edge and spreads y over the emitter's
                // height.
                float x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                        ? left + emitter.getWidth() / 2f : left + random.nextFloat() * emitter.getWidth();
                int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                float y = top + (vertical == Gravity.BOTTOM ? emitter.getHeight()
                        : vertical == Gravity.TOP ? 0 : emitter.getHeight() / 2f);
                particles.add(new Particle(t, x, y, between(minSpeedX, maxSpeedX), between(minSpeedY, maxSpeedY)));
            }
            for (int i = particles.size() - 1; i >= 0; i--) {
                Particle p = particles.get(i);
                long age = t - p.birth;
                if (age > timeToLive) {
                    particles.remove(i);
                    continue;
                }
                p.x = p.x0 + density * (p.speedX * age + accelerationX * age * age / 2);
                p.y = p.y0 + density * (p.speedY * age + accelerationY * age * age / 2);
                for (ParticleModifier m : modifiers) {
                    m.apply(p, age);
                }
            }
            field.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                parent.removeView(field);
            }
        });
        animator.start();
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
