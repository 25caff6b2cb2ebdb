/*
 * Rewrites each outgoing OkHttp request before passing it down the chain, so the headers are
 * worked out per call and not fixed when the client is built.
 */
package com.example.androidemptyproject.net.http

import com.example.androidemptyproject.net.api.ApiConfig
import com.example.androidemptyproject.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 统一注入 [ApiConfig.HEADER_USER_AGENT] 与 [ApiConfig.HEADER_AUTHORIZATION]；
 * Token 从 [UserPrefs.getAccessToken] 读取，为空时不加 Authorization。
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(ApiConfig.HEADER_USER_AGENT, ApiConfig.USER_AGENT_DEFAULT)
            .apply {
                // The token is read again on every request, so a change in UserPrefs applies to
                // the next call. When the token is null or empty nothing is set, and any
                // Authorization header already on the request stays as it was.
                UserPrefs.getAccessToken()?.takeIf { it.isNotEmpty() }?.let { token ->
                    header(ApiConfig.HEADER_AUTHORIZATION, ApiConfig.BEARER_PREFIX + token)
                }
            }
            .build()
        return chain.proceed(request)
    }
}
