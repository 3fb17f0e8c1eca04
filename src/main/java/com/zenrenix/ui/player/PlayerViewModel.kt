/*
 * Connects the UI to a media session: it waits for a MediaController, copies the player's state
 * into a StateFlow, and sends user commands to the controller. After the controller arrives, the
 * listener callbacks rebuild the whole state through syncState, while a ticker refreshes position
 * and duration during playback. Until the controller exists, every command does nothing. A
 * playlist can be held in pendingPlaylistSongs and swapped in once the current song ends or the
 * player moves on by itself. SongEntity rows become MediaItems, and the extras keys carry the
 * fields that MediaMetadata has no slot for.
 */
package com.zenrenix.ui.player

import android.os.Bundle
import android.util.Log
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.zenrenix.data.local.entity.SongEntity
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The controller arrives asynchronously through the Deferred, so the class has to cope with a
 * period when it has no controller yet.
 */
class PlayerViewModel @Inject constructor(
    private val controllerDeferred: @JvmSuppressWildcards Deferred<MediaController>,
) : ViewModel() {

    companion object {
        /**
         * toMediaItem writes into the extras Bundle under these keys and syncState reads from it,
         * so both sides must use the same strings.
         */
        private const val EXTRA_BPM = "bpm"
        private const val EXTRA_CONTRIBUTING_ARTIST = "contributing_artist"
        private const val EXTRA_REPLAY_GAIN_TRACK = "replay_gain_track_db"
        private const val EXTRA_REPLAY_GAIN_ALBUM = "replay_gain_album_db"
    }

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Null until controllerDeferred completes. Every public command either returns early or uses a
     * safe call, so calls made before then are dropped.
     */
    private var controller: MediaController? = null
    /**
     * A playlist waiting to replace the queue. Setting this field is a one-shot request: it is
     * consumed or cleared by applyPendingPlaylistSwitch, playAll or shuffleAll.
     */
    private var pendingPlaylistSongs: List<SongEntity>? = null

    init {
        viewModelScope.launch {
            // Suspends on viewModelScope, so when the ViewModel is cleared before the controller
            // is ready, the wait is cancelled and no listener is ever added.
            val mc = controllerDeferred.await()
            controller = mc

            // Initial sync
            syncState(mc)

            mc.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    syncState(mc)
                }

                override fun onMediaMetadataChanged(metadata: MediaMetadata) {
                    syncState(mc)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    syncState(mc)
                    // Apply pending playlist switch when transitioning to ENDED
                    if (playbackState == Player.STATE_ENDED) {
                        applyPendingPlaylistSwitch(mc)
                    }
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                    syncState(mc)
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                    syncState(mc)
                }

                override fun onMediaItemTransition(
                    mediaItem: MediaItem?,
                    reason: Int
                ) {
                    syncState(mc)
                    // Apply pending playlist switch when automatically transitioning to a new song
                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                        applyPendingPlaylistSwitch(mc)
                    }
                }
            })

            // Started after the listener is added; it loops for as long as viewModelScope is
            // alive.
            startPositionTicker(mc)
        }
    }

    private fun applyPendingPlaylistSwitch(mc: MediaController) {
        val songs = pendingPlaylistSongs ?: return
        // Cleared before the queue is replaced, so later callbacks from the new queue find nothing
        // to apply.
        pendingPlaylistSongs = null

        val mediaItems = songs.map { it.toMediaItem() }
        mc.setMediaItems(mediaItems)
        // Turned off so the new playlist starts in its own order, the same as playAll.
        mc.shuffleModeEnabled = false
        mc.prepare()
        mc.play()
        Log.d("PlayerViewModel", "Applied pending playlist switch: ${songs.size} songs")
    }

    private fun startPositionTicker(mc: MediaController) {
        viewModelScope.launch {
            while (isActive) {
                // Updates only while playing; when paused, the last syncState values stay on
                // screen.
                if (mc.isPlaying) {
                    _uiState.value = _uiState.value.copy(
                        positionMs = mc.currentPosition,
                        durationMs = mc.duration.coerceAtLeast(0),
                    )
                }
                delay(500)
            }
        }
    }

    private fun syncState(mc: MediaController) {
        val meta = mc.mediaMetadata
        val extras = meta.extras
        // A missing key yields the default -1, and takeIf turns that or a stored 0 into null. For
        // example, 120 becomes "120" and -1 becomes null.
        val bpm = extras?.getInt(EXTRA_BPM, -1)?.takeIf { it > 0 }
        val contributingArtist = extras?.getString(EXTRA_CONTRIBUTING_ARTIST)

        // Builds a fresh state instead of copying, so every field reflects the controller right
        // now. isReady is true once the queue has at least one item.
        _uiState.value = PlayerUiState(
            isPlaying = mc.isPlaying,
            title = meta.title?.toString() ?: "",
            artist = meta.artist?.toString() ?: "",
            album = meta.albumTitle?.toString() ?: "",
            artworkUri = meta.artworkUri,
            contributingArtist = contributingArtist,
            bpm = bpm?.toString(),
            positionMs = mc.currentPosition.coerceAtLeast(0),
            durationMs = mc.duration.coerceAtLeast(0),
            isShuffled = mc.shuffleModeEnabled,
            repeatMode = mc.repeatMode,
            currentIndex = mc.currentMediaItemIndex,
            queueSize = mc.mediaItemCount,
            isReady = mc.mediaItemCount > 0,
        )
    }

    fun togglePlayPause() {
        val mc = controller ?: return
        // Reads isPlaying from the controller, not from uiState, so a stale UI state cannot invert
        // the toggle.
        if (mc.isPlaying) mc.pause() else mc.play()
    }

    fun play() {
        controller?.play()
    }

    fun pause() {
        controller?.pause()
    }

    fun stop() {
        controller?.stop()
    }

    fun seekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
    }

    fun skipNext() {
        controller?.seekToNext()
    }

    fun skipPrevious() {
        controller?.seekToPrevious()
    }

    fun toggleShuffle() {
        val mc = controller ?: return
        mc.shuffleModeEnabled = !mc.shuffleModeEnabled
    }

    fun cycleRepeatMode() {
        val mc = controller ?: return
        // Cycles OFF to ALL to ONE and back to OFF. Any other value falls to OFF.
        val next = when (mc.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        mc.repeatMode = next
    }

    /**
     * Replaces the whole queue and starts from its first item with shuffle off.
     */
    fun playAll(songs: List<SongEntity>) {
        Log.d("PlayerViewModel", "playAll called with ${songs.size} songs")
        val mc = controller
        if (mc == null) {
            Log.e("PlayerViewModel", "Controller is null!")
            return
        }
        Log.d("PlayerViewModel", "Controller is ready")
        // A list started now replaces any playlist still waiting for the current song to end.
        pendingPlaylistSongs = null
        val mediaItems = songs.map { it.toMediaItem() }
        Log.d("PlayerViewModel", "Set ${mediaItems.size} media items")
        mc.setMediaItems(mediaItems)
        mc.shuffleModeEnabled = false
        mc.prepare()
        Log.d("PlayerViewModel", "Called prepare()")
        mc.play()
        Log.d("PlayerViewModel", "Called play()")
    }

    /**
     * Like playAll but with shuffle on, so the player chooses the first item from its shuffle
     * order.
     */
    fun shuffleAll(songs: List<SongEntity>) {
        val mc = controller ?: return
        pendingPlaylistSongs = null
        val mediaItems = songs.map { it.toMediaItem() }
        mc.setMediaItems(mediaItems)
        mc.shuffleModeEnabled = true
        mc.prepare()
        mc.play()
    }

    fun playNext(song: SongEntity) {
        val mc = controller ?: return
        val currentIndex = mc.currentMediaItemIndex
        // Inserts directly after the current item, so it plays next regardless of what is already
        // queued; while shuffled, PlaybackService's shuffle order puts it next as well.
        mc.addMediaItem(currentIndex + 1, song.toMediaItem())
    }

    fun addToQueue(song: SongEntity) {
        val mc = controller ?: return
        // Appends to the end of the queue, unlike playNext.
        mc.addMediaItem(song.toMediaItem())
    }

    fun switchToPlaylistAfterCurrentSong(songs: List<SongEntity>) {
        // An empty list is ignored, so neither a pending switch nor an empty queue is ever set up.
        if (songs.isEmpty()) return
        val mc = controller
        // When the controller is still null, the else branch calls playAll, which logs an error
        // and returns.
        if (mc != null && mc.isPlaying) {
            // Queue the playlist to be switched after current song finishes
            pendingPlaylistSongs = songs
            Log.d("PlayerViewModel", "Queued playlist switch: ${songs.size} songs after current song")
        } else {
            // If nothing is playing, just play immediately
            playAll(songs)
        }
    }

    /**
     * Null optional fields are simply left out of the Bundle. The media id takes the form "song:"
     * followed by the row id, for example "song:42".
     */
    private fun SongEntity.toMediaItem(): MediaItem {
        val extras = Bundle().apply {
            bpm?.let { putInt(EXTRA_BPM, it) }
            contributingArtist?.let { putString(EXTRA_CONTRIBUTING_ARTIST, it) }
            replayGainTrackDb?.let { putFloat(EXTRA_REPLAY_GAIN_TRACK, it) }
            replayGainAlbumDb?.let { putFloat(EXTRA_REPLAY_GAIN_ALBUM, it) }
        }
        return MediaItem.Builder()
            .setMediaId("song:${id}")
            .setUri(contentUri.toUri())
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(artist)
                    .setAlbumTitle(album)
                    .setArtworkUri(albumArtUri?.toUri())
                    .setExtras(extras)
                    .build(),
            )
            .build()
    }
}
