/*
 * Progress snapshot whose defaults describe an idle run with nothing processed of zero total.
 */
package com.zenrenix.ui.screen

data class BpmAnalysisProgress(
    val isRunning: Boolean = false,
    val processed: Int = 0,
    val total: Int = 0
)
