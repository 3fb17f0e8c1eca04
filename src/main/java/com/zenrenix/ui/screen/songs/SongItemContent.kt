/*
 * Draws a header column with a sort and BPM filter bar, plus a BPM analysis progress indicator
 * below it. Each value comes from a State object that is read inside the composable, so a change
 * to any of them triggers recomposition. User choices are passed to the BrowseViewModel setters
 * rather than written to the states here.
 */
package com.zenrenix.ui.screen.songs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zenrenix.ui.screen.BpmAnalysisProgress
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.SongSortOption

internal class SongItemContent(
    private val currentSort: State<SongSortOption>,
    private val viewModel: BrowseViewModel,
    private val bpmFilterEnabled: State<Boolean>,
    private val bpmFilterRange: State<ClosedFloatingPointRange<Float>>,
    private val bpmBounds: State<IntRange>,
    private val showAddAllDialog: MutableState<Boolean>,
    private val bpmProgress: State<BpmAnalysisProgress>
) {
    /**
     * The operator form means an instance can be called like a function, with the lazy item scope
     * as its argument.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column {
            // The other callbacks are new lambdas on every recomposition. The add-all callback is
            // remembered, so it keeps one instance and sets the shared dialog flag to true.
            SortBar(
                currentSort = currentSort.value,
                onSortSelected = { viewModel.setSongSortOption(it) },
                bpmFilterEnabled = bpmFilterEnabled.value,
                onBpmFilterToggle = { viewModel.setBpmFilterEnabled(it) },
                bpmFilterRange = bpmFilterRange.value,
                onBpmFilterRangeChange = { viewModel.setBpmFilterRange(it) },
                bpmBounds = bpmBounds.value,
                onAddAllToPlaylist = remember { { showAddAllDialog.value = true } }
            )
            // The indicator expands into view only while analysis is running and shrinks away when
            // it stops.
            AnimatedVisibility(
                visible = bpmProgress.value.isRunning,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                // The progress counts are read inside the content lambda, so the indicator updates
                // as processed moves toward total.
                BpmAnalysisIndicator(bpmProgress.value.processed, bpmProgress.value.total)
            }
        }
    }
}
