/*
 * Turns a Retrofit callback whose body is a ResourceImpl envelope into onSuccess when the envelope
 * code is SUCCESS_CODE (0), and into onError otherwise. A null body, which Retrofit also returns
 * for non-2xx replies, and transport failures both reach onError with code 500.
 */
package com.sollator.app.bmi.tools.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseCallback<T, K : ResourceImpl<out T>?> : Callback<K> {
    override fun onResponse(call: Call<K>, response: Response<K>) {
        val httpResult = response.body()
        if (httpResult != null) {
            if (httpResult.code()==SUCCESS_CODE) {
                onSuccess(httpResult.data())
            }else {
                onError(httpResult.message().toString(), httpResult.data(), httpResult.code())
            }
        } else {
            onError(
                "result is null", null, 500
            )
        }
    }

    override fun onFailure(call: Call<K>, t: Throwable) {
        onError(t.toString(), null, 500)
    }

    abstract fun onError(msg: String?, data: T?, errorCode: Int?)
    abstract fun onSuccess(data: T?)

    companion object {
        const val SUCCESS_CODE: Int = 0
    }

}
