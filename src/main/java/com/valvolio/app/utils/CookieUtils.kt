/*
 * Turns the Set-Cookie headers of an OkHttp Headers object into a map from cookie name to value,
 * dropping any attributes after the first semicolon. A later header with the same name overwrites
 * the earlier value.
 */
package com.valvolio.app.utils

import okhttp3.Headers

object CookieUtils {

    fun getCookieHashmap(headers : Headers): HashMap<String, String> {
        var mapCookie: HashMap<String, String> = HashMap<String, String>()

        for (cookie in headers.values("Set-Cookie")) {
            val indexOfEqual = cookie.indexOf("=")
            var indexOfsemiColon: Int = cookie.indexOf(";")
            // A cookie without attributes has its value running to the end
            if (indexOfsemiColon < 0) {
                indexOfsemiColon = cookie.length
            }
            // Example: "sid=abc; Path=/" yields key "sid" and value "abc", while "sid=abc" with no
            // semicolon yields the same pair.
            val mapKey: String = cookie.substring(0, indexOfEqual)
            val mapValue: String = cookie.substring(indexOfEqual + 1, indexOfsemiColon)
            mapCookie.put(mapKey, mapValue)

        }

        return mapCookie;
    }
}
