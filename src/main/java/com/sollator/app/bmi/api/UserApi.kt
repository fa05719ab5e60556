/*
 * Retrofit endpoint that posts a string map as the request body, encoded by the Retrofit
 * instance's converter.
 */
package com.sollator.app.bmi.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {
    /** The device report sent at start. */
    @POST("user/register")
    fun saveUserInfo(@Body data: HashMap<String, String>): Call<BaseResource<String>>
}
