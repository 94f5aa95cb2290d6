/*
 * Gson type token that keeps the generic List<RecordedVideoGiftTransactionModel> type for
 * deserializing transaction arrays.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.RecordedVideoGiftTransactionModel

@Suppress("unused")
class StarTransactionListType : TypeToken<List<RecordedVideoGiftTransactionModel>>()
