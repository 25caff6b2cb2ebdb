/*
 * Gives the app suspend access to the fishing journal's stored spots, trips, catches, bait
 * recipes, mix sessions, article checklists and gear checks, running DAO work on Dispatchers.IO.
 * Most methods pass straight through to one DAO. A few combine several: saving a trip together
 * with its catches, loading trips with their catches grouped by trip, and keeping a mix session's
 * feedback (average bite score, hit count, use count) in step with trips. Deleting a trip that
 * references a session rebuilds that feedback from scratch, while recordMixFeedback adjusts it one
 * use at a time. Some DAOs are also handed out directly to callers that query them on their own.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.ArticleChecklistEntity
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.GearCheckEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripWithCatches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class JournalRepository(private val db: AppDatabase) {

    /**
     * Each getter asks the database for its DAO on every access instead of caching one.
     */
    private val spotDao get() = db.spotDao()
    internal val tripDao get() = db.tripDao()
    internal val catchDao get() = db.catchDao()
    private val favoriteDao get() = db.favoriteDao()
    private val readDao get() = db.readProgressDao()
    private val quizDao get() = db.dailyQuizDao()
    private val baitDao get() = db.baitRecipeDao()
    internal val mixDao get() = db.baitMixSessionDao()
    private val checklistDao get() = db.articleChecklistDao()
    private val gearDao get() = db.gearCheckDao()

    suspend fun getSpots(): List<SpotEntity> = withContext(Dispatchers.IO) { spotDao.getAll() }

    suspend fun getSpot(id: Long): SpotEntity? = withContext(Dispatchers.IO) { spotDao.getById(id) }

    suspend fun saveSpot(spot: SpotEntity): Long = withContext(Dispatchers.IO) {
        spotDao.insert(spot)
    }

    suspend fun deleteSpot(id: Long) = withContext(Dispatchers.IO) {
        spotDao.delete(id)
    }

    suspend fun getTrips(endedOnly: Boolean = false): List<TripEntity> = withContext(Dispatchers.IO) {
        if (endedOnly) tripDao.getEnded() else tripDao.getAll()
    }

    suspend fun getTripWithCatches(id: Long): TripWithCatches? = withContext(Dispatchers.IO) {
        val trip = tripDao.getById(id) ?: return@withContext null
        // The trip is looked up first, so an unknown id yields null rather than an empty catch
        // list.
        TripWithCatches(trip, catchDao.byTrip(id))
    }

    suspend fun saveTrip(trip: TripEntity, catches: List<CatchEntity>): Long = withContext(Dispatchers.IO) {
        saveTripRecord(this@JournalRepository, trip, catches)
    }

    suspend fun deleteTrip(id: Long) = withContext(Dispatchers.IO) {
        // The trip is read before deletion so its mixSessionId is still known afterwards; catches
        // are removed before the trip row.
        val trip = tripDao.getById(id)
        catchDao.deleteByTrip(id)
        tripDao.delete(id)
        // Runs after the delete, so the removed trip no longer counts in the rebuilt feedback;
        // passing null lets the last trip id fall back to the first remaining ended trip.
        trip?.mixSessionId?.let { sessionId ->
            recomputeMixFeedback(sessionId, null)
        }
    }

    // Rebuilds a mix session's feedback from the ended trips that used it.
    internal suspend fun recomputeMixFeedback(sessionId: Long, latestTripId: Long?) {
        // If no ended trips remain, the session ends up with zero uses, zero hits, an average of 0
        // and no linked trip.
        val trips = tripDao.byMixSession(sessionId).filter { it.status == "ended" }
        val useCount = trips.size
        var hitCount = 0
        var scoreSum = 0
        var scoreCount = 0
        for (trip in trips) {
            val catches = catchDao.byTrip(trip.id)
            val caughtAnyFish = catches.sumOf { it.count } > 0
            // A trip counts as a hit with a bite score of 3 or more, or with any caught fish even
            // at score 0.
            if (trip.biteScore >= 3 || caughtAnyFish) hitCount += 1
            // Zero scores are left out of the average, so scores 4, 0 and 3 give 7 / 2 = 3.5,
            // which rounds to 4.
            if (trip.biteScore > 0) {
                scoreSum += trip.biteScore
                scoreCount += 1
            }
        }
        val avgScore = if (scoreCount > 0) (scoreSum.toDouble() / scoreCount).roundToInt() else 0
        val lastTripId = latestTripId ?: trips.firstOrNull()?.id
        mixDao.updateFeedback(sessionId, lastTripId, avgScore, hitCount, useCount)
    }

    suspend fun tripsForSpot(spotId: Long): List<TripEntity> = withContext(Dispatchers.IO) {
        tripDao.bySpot(spotId)
    }

    suspend fun summary(): JournalSummary = withContext(Dispatchers.IO) {
        JournalSummary(
            tripCount = tripDao.endedCount(),
            totalFishCount = catchDao.totalCount() ?: 0,
            totalWeightKg = catchDao.totalWeight() ?: 0.0
        )
    }

    suspend fun allCatches(): List<CatchEntity> = withContext(Dispatchers.IO) { catchDao.getAll() }

    suspend fun catchesByTripIds(tripIds: List<Long>): Map<Long, List<CatchEntity>> = withContext(Dispatchers.IO) {
        // Every requested id becomes a key, with an empty list when it has no catches; duplicate
        // ids collapse into one entry.
        tripIds.associateWith { tid -> catchDao.byTrip(tid) }
    }

    suspend fun loadJournalBundle(): JournalDataBundle = withContext(Dispatchers.IO) {
        val trips = tripDao.getAll()
        val allCatches = catchDao.getAll()
        // Trips without catches get no key in the grouped map, unlike in catchesByTripIds.
        JournalDataBundle(trips, allCatches.groupBy { it.tripId })
    }

    suspend fun favoriteCount(): Int = withContext(Dispatchers.IO) { favoriteDao.count() }

    suspend fun readCount(): Int = withContext(Dispatchers.IO) { readDao.count() }

    suspend fun spotCount(): Int = withContext(Dispatchers.IO) { spotDao.count() }

    /**
     * These expose DAOs directly for callers that work with them outside this class's methods.
     */
    fun favoriteDao() = favoriteDao
    fun readProgressDao() = readDao
    fun dailyQuizDao() = quizDao

    suspend fun getBaitRecipes(): List<BaitRecipeEntity> = withContext(Dispatchers.IO) { baitDao.getAll() }

    suspend fun getBaitRecipe(id: Long): BaitRecipeEntity? = withContext(Dispatchers.IO) { baitDao.getById(id) }

    suspend fun saveBaitRecipe(recipe: BaitRecipeEntity): Long = withContext(Dispatchers.IO) {
        baitDao.insert(recipe)
    }

    suspend fun baitRecipeCount(): Int = withContext(Dispatchers.IO) { baitDao.count() }

    suspend fun getMixSessions(): List<BaitMixSessionEntity> = withContext(Dispatchers.IO) { mixDao.getAll() }

    suspend fun getMixSession(id: Long): BaitMixSessionEntity? = withContext(Dispatchers.IO) { mixDao.getById(id) }

    suspend fun saveMixSession(session: BaitMixSessionEntity): Long = withContext(Dispatchers.IO) {
        saveMixSessionRecord(this@JournalRepository, session)
    }

    suspend fun recordMixFeedback(sessionId: Long, biteScore: Int, hit: Boolean) = withContext(Dispatchers.IO) {
        // An unknown session id makes this a no-op.
        val session = mixDao.getById(sessionId) ?: return@withContext
        val nextUse = session.useCount + 1
        // A use counts as a hit when the caller flags it or the bite score is 3 or more.
        val nextHits = session.hitCount + if (hit || biteScore >= 3) 1 else 0
        // A stored score of 0 or less is treated as having no history, so the new score replaces
        // it; otherwise it is a running mean, e.g. stored 4 over 2 uses plus a new 1 gives (8 + 1)
        // / 3 = 3.
        val nextScore = if (session.biteScoreFeedback <= 0) {
            biteScore
        } else {
            ((session.biteScoreFeedback * session.useCount + biteScore).toDouble() / nextUse).roundToInt()
        }
        // The linked trip id is passed back unchanged; only recomputeMixFeedback can move it.
        mixDao.updateFeedback(sessionId, session.linkedTripId, nextScore, nextHits, nextUse)
    }

    suspend fun deleteMixSession(id: Long) = withContext(Dispatchers.IO) { mixDao.delete(id) }

    fun baitMixSessionDao() = mixDao

    suspend fun getArticleChecklist(articleId: String): ArticleChecklistEntity? = withContext(Dispatchers.IO) {
        checklistDao.get(articleId)
    }

    suspend fun saveArticleChecklist(entity: ArticleChecklistEntity) = withContext(Dispatchers.IO) {
        checklistDao.save(entity)
    }

    suspend fun getGearChecks(): List<GearCheckEntity> = withContext(Dispatchers.IO) { gearDao.getAll() }

    suspend fun getGearChecksByScene(scene: String): List<GearCheckEntity> = withContext(Dispatchers.IO) {
        gearDao.byScene(scene)
    }

    suspend fun saveGearCheck(item: GearCheckEntity): Long = withContext(Dispatchers.IO) { gearDao.insert(item) }

    suspend fun setGearChecked(id: Long, checked: Boolean) = withContext(Dispatchers.IO) {
        gearDao.setChecked(id, checked)
    }

    suspend fun resetGearScene(scene: String) = withContext(Dispatchers.IO) { gearDao.resetScene(scene) }

    suspend fun deleteGearCheck(id: Long) = withContext(Dispatchers.IO) { gearDao.delete(id) }

    /**
     * These DAOs are reached only through these accessors, with no IO switching done by this
     * class.
     */
    fun tideNoteDao() = db.tideNoteDao()
    fun rigSetupDao() = db.rigSetupDao()
    fun seaNoteDao() = db.seaNoteDao()
    fun chartPinDao() = db.chartPinDao()
}
