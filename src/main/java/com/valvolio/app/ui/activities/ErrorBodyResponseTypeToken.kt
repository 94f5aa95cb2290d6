/*
 * Lets Gson deserialize JSON into an ErrorBodyResponse by keeping its generic type.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.ErrorBodyResponse

class ErrorBodyResponseTypeToken : TypeToken<ErrorBodyResponse>()
