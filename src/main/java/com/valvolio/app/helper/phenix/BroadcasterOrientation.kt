package com.valvolio.app.helper.phenix

/**
 * Shape of the emitted broadcaster video frame.
 */
enum class BroadcasterOrientation {
    /**
     * Emitted broadcaster video is in portrait orientation
     */
    PORTRAIT,

    /**
     * Emitted broadcaster video is in landscape orientation
     */
    LANDSCAPE,

    /**
     * Emitted broadcaster video is in square orientation
     */
    SQUARE,

    /**
     * Emitted broadcaster video is in unknown orientation
     */
    UNKNOWN
}
