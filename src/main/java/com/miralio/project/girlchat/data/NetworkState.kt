/*
 * Wraps an API outcome: either the decoded data, or the whole Retrofit response when the call
 * failed.
 */
package com.miralio.project.girlchat.data

import retrofit2.Response

sealed class NetworkState<out T>{
    data class Success<out T>(val data: T): NetworkState<T>()
    data class Error<out T>(val response: Response<@UnsafeVariance T>): NetworkState<T>()
}
