/*
 * Lets Gson deserialize JSON into a GetBlockedUser by keeping its generic type.
 */
package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.GetBlockedUser

class BlockedUserTypeToken : TypeToken<GetBlockedUser>()
