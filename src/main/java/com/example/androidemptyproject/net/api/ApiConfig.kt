/*
 * Holds the network constants (base URLs, header names and values, success codes and timeouts) and
 * two helpers. currentBaseUrl picks between the debug and release URLs, which hold the same value
 * here. The success checks differ: one accepts three codes, the strict one accepts only one.
 */
package com.example.androidemptyproject.net.api

object ApiConfig {

    const val BASE_URL = "https://api.service.example/api/"

    const val RELEASE_BASE_URL = "https://api.service.example/api/"

    /** 调试与 release 默认一致，须以 `/api/` 结尾。 */
    const val DEBUG_BASE_URL = "https://api.service.example/api/"

    const val BEARER_PREFIX = "Bearer "
    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_USER_AGENT = "User-Agent"
    const val USER_AGENT_DEFAULT = "AndroidEmptyProject/1.0 (com.example.fishcast; Android)"

    const val CODE_SUCCESS_V2 = 1
    const val CODE_SUCCESS = 0
    const val CODE_HTTP_OK = 200

    const val CONNECT_TIMEOUT_SECONDS = 10L
    const val READ_TIMEOUT_SECONDS = 15L
    const val WRITE_TIMEOUT_SECONDS = 15L
    const val CALL_TIMEOUT_SECONDS = 30L

    fun currentBaseUrl(isDebug: Boolean): String = if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL

    /**
     * Lenient check: 0, 1 and 200 all count as success. A null code matches none of them, so a
     * missing code is treated as failure.
     */
    fun isSuccessV2(code: Int?): Boolean =
        code == CODE_SUCCESS || code == CODE_SUCCESS_V2 || code == CODE_HTTP_OK

    /**
     * Only 1 passes here; 0 and 200 fail, unlike isSuccessV2.
     */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2
}
