/*
 * Response envelope read by BaseCallback: payload, status code and optional message.
 */
package com.sollator.app.bmi.tools.network

interface ResourceImpl<T> {
    fun data(): T
    fun code(): Int
    fun message(): String?
}
