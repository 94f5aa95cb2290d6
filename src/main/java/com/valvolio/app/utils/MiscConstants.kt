package com.valvolio.app.utils

import com.valvolio.app.controller.UnlockedApplication

/**
 * Working folders for picked, captured and cropped images, inside the app's own files folder
 * (shared with the camera through the FileProvider's files-path). No trailing separator: callers
 * append names that start with "/". Read from the current application each time.
 */
object MiscConstants {
    private val FILES_DIR get() = UnlockedApplication.instance.filesDir.path

    val DIRECTORY_PROFILE get() = "$FILES_DIR/profile"
    val DIRECTORY_COMMUNITY get() = "$FILES_DIR/community/"
    val DIRECTORY_BROADCAST_SNAPSHOT get() = "$FILES_DIR/broadcast_snapshot"
}
