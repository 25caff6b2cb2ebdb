/*
 * Maps a target fish to its label text.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.engine.BaitMixEngine

private val TargetFishLabel: (BaitMixEngine.TargetFish) -> String = { it.label }
