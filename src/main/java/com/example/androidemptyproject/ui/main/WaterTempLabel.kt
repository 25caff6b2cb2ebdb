/*
 * Maps a water temperature band to its label text.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.engine.BaitMixEngine

private val WaterTempLabel: (BaitMixEngine.WaterTempBand) -> String = { it.label }
