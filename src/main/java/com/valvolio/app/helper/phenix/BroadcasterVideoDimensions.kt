package com.valvolio.app.helper.phenix

/**
 * Every field is nullable, so callers must handle a missing height, width or aspect ratio.
 */
data class BroadcasterVideoDimensions(
        /**
         * Emitted size of broadcaster video height
         *
         * Can be null
         */
        val height: Long?,
        /**
         * Emitted size of broadcaster video width
         *
         * Can be null
         */
        val width: Long?,
        /**
         * Emitted aspect ratio of broadcaster video
         *
         * Can be null
         */
        val aspectRatio: Double?
)
