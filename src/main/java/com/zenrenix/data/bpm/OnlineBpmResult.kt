/*
 * Carries a BPM found online; lookupBpm always sets its confidence to 0.9.
 */
package com.zenrenix.data.bpm

data class OnlineBpmResult(
    val bpm: Int,
    val confidence: Float
)
