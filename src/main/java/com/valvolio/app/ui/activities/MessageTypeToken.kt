/*
 * Gson type token for deserializing a single SocketMessageModel from JSON.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.SocketMessageModel

@Suppress("unused")
class MessageTypeToken : TypeToken<SocketMessageModel>()
