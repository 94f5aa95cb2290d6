/*
 * Holds a category ID and name parsed by Gson, and is Serializable for Java object serialization.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
    @SerializedName("category_id")
    val nCategoryID: Int,
    @SerializedName("category_name")
    val sCategoryName: String
) : Serializable
