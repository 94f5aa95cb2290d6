package com.valvolio.app.utils

import com.google.gson.JsonParser

import okhttp3.ResponseBody

object ResponseUtils {
    val parser = JsonParser()
    /**
     * Both methods read a copy of the buffered body, so either can read a given body after the
     * other.
     */
    fun getErrorCode(errorBody: ResponseBody?):String{
        return parser.parse(read(errorBody))
                .asJsonObject.get("code").asString
    }
    fun getErrorMessage(errorBody: ResponseBody?):String{
            return parser.parse(read(errorBody))
                    .asJsonObject.get("message").asString
    }
    private fun read(errorBody: ResponseBody?): String? = errorBody?.source()?.let {
        it.request(Long.MAX_VALUE)
        it.buffer().clone().readUtf8()
    }
}
