/*
 * Maps a flow speed to its label text.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.engine.BaitMixEngine

private val FlowSpeedLabel: (BaitMixEngine.FlowSpeed) -> String = { it.label }
