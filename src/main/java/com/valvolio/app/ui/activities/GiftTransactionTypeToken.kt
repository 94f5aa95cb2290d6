/*
 * Lets Gson deserialize JSON into a GiftTransactionModel by keeping its generic type.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.GiftTransactionModel

class GiftTransactionTypeToken : TypeToken<GiftTransactionModel>()
