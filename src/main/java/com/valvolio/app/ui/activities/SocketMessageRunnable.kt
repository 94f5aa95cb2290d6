/*
 * Runnable that hands a socket message string to the listener's activity. The socket listener
 * posts it with runOnUiThread.
 */
package com.valvolio.app.ui.activities

@Suppress("unused")
internal class SocketMessageRunnable(
  private val listener: RecordedVideoSocketListener,
  private val data: String
) : Runnable {

  override fun run() {
    listener.activity.
      handleMessage(data)
  }
}
