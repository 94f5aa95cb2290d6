/*
 * Holds an immutable pairing of a display name with an Android resource id.
 */
package com.valvolio.app.helper.animationhelper

class AnimationItemModel (val name: String, val resourceId: Int)
