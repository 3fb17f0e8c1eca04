/*
 * Hosts the ExoPlayer and its MediaLibrarySession for the app's controllers. onCreate builds the
 * player and installs a shuffle order that keeps play-next insertions adjacent. It also adds a
 * listener that resets the volume from ReplayGain extras when the item changes or playback starts
 * or stops. Controller requests go through LibraryCallback, which resolves ids against Room on the
 * service's coroutine scope, and onDestroy releases the player and session and cancels that scope.
 */
package com.zenrenix.service

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ShuffleOrder
import androidx.media3.exoplayer.source.ShuffleOrder.DefaultShuffleOrder
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import com.google.common.util.concurrent.ListenableFuture
import com.zenrenix.data.local.dao.SongDao
import com.zenrenix.data.playback.PlaybackSettingsStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.future

/**
 * Media3 library session service the MediaBrowser from MediaModule connects to. Items from the
 * controller carry "song:<id>" ids and are resolved to playable items from Room.
 */
@AndroidEntryPoint(MediaLibraryService::class)
class PlaybackService : Hilt_PlaybackService() {

    @Inject
    lateinit var songDao: SongDao

    @Inject
    lateinit var playbackSettingsStore: PlaybackSettingsStore

    /**
     * SupervisorJob keeps one failed lookup from cancelling the scope, and the main dispatcher
     * keeps the rest of each lookup on the player's thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var session: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        // The true flag lets ExoPlayer manage audio focus, and noisy handling pauses playback when
        // the audio output is unplugged.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        // An empty order of length 0, wrapped so that every later queue change keeps the play-next
        // rule.
        player.setShuffleOrder(PlayNextShuffleOrder(DefaultShuffleOrder(0)))
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                // Also on play, so a setting changed while paused applies without a song change.
                if (events.containsAny(Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_IS_PLAYING_CHANGED)) {
                    applyNormalization(player)
                }
            }
        })
        session = MediaLibrarySession.Builder(this, player, LibraryCallback()).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = session

    override fun onDestroy() {
        // The player is released before the session that wraps it, and session becomes null so
        // onGetSession stops handing it out.
        session?.run {
            player.release()
            release()
        }
        session = null
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Volume follows the ReplayGain PlayerViewModel put in the item extras: track gain, else album
     * gain, as 10^(dB/20) capped at full volume. Off, or no gain tagged, means full volume.
     */
    private fun applyNormalization(player: Player) {
        // With normalization off the extras count as missing, so gainDb is null and the volume is
        // 1. Example: -6 dB gives 10^(-0.3) ≈ 0.50; +3 dB gives about 1.41, capped to 1.
        val extras = player.currentMediaItem?.mediaMetadata?.extras
            ?.takeIf { playbackSettingsStore.isVolumeNormalizationEnabled() }
        val gainDb = listOf(EXTRA_REPLAY_GAIN_TRACK, EXTRA_REPLAY_GAIN_ALBUM)
            .firstOrNull { extras?.containsKey(it) == true }
            ?.let { extras?.getFloat(it) }
        player.volume = gainDb?.let { 10f.pow(it / 20f).coerceIn(0f, 1f) } ?: 1f
    }

    private inner class LibraryCallback : MediaLibrarySession.Callback {
        /**
         * Also serves setMediaItems, whose default goes through here. Ids no longer in Room are
         * dropped; the controller's metadata (with its extras) is kept and the song's uri set.
         */
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> = serviceScope.future {
            // All songs are loaded once per call and keyed by id, instead of one query per item.
            val songs = songDao.getAllList().associateBy { it.id }
            // removePrefix leaves an id without the prefix unchanged, so "12" resolves like
            // "song:12"; a non-numeric id is dropped.
            mediaItems.mapNotNull { item ->
                val song = item.mediaId.removePrefix(SONG_ID_PREFIX).toLongOrNull()?.let { songs[it] }
                song?.let { item.buildUpon().setUri(it.contentUri).build() }
            }.toMutableList()
        }
    }

    /**
     * ExoPlayer's random shuffle order, except that songs inserted behind a song of the queue
     * follow it in the shuffled order too: a song put right after the current one (play next) also
     * plays next while shuffled. A new queue is shuffled at random.
     */
    private class PlayNextShuffleOrder(private val order: ShuffleOrder) : ShuffleOrder by order {
        /**
         * Example: with shuffled order [2, 0, 3, 1] and one song inserted at 3, right behind song
         * 2, indices from 3 up shift to give [2, 0, 4, 1], then 3 goes in after 2 to give [2, 3,
         * 0, 4, 1]. Index 0 has no song before it, so that case, including filling an empty queue,
         * uses the wrapped random insertion.
         */
        override fun cloneAndInsert(insertionIndex: Int, insertionCount: Int): ShuffleOrder {
            if (insertionIndex == 0) return PlayNextShuffleOrder(order.cloneAndInsert(insertionIndex, insertionCount))
            val shuffled = generateSequence(order.firstIndex) { order.getNextIndex(it).takeIf { next -> next != C.INDEX_UNSET } }
                .map { if (it >= insertionIndex) it + insertionCount else it }
                .toMutableList()
            shuffled.addAll(shuffled.indexOf(insertionIndex - 1) + 1, (insertionIndex until insertionIndex + insertionCount).toList())
            // The explicit order is used as given; the random seed only drives shuffles that the
            // new DefaultShuffleOrder does itself later.
            return PlayNextShuffleOrder(DefaultShuffleOrder(shuffled.toIntArray(), Random.nextLong()))
        }

        /**
         * Removal and clearing delegate but wrap the result again, so the next insertion still
         * follows the rule.
         */
        override fun cloneAndRemove(indexFrom: Int, indexToExclusive: Int): ShuffleOrder =
            PlayNextShuffleOrder(order.cloneAndRemove(indexFrom, indexToExclusive))

        override fun cloneAndClear(): ShuffleOrder = PlayNextShuffleOrder(order.cloneAndClear())
    }

    companion object {
        private const val SONG_ID_PREFIX = "song:"
        // The keys PlayerViewModel writes in toMediaItem.
        private const val EXTRA_REPLAY_GAIN_TRACK = "replay_gain_track_db"
        private const val EXTRA_REPLAY_GAIN_ALBUM = "replay_gain_album_db"
    }
}
