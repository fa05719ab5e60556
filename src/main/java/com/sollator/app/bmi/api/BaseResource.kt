/*
 * Holds one decoded API answer and exposes it through ResourceImpl's code, message and data
 * accessors; message may be null.
 */
package com.sollator.app.bmi.api

import com.sollator.app.bmi.tools.network.ResourceImpl

/**
 * The envelope of every API answer: {"code": 0, "message": "...", "data": ...}; code 0 is success.
 */
class BaseResource<T>(private val code: Int, private val message: String?, private val data: T) : ResourceImpl<T> {
    override fun data(): T = data
    override fun code(): Int = code
    override fun message(): String? = message
}
