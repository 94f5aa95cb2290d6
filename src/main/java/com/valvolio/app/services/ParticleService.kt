/*
 * Plays heart-shaped particle effects from a view using the Leonids ParticleSystem. Both methods
 * build the same particle image: a stroke heart layered under a filled heart tinted with a color
 * picked at random from nine color strings in resources. showSingleHeartAnimation releases one
 * heart that rises from the view, while showRainHeartAnimation starts four emitters that send
 * hearts downward for four seconds, each emitter with its own random tint. The only state is the
 * activity, used to load resources and to host the particles.
 */
package com.valvolio.app.services

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.plattysoft.leonids.ParticleSystem
import com.plattysoft.leonids.modifiers.AlphaModifier
import com.plattysoft.leonids.modifiers.ScaleModifier
import com.valvolio.app.R

import java.util.Random

/**
 * Holds only the activity, which is used both to load the heart drawables and color strings and as
 * the host the particle systems draw in.
 */
class ParticleService(val activity: AppCompatActivity) {
    /**
     * Fires one heart from v: the system is capped at one particle that lives 5000 ms, and oneShot
     * emits exactly that one.
     */
    fun showSingleHeartAnimation(v: View){
        val hearDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_heart)
        val hearStrokeDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_heart_stroke)

        val rnd = Random()
        // The nine candidate colors are read as strings on every call; the pick below is uniform
        // over the array size, so a new entry here widens the choice with no other change.
        val colorArray = arrayOf(
                activity.getString(R.string.heart_color_pink),
                activity.getString(R.string.heart_color_grey),
                activity.getString(R.string.heart_color_green),
                activity.getString(R.string.heart_color_red),
                activity.getString(R.string.heart_color_light_green),
                activity.getString(R.string.heart_color_beige),
                activity.getString(R.string.heart_color_orange),
                activity.getString(R.string.heart_color_deep_green),
                activity.getString(R.string.heart_color_yellow)
        )
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // color resource in the array must be in a form it accepts.
        val color: Int = Color.parseColor(colorArray[rnd.nextInt(colorArray.size)])
        // SRC_IN keeps the heart's own shape and alpha but replaces its pixels with the chosen
        // color; if the drawable is null, the safe call skips the tint.
        hearDrawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        // Layer 0 is the stroke outline, drawn first, and layer 1 is the tinted fill drawn over
        // it; insetting the fill by 2 pixels on each side leaves the outline visible as a border.
        val mLayerDrawable = LayerDrawable(arrayOf<Drawable?>(hearStrokeDrawable, hearDrawable))
        mLayerDrawable.setLayerInset(1, 2, 2, 2, 2)

        // The arguments are the host activity, the maximum number of live particles, the particle
        // drawable and each particle's lifetime in milliseconds.
        val ps = ParticleSystem(activity, 1, mLayerDrawable, 5000)
        // The negative y speeds send the heart upward, with a random sideways speed between -0.025
        // and 0.025; it grows from half size to 1.5 times size during its first second, then fades
        // from fully opaque to transparent between 1000 ms and its 5000 ms end.
        ps.setSpeedByComponentsRange(-0.025f,0.025f,-0.06f,-0.08f)
                .setAcceleration(0.00001f, 200)
                .addModifier(AlphaModifier(255,0,1000, 5000))
                .addModifier(ScaleModifier(0.5f,1.5f,0, 1000))
                .oneShot(v, 1)
    }

    /**
     * Starts four independent emitters from v, each capped at 100 particles and emitting 5 per
     * second for 4000 ms, so about 20 hearts each and 80 in total.
     */
    fun showRainHeartAnimation(v: View){
        val hearDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_heart)
        val hearStrokeDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_heart_stroke)


        val rnd = Random()
        val colorArray = arrayOf(
                activity.getString(R.string.heart_color_pink),
                activity.getString(R.string.heart_color_grey),
                activity.getString(R.string.heart_color_green),
                activity.getString(R.string.heart_color_red),
                activity.getString(R.string.heart_color_light_green),
                activity.getString(R.string.heart_color_beige),
                activity.getString(R.string.heart_color_orange),
                activity.getString(R.string.heart_color_deep_green),
                activity.getString(R.string.heart_color_yellow)
        )
        val color: Int = Color.parseColor(colorArray[rnd.nextInt(colorArray.size)])
        hearDrawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        val mLayerDrawable = LayerDrawable(arrayOf<Drawable?>(hearStrokeDrawable, hearDrawable))
        mLayerDrawable.setLayerInset(1, 2, 2, 2, 2)

        // A zero x speed and y speeds from 0.05 to 0.1 make the hearts fall straight down; they
        // use the same grow-then-fade modifiers as the single heart.
        val ps = ParticleSystem(activity, 100, mLayerDrawable, 5000)
        ps.setSpeedByComponentsRange(0f,0f,0.05f,0.1f)
                .setAcceleration(0.00005f, 90)
                .addModifier(AlphaModifier(255,0,1000, 5000))
                .addModifier(ScaleModifier(0.5f,1.5f,0, 1000))
                .emitWithGravity(v, 80, 5, 4000)

        // Each ParticleSystem is given one drawable, so a fresh fill drawable is loaded for each
        // emitter to carry its own tint, while the same stroke drawable is reused in all four
        // layer stacks; the colors are drawn independently and may repeat.
        val hearDrawable2 = ContextCompat.getDrawable(activity, R.drawable.ic_heart)

        val color2: Int = Color.parseColor(colorArray[rnd.nextInt(colorArray.size)])
        hearDrawable2?.colorFilter = PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_IN)

        val mLayerDrawable2 = LayerDrawable(arrayOf<Drawable?>(hearStrokeDrawable, hearDrawable2))
        mLayerDrawable2.setLayerInset(1, 2, 2, 2, 2)

        val ps2 = ParticleSystem(activity, 100, mLayerDrawable2, 5000)
        ps2.setSpeedByComponentsRange(0f,0f,0.05f,0.1f)
                .setAcceleration(0.00005f, 90)
                .addModifier(AlphaModifier(255,0,1000, 5000))
                .addModifier(ScaleModifier(0.5f,1.5f,0, 1000))
                .emitWithGravity(v, 80, 5, 4000)

        val hearDrawable3 = ContextCompat.getDrawable(activity, R.drawable.ic_heart)

        val color3: Int = Color.parseColor(colorArray[rnd.nextInt(colorArray.size)])
        hearDrawable3?.colorFilter = PorterDuffColorFilter(color3, PorterDuff.Mode.SRC_IN)

        val mLayerDrawable3 = LayerDrawable(arrayOf<Drawable?>(hearStrokeDrawable, hearDrawable3))
        mLayerDrawable3.setLayerInset(1, 2, 2, 2, 2)

        val ps3 = ParticleSystem(activity, 100, mLayerDrawable3, 5000)
        ps3.setSpeedByComponentsRange(0f,0f,0.05f,0.1f)
                .setAcceleration(0.00005f, 90)
                .addModifier(AlphaModifier(255,0,1000, 5000))
                .addModifier(ScaleModifier(0.5f,1.5f,0, 1000))
                .emitWithGravity(v, 80, 5, 4000)


        val hearDrawable4 = ContextCompat.getDrawable(activity, R.drawable.ic_heart)

        val color4: Int = Color.parseColor(colorArray[rnd.nextInt(colorArray.size)])
        hearDrawable4?.colorFilter = PorterDuffColorFilter(color4, PorterDuff.Mode.SRC_IN)

        val mLayerDrawable4 = LayerDrawable(arrayOf<Drawable?>(hearStrokeDrawable, hearDrawable4))
        mLayerDrawable4.setLayerInset(1, 2, 2, 2, 2)

        val ps4 = ParticleSystem(activity, 100, mLayerDrawable4, 5000)
        ps4.setSpeedByComponentsRange(0f,0f,0.05f,0.1f)
                .setAcceleration(0.00005f, 90)
                .addModifier(AlphaModifier(255,0,1000, 5000))
                .addModifier(ScaleModifier(0.5f,1.5f,0, 1000))
                .emitWithGravity(v, 80, 5, 4000)
    }
}
