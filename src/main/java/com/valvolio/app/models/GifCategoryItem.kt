/*
 * One GIF category read from JSON: searchterm, path, image and name, each a non-null string;
 * implements Serializable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GifCategoryItem (

    @SerializedName("searchterm") val sSearchterm : String,
    @SerializedName("path") val sPath : String,
    @SerializedName("image") val sImage : String,
    @SerializedName("name") val sName : String
) : Serializable
