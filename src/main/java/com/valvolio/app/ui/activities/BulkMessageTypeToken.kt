/*
 * Gson type token that keeps the generic List<BulkSocketMessageModel> type for deserialization.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.BulkSocketMessageModel

@Suppress("unused")
class BulkMessageTypeToken : TypeToken<List<BulkSocketMessageModel>>()
