/*
 * The sign-in state kept in UserPrefs survives a new init, and CommonHeaderInterceptor adds the
 * bearer header only while signed in.
 */
package com.example.androidemptyproject.net

import com.example.androidemptyproject.net.http.CommonHeaderInterceptor
import com.example.androidemptyproject.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Runs under Robolectric so UserPrefs.init gets a real Application from RuntimeEnvironment.
 */
@RunWith(RobolectricTestRunner::class)
class CommonHeaderInterceptorTest {

    /**
     * Each call builds a new client and a new CommonHeaderInterceptor, so the checks below hold
     * whether the interceptor reads the sign-in state per request or when it is built.
     */
    private fun sentRequest(): Request {
        var seen: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(CommonHeaderInterceptor())
            .addInterceptor(Interceptor { chain ->
                seen = chain.request()
                // This interceptor never calls proceed and answers with an empty 200 itself, so no
                // network is used and the captured request carries only what
                // CommonHeaderInterceptor added.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body("".toResponseBody()).build()
            })
            .build()
        client.newCall(Request.Builder().url("http://localhost/api/ping").build()).execute().close()
        // execute() runs synchronously, so seen is already set when it returns.
        return seen!!
    }

    @Test
    fun tokenHeaderOnlyWhenSignedInAndLoginSurvivesRestart() {
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.init(app)
        // Clearing after init makes the test start signed out, whatever earlier tests stored.
        UserPrefs.clear()
        assertNull(sentRequest().header("Authorization"))

        UserPrefs.saveLogin("tok123", "13800000000", "阿海")
        // init runs again between saving and reading, which is the step the test name calls a
        // restart.
        UserPrefs.init(app)
        assertEquals("阿海", UserPrefs.nickname)
        assertEquals("Bearer tok123", sentRequest().header("Authorization"))
        // The User-Agent is compared as one fixed string, so any change to its format must change
        // this line too.
        assertEquals("AndroidEmptyProject/1.0 (com.example.fishcast; Android)", sentRequest().header("User-Agent"))

        // After clear, the same flow must again send no Authorization header.
        UserPrefs.clear()
        assertNull(sentRequest().header("Authorization"))
    }
}
