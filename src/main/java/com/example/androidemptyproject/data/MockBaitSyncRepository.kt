/*
 * Fakes cloud sync for a bait mix session without any network call. syncSession checks its input,
 * marks the row SYNCING when a DAO is given, waits the simulated delay, builds a receipt id and
 * marks the row SYNCED. Without a DAO, only the receipt is produced.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitMixSessionDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.absoluteValue
import kotlinx.coroutines.delay

/**
 * 假云同步：不发起网络请求，模拟延迟后返回 receiptId，可选写回 DAO 同步字段。
 */
class MockBaitSyncRepository(
    private val dao: BaitMixSessionDao? = null,
    private val simulatedDelayMs: Long = 320L,
) {
    data class SyncReceipt(
        val sessionId: Long,
        val receiptId: String,
        val syncedAtMillis: Long,
        val state: SyncState,
        val statusText: String,
    )

    enum class SyncState { LOCAL_ONLY, SYNCING, SYNCED, FAILED }

    suspend fun syncSession(
        sessionId: Long,
        recipeTitle: String,
        nowMillis: Long = System.currentTimeMillis(),
    ): SyncReceipt {
        require(sessionId > 0L) { "sessionId must be positive" }
        require(recipeTitle.isNotBlank()) { "recipeTitle must not be blank" }

        // SYNCING is written with an empty receipt id and a time of 0, and both are overwritten
        // after the delay.
        dao?.updateSyncState(sessionId, SyncState.SYNCING.name, "", 0L)
        if (simulatedDelayMs > 0L) delay(simulatedDelayMs)

        val receiptId = buildReceiptId(sessionId, recipeTitle, nowMillis)
        dao?.updateSyncState(sessionId, SyncState.SYNCED.name, receiptId, nowMillis)
        return SyncReceipt(
            sessionId = sessionId,
            receiptId = receiptId,
            syncedAtMillis = nowMillis,
            state = SyncState.SYNCED,
            statusText = "已本地保存 · 模拟云端已同步",
        )
    }

    companion object {
        private const val CODE_CHARS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"

        fun buildReceiptId(sessionId: Long, recipeTitle: String, nowMillis: Long): String {
            val datePart = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(nowMillis))
            // absoluteValue keeps the seed non-negative for the modulo indexing below.
            val seed = (sessionId * 31L + recipeTitle.hashCode() + (nowMillis % 9973L)).absoluteValue
            val body = buildString(4) {
                var n = seed
                repeat(4) {
                    append(CODE_CHARS[(n % CODE_CHARS.length).toInt()])
                    n /= CODE_CHARS.length
                    // When the seed's digits run out, n is refilled from the loop index and the
                    // seed. For example, seed 35 gives 1, 1, then 43, which gives 9 and then 1, so
                    // the body is "1191".
                    if (n == 0L) n = it + seed + 7L
                }
            }
            // The date comes from nowMillis in the JVM default time zone.
            return "MIX-$datePart-$body"
        }
    }
}
