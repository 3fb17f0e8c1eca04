/*
 * Holds a tempo estimate as a whole BPM with a float confidence.
 */
package com.zenrenix.data.bpm

data class EstimatorResult(
    val bpm: Int,
    val confidence: Float
)
