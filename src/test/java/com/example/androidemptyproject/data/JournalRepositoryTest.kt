package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.example.androidemptyproject.clearJournal

fun mixSession() = BaitMixSessionEntity(
    title = "春鲫", targetFish = "鲫", waterTemp = "", flowSpeed = "", baseGrams = 100, conditionerPct = 10,
    glutenPct = 5, waterRatio = 0.8, waterMl = 80.0, totalWetGrams = 180.0, restMinutes = 6,
    atomizationScore = 3, hookRetentionScore = 3, stepsSummary = "",
)

private fun fish(species: String, count: Int = 1, single: Double? = null, total: Double? = null) =
    CatchEntity(tripId = 0, species = species, count = count, singleWeightKg = single, totalWeightKg = total)

@RunWith(RobolectricTestRunner::class)
class JournalRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = app.journalRepository()

    @Before
    fun clear() = clearJournal()

    @Test
    fun tripIsSavedReopenedEditedAndDeleted() = runBlocking {
        val id = repo.saveTrip(TripEntity(dateMillis = 1L, spotNameSnapshot = "东礁"), listOf(fish("黑鲷", 2), fish("鲈鱼")))
        val saved = repo.getTripWithCatches(id)!!
        assertEquals("东礁", saved.trip.spotNameSnapshot)
        assertEquals(listOf("黑鲷" to 2, "鲈鱼" to 1), saved.catches.map { it.species to it.count })

        repo.saveTrip(saved.trip.copy(remark = "改"), listOf(saved.catches[1].copy(count = 5)))
        val edited = repo.getTripWithCatches(id)!!
        assertEquals(listOf(id), repo.getTrips().map { it.id })
        assertEquals("改", edited.trip.remark)
        assertEquals(listOf("鲈鱼" to 5), edited.catches.map { it.species to it.count })

        repo.deleteTrip(id)
        assertNull(repo.getTripWithCatches(id))
        assertTrue(repo.allCatches().isEmpty())
    }

    @Test
    fun tripsOnAMixSessionRebuildItsFeedback() = runBlocking {
        val sid = repo.saveMixSession(mixSession())
        repo.saveTrip(TripEntity(dateMillis = 9L, mixSessionId = sid, biteScore = 5, status = "ongoing"), emptyList())
        val scored = repo.saveTrip(TripEntity(dateMillis = 1L, mixSessionId = sid, biteScore = 4), emptyList())
        val caught = repo.saveTrip(TripEntity(dateMillis = 2L, mixSessionId = sid), listOf(fish("鲫")))
        val missed = repo.saveTrip(TripEntity(dateMillis = 3L, mixSessionId = sid, biteScore = 1), emptyList())
        suspend fun feedback() = repo.getMixSession(sid)!!.run { listOf(useCount, hitCount, biteScoreFeedback, linkedTripId) }
        // Ongoing trip left out; hits by score >= 3 or fish; scores 4 and 1 average 2.5 -> 3.
        assertEquals(listOf<Any?>(3, 2, 3, missed), feedback())

        repo.deleteTrip(scored)
        assertEquals(listOf<Any?>(2, 1, 1, caught), feedback())
    }

    @Test
    fun summaryAndBundleCountEndedTripsAndTheirCatches() = runBlocking {
        val ended = repo.saveTrip(TripEntity(dateMillis = 2L), listOf(fish("鲷", 2, single = 0.5), fish("鲈", 3, total = 2.0)))
        val open = repo.saveTrip(TripEntity(dateMillis = 1L, status = "ongoing"), listOf(fish("鲷", 4, total = 9.0)))
        val empty = repo.saveTrip(TripEntity(dateMillis = 3L), emptyList())
        assertEquals(JournalSummary(2, 5, 3.0), repo.summary())
        val bundle = repo.loadJournalBundle()
        assertEquals(listOf(empty, ended, open), bundle.trips.map { it.id })
        assertEquals(mapOf(ended to 2, open to 1), bundle.catchesByTrip.mapValues { it.value.size })
    }
}
