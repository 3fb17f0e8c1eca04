package com.zenrenix.data.scanner

/**
 * Counts of one tag scan pass: songs looked at, songs written, songs whose file failed.
 */
data class ExtendedScanResult(
    val scannedCount: Int,
    val updatedCount: Int,
    val failedCount: Int
)
