package com.valvolio.app.ui.activities

import com.google.gson.reflect.TypeToken
import com.valvolio.app.models.BranchDeepLinkModel

/**
 * Gson type token used to parse Branch referring params into a [BranchDeepLinkModel]
 */
internal class BranchDeepLinkTypeToken : TypeToken<BranchDeepLinkModel>()
