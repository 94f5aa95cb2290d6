/*
 * Gson type token that keeps the full List<RecordedVideoGiftTransactionModel> type, which erasure
 * would otherwise drop.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.RecordedVideoGiftTransactionModel

@Suppress("unused")
class BulkStarTransactionListType : TypeToken<List<RecordedVideoGiftTransactionModel>>()
