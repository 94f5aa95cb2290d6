package com.valvolio.app.utils

import com.google.gson.JsonParser

import okhttp3.ResponseBody

object ResponseUtils {
    val parser = JsonParser()
    /**
     * string() consumes the body, so only one of these two methods can read a given body.
     */
    fun getErrorCode(errorBody: ResponseBody?):String{
        return parser.parse(errorBody?.string())
                .asJsonObject.get("code").asString
    }
    fun getErrorMessage(errorBody: ResponseBody?):String{
            return parser.parse(errorBody?.string())
                    .asJsonObject.get("message").asString
    }
}
