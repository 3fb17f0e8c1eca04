/*
 * Holds a rounded tempo with a confidence between 0 and 1.
 */
package com.zenrenix.data.bpm

data class TarsosResult(
    val bpm: Int,
    val confidence: Float
)
