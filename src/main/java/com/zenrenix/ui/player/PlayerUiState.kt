package com.zenrenix.ui.player

import android.net.Uri
import androidx.media3.common.Player

/**
 * What the mini player and the now-playing screen show; PlayerViewModel.syncState builds it from
 * the controller. isReady is false while the queue is empty.
 */
data class PlayerUiState(
    val isPlaying: Boolean = false,
    val title: String = "",
    val artist: String = "",
    val album: String = "",
    val artworkUri: Uri? = null,
    val contributingArtist: String? = null,
    val bpm: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isShuffled: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val currentIndex: Int = 0,
    val queueSize: Int = 0,
    val isReady: Boolean = false,
)
