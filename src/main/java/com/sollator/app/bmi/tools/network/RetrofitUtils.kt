/*
 * Builds two Retrofit instances, one per base URL, each with its own OkHttpClient from
 * createOkHttpClient and a Gson converter. On every request the logging interceptor runs first,
 * then an interceptor that adds fixed and per-device headers taken from
 * MyApplication.instance.headers. That map is read again inside intercept for each request, so the
 * clients are not rebuilt when it changes.
 */
package com.sollator.app.bmi.tools.network

import com.sollator.app.bmi.app.MyApplication
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.logging.HttpLoggingInterceptor

object RetrofitUtils {
    /**
     * Each instance gets its own builder and its own createOkHttpClient() result, so both share
     * the same timeouts, interceptors and headers.
     */
    // The system properties bmi.gateway.url and bmi.memo.url point a run at another server.
    private val mRetrofit: Retrofit = getBuilder(System.getProperty("bmi.gateway.url", "https://gateway.api.example/")).build()
    private val mApiRetrofit: Retrofit = getBuilder(System.getProperty("bmi.memo.url", "https://memo.api.example/")).build()
    val retrofit: Retrofit
        get() = mRetrofit
    val apiRetrofit: Retrofit
        get() = mApiRetrofit

    // 创建使用自定义 OkHttpClient 的 Retrofit 构建器
    fun getBuilder(apiUrl: String): Retrofit.Builder {
        val builder = Retrofit.Builder()
        builder.baseUrl(apiUrl)
        // A new client per builder means a separate connection pool and dispatcher for each
        // Retrofit instance.
        builder.client(createOkHttpClient())
        builder.addConverterFactory(GsonConverterFactory.create())

        return builder
    }

    // 创建 OkHttpClient
    fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // 添加拦截器
        builder
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(5 * 60L, TimeUnit.SECONDS)
            .writeTimeout(5 * 60L, TimeUnit.SECONDS)
            .addInterceptor(createLoggingInterceptor()) // 添加日志拦截器
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    // Request customization: add request headers
                    val requestBuilder =  original.newBuilder()
                    requestBuilder.addHeader(
                        "App",
                        "Memo-Android"
                    )
                    val headers = MyApplication.instance.headers
                    requestBuilder.addHeader(
                        "X-Device-Id",
                        headers["X-Device-Id"].toString()
                    )
                    requestBuilder.addHeader(
                        "Ad-Id",
                        headers["X-Device-Id"].toString()
                    )
                    requestBuilder.addHeader(
                        "App-Channel",
                        headers["App-Channel"].toString()
                    )
                    requestBuilder.addHeader(
                        "App-Version",
                        headers["App-Version"].toString()
                    )

                    requestBuilder.addHeader(
                        "Memo-Access-Token",
                        headers["App-Access-Token"].toString()
                    )

                    val request = requestBuilder.build()
                    return chain.proceed(request)
                }
            })
        return builder.build()
    }

    // 创建 HttpLoggingInterceptor
    fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY logs request and response lines, headers and full bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY // 设置日志级别
        // 访问令牌不写入日志
        loggingInterceptor.redactHeader("Memo-Access-Token")
        return loggingInterceptor
    }
}
