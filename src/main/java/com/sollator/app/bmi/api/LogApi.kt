/*
 * Retrofit endpoint that posts one usage event as the form fields type and msg and returns the
 * standard envelope.
 */
package com.sollator.app.bmi.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LogApi {
    /** One usage event. */
    @FormUrlEncoded
    @POST("log/write")
    fun log(@Field("type") type: String, @Field("msg") msg: String): Call<BaseResource<String>>
}
