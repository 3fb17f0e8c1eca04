/*
 * Represents a scan's state: idle, scanning with current and total counts plus a phase, complete
 * with a count, or failed.
 */
package com.zenrenix.data.model

sealed class ScanProgress {
    object Idle : ScanProgress()
    data class Scanning(val current: Int, val total: Int, val phase: String = "MEDIA_STORE") : ScanProgress()
    data class Complete(val count: Int) : ScanProgress()
    data class Error(val message: String) : ScanProgress()
}
