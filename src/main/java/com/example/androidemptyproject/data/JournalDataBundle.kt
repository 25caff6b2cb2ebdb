/*
 * All trips together with their catches grouped by trip id, loaded in one go for dashboards.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity

data class JournalDataBundle(
    val trips: List<TripEntity>,
    val catchesByTrip: Map<Long, List<CatchEntity>>,
)
