/*
 * Saves a trip and its catches: it updates or inserts the trip, replaces all of its stored
 * catches, then recomputes mix feedback when the trip has a mix session.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity

internal suspend fun saveTripRecord(
    repository: JournalRepository,
    trip: TripEntity,
    catches: List<CatchEntity>,
): Long {
    val tripId =
        if (trip.id != 0L) {
            repository.tripDao.update(trip)
            trip.id
        } else {
            repository.tripDao.insert(trip)
        }
    // Deleting before inserting means an empty list clears every catch.
    repository.catchDao.deleteByTrip(tripId)
    if (catches.isNotEmpty()) {
        // Ids are reset to 0 and tripId is set so that each catch inserts as a new row.
        repository.catchDao.insertAll(
            catches.map { it.copy(id = 0L, tripId = tripId) },
        )
    }
    trip.mixSessionId?.let { sessionId ->
        repository.recomputeMixFeedback(sessionId, tripId)
    }
    return tripId
}
