/*
 * Gson type token for deserializing a single GiftTransactionModel from JSON.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.GiftTransactionModel

@Suppress("unused")
class LastGiftTypeToken : TypeToken<GiftTransactionModel>()
