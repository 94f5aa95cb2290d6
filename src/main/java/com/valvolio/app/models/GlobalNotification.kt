/*
 * Wraps the GlobalNotificationModel payload held in a single data property.
 */
package com.valvolio.app.models

data class GlobalNotification(
    val data: GlobalNotificationModel
)
