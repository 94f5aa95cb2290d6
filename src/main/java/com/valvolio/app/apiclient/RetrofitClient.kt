/*
 * Turns the base URLs from ApiConstants into Retrofit service proxies. Each create call builds a
 * new Retrofit around one shared OkHttpClient, with RxJava2 call adapters and Gson conversion, so
 * interface methods can return RxJava2 types and JSON bodies map to model classes. create and
 * createMedia use the API base, and createGif uses the GIF base with the same interface.
 */
package com.valvolio.app.apiclient

import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.interfaces.RetrofitRequestInterfaceMedia

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * Builds the REST clients. Base URLs are read from ApiConstants on every call, so a changed
 * SERVER_URL applies to the next client made.
 */
object RetrofitClient {
    /**
     * One OkHttp client serves every Retrofit made here, so they share its connection pool and
     * timeouts: 30 s to connect, 60 s for each read or write.
     */
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

    fun create(): RetrofitRequestInterface =
            retrofit(ApiConstants.API_BASE_URL).create(RetrofitRequestInterface::class.java)

    fun createMedia(): RetrofitRequestInterfaceMedia =
            retrofit(ApiConstants.API_BASE_URL).create(RetrofitRequestInterfaceMedia::class.java)

    fun createGif(): RetrofitRequestInterface =
            retrofit(ApiConstants.GIF_BASE_URL).create(RetrofitRequestInterface::class.java)

    /**
     * Retrofit.Builder.baseUrl requires a trailing "/", which API_BASE_URL and GIF_BASE_URL both
     * end with. Relative paths in the interfaces resolve against it.
     */
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
