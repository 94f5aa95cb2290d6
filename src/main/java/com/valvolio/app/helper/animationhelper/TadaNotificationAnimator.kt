package com.valvolio.app.helper.animationhelper

/** A stronger tada for a notification badge. */
class TadaNotificationAnimator : TadaAnimator(10f)
