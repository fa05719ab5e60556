package com.sollator.app.bmi.tools.network

import com.sollator.app.bmi.app.MyApplication
import j.b0
import j.v
import j.y
import java.util.concurrent.TimeUnit
import m.s
import m.x.a.a
import okhttp3.logging.HttpLoggingInterceptor

object RetrofitUtils {
    /**
     * Each instance gets its own builder and its own createOkHttpClient() result, so both share
     * the same timeouts, interceptors and headers.
     */
    private val mRetrofit: s = getBuilder("https://gateway.api.example/").d()
    private val apiRetrofit: s = getBuilder("https://memo.api.example/").d()
    val retrofit: s
        get() = mRetrofit
    val apiRetrofit1: s
        get() = apiRetrofit

    // 创建使用自定义 OkHttpClient 的 Retrofit 构建器
    fun getBuilder(apiUrl: String?): s.b {
        val builder = s.b()
        builder.b(apiUrl)
        builder.f(createOkHttpClient())
        builder.a(a.f())

        return builder
    }

    // 创建 OkHttpClient
    fun createOkHttpClient(): y {
        val builder = y.a()

        // 添加拦截器
        builder
            .c(20L, TimeUnit.SECONDS)
            .I(5 * 60L, TimeUnit.SECONDS)
            .H(5 * 60L, TimeUnit.SECONDS)
            .a(createLoggingInterceptor()) // 添加日志拦截器
            .a(object : v {
                // This runs for every request, so header values are read from the application at
                // send time, not when the client is built.
                override fun a(chain: v.a): b0 {
                    val original = chain.S()

                    // Request customization: add request headers
                    val requestBuilder =  original.h()
                    requestBuilder.a(
                        "App",
                        "Memo-Android"
                    )
                    val obj = MyApplication.accessor
                    requestBuilder.a(
                        "X-Device-Id",
                        obj.getApplication().getHeaders().get("X-Device-Id").toString()
                    )
                    requestBuilder.a(
                        "Ad-Id",
                        obj.getApplication().getHeaders().get("X-Device-Id").toString()
                    )
                    requestBuilder.a(
                        "App-Channel",
                        obj.getApplication().getHeaders().get("App-Channel").toString()
                    )
                    requestBuilder.a(
                        "App-Version",
                        obj.getApplication().getHeaders().get("App-Version").toString()
                    )

                    // The header name differs from the map key it reads. createLoggingInterceptor
                    // redacts this header name, so renaming the header means changing both places.
                    requestBuilder.a(
                        "Memo-Access-Token",
                        obj.getApplication().getHeaders().get("App-Access-Token").toString()
                    )

                    val request = requestBuilder.b()
                    return chain.a(request)
                }
            })
        return builder.b()
    }

    // 创建 HttpLoggingInterceptor
    fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs the headers and bodies of every request. Only header names passed to
        // redactHeader are masked.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY // 设置日志级别
        // 访问令牌不写入日志
        loggingInterceptor.redactHeader("Memo-Access-Token")
        return loggingInterceptor
    }
}
