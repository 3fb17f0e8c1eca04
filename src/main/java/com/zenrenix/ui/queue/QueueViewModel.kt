/*
 * Mirrors a MediaController's playlist into a StateFlow of titles and artists and forwards queue
 * edits back to it. The controller arrives later through a Deferred. Once it resolves, init takes
 * a snapshot of the queue and registers a listener that takes a new snapshot on timeline or track
 * changes. UI edits therefore show up only after the controller reports them.
 */
package com.zenrenix.ui.queue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Missing title or artist metadata becomes an empty string.
 */
data class QueueItem(val title: String, val artist: String)

/**
 * Items in play order as the controller holds them (not the shuffle order); currentIndex is -1
 * while the queue is empty.
 */
data class QueueUiState(val items: List<QueueItem> = emptyList(), val currentIndex: Int = -1)

@HiltViewModel
class QueueViewModel @Inject constructor(
    private val controllerDeferred: @JvmSuppressWildcards Deferred<MediaController>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(QueueUiState())
    val uiState: StateFlow<QueueUiState> = _uiState.asStateFlow()

    /** Null until controllerDeferred completes; the actions below do nothing until then. */
    private var controller: MediaController? = null

    init {
        // The controller is stored before the first sync and before the listener is added. From
        // then on, the actions below reach the controller.
        viewModelScope.launch {
            val mc = controllerDeferred.await()
            controller = mc
            sync(mc)
            mc.addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) {
                    // Only timeline changes (items added, removed or moved) and item transitions
                    // trigger a rebuild. Position and play-state events are ignored because the
                    // list does not show them.
                    if (events.containsAny(Player.EVENT_TIMELINE_CHANGED, Player.EVENT_MEDIA_ITEM_TRANSITION)) sync(mc)
                }
            })
        }
    }

    /**
     * Rebuilds the whole list on each call by reading every item from the controller. currentIndex
     * is forced to -1 for an empty queue, for example after clear().
     */
    private fun sync(mc: MediaController) {
        _uiState.value = QueueUiState(
            items = (0 until mc.mediaItemCount).map { i ->
                val meta = mc.getMediaItemAt(i).mediaMetadata
                QueueItem(meta.title?.toString() ?: "", meta.artist?.toString() ?: "")
            },
            currentIndex = if (mc.mediaItemCount > 0) mc.currentMediaItemIndex else -1,
        )
    }

    fun jumpTo(index: Int) {
        val mc = controller ?: return
        // Seeking to the default position starts the chosen item from its default start point.
        // play() then starts playback even if the player was paused.
        mc.seekToDefaultPosition(index)
        mc.play()
    }

    fun remove(index: Int) {
        // index refers to the controller's list as last synced into uiState.
        controller?.removeMediaItem(index)
    }

    fun clear() {
        controller?.clearMediaItems()
    }

    // The provider opens a connection per view model, so it is closed (or its request cancelled)
    // when the screen goes away.
    override fun onCleared() {
        // release() returns Unit, never null, so cancel() runs only when no controller has been
        // assigned yet.
        controller?.release() ?: controllerDeferred.cancel()
    }
}
