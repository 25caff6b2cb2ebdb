/*
 * One trip together with its catch rows, matched by catches.tripId = trips.id.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class TripWithCatches(
    @Embedded val trip: TripEntity,
    @Relation(parentColumn = "id", entityColumn = "tripId") val catches: List<CatchEntity>,
)
