/*
 * The Retrofit instance is built lazily on the first getService call and then reused by every
 * caller. Each call's url argument is resolved against the builder's base URL, so an absolute URL
 * replaces it completely. Callbacks of enqueued calls go through an executor that posts them to
 * the main looper.
 */
package com.example.jscsnetwrok

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * One Retrofit service for every server call: a GET of a full URL whose reply is read as text,
 * answered on the main thread.
 */
object ServiceClient {
    interface Service {
        @GET
        fun test(@Url url: String): Call<String>
    }

    private val client: Service by lazy {
        Retrofit.Builder().baseUrl("http://localhost/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Executor { Handler(Looper.getMainLooper()).post(it) })
            .build().create(Service::class.java)
    }

    fun getService(): Service = client
}
