/*
 * Turns the song library from the repository into browse lists of artists, albums, genres and
 * songs, and reports progress of background BPM detection from WorkManager. All library lists
 * derive from one shared allSongs flow, and every list and every per-item query is exposed as a
 * StateFlow scoped to viewModelScope. The song list combines allSongs with three private mutable
 * flows (sort option, BPM filter on or off, BPM range), which change only through the setter
 * methods. Every name and title sort uses the same nnCollator.
 */
package com.zenrenix.ui.screen

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenrenix.data.bpm.BpmDetectionWorker
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.data.repository.SongRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.Collator
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class BrowseViewModel @Inject constructor(
    private val songRepository: SongRepositoryImpl,
    @ApplicationContext context: Context,
) : ViewModel() {

    /**
     * Shared by every name and title sort here, so all lists order names the same way; SECONDARY
     * strength makes letters that differ only in case compare equal while accented letters still
     * differ.
     */
    val nnCollator: Collator = Collator.getInstance(Locale("nn", "NO")).apply {
        strength = Collator.SECONDARY
    }

    /**
     * Only the first WorkInfo of the unique work is read, and ENQUEUED counts as running. When
     * there is no work or no progress data, processed and total both fall back to 0.
     */
    val bpmAnalysisProgress: StateFlow<BpmAnalysisProgress> = WorkManager.getInstance(context)
        .getWorkInfosForUniqueWorkFlow(BpmDetectionWorker.UNIQUE_WORK_NAME)
        .map { workInfos ->
            val workInfo = workInfos.firstOrNull()
            val isRunning = workInfo?.state == WorkInfo.State.RUNNING ||
                            workInfo?.state == WorkInfo.State.ENQUEUED
            BpmAnalysisProgress(
                isRunning = isRunning,
                processed = workInfo?.progress?.getInt(BpmDetectionWorker.KEY_PROGRESS, 0) ?: 0,
                total = workInfo?.progress?.getInt(BpmDetectionWorker.KEY_TOTAL, 0) ?: 0,
            )
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), BpmAnalysisProgress())

    /**
     * Shared source for artists, albums, genres, bpmBounds and sortedSongs, so the repository
     * query runs once. Its initial emptyList means every derived list starts empty until the first
     * emission.
     */
    private val allSongs = songRepository.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Songs are grouped by their exact artist string. albumCount counts distinct album names
     * within the group, and the art comes from the group's first song.
     */
    val artists = allSongs
        .map { songs ->
            songs.groupBy { it.artist }
                .map { (artist, artistSongs) ->
                    ArtistInfo(
                        name = artist,
                        songCount = artistSongs.size,
                        albumCount = artistSongs.map { it.album }.distinct().size,
                        albumArtUri = artistSongs.firstOrNull()?.albumArtUri,
                    )
                }
                .sortedWith(compareBy(nnCollator) { it.name })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Songs are grouped by album name alone, so albums with the same name by different artists
     * merge into one entry whose artist, art and year come from its first song.
     */
    val albums = allSongs
        .map { songs ->
            songs.groupBy { it.album }
                .map { (album, albumSongs) ->
                    AlbumInfo(
                        name = album,
                        artist = albumSongs.firstOrNull()?.artist ?: "",
                        albumArtUri = albumSongs.firstOrNull()?.albumArtUri,
                        songCount = albumSongs.size,
                        year = albumSongs.firstOrNull()?.year,
                    )
                }
                .sortedWith(compareBy(nnCollator) { it.name })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Songs with a null genre are grouped under "Ukjent", together with any song whose genre is
     * literally that string.
     */
    val genres = allSongs
        .map { songs ->
            songs.groupBy { it.genre ?: "Ukjent" }
                .map { (genre, genreSongs) ->
                    GenreInfo(
                        name = genre,
                        songCount = genreSongs.size,
                    )
                }
                .sortedWith(compareBy(nnCollator) { it.name })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _songSortOption = MutableStateFlow(SongSortOption.TITLE)
    val songSortOption = _songSortOption.asStateFlow()

    private val _bpmFilterEnabled = MutableStateFlow(false)
    val bpmFilterEnabled = _bpmFilterEnabled.asStateFlow()

    private val _bpmFilterRange = MutableStateFlow(0f..300f)
    val bpmFilterRange = _bpmFilterRange.asStateFlow()

    /**
     * The min and max of the known BPM values, e.g. 90, 128 and 140 give 90..140. It falls back to
     * 30..300 when no song has a BPM.
     */
    val bpmBounds = allSongs
        .map { songs ->
            val bpms = songs.mapNotNull { it.bpm }
            if (bpms.isEmpty()) 30..300 else (bpms.min()..bpms.max())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 30..300)

    /**
     * Re-runs whenever the library, the sort option, the filter switch or the range changes.
     */
    val sortedSongs = combine(allSongs, _songSortOption, _bpmFilterEnabled, _bpmFilterRange) { songs, sort, bpmEnabled, bpmRange ->
        var filtered = songs
        if (bpmEnabled) {
            filtered = filtered.filter { song ->
                val bpm = song.bpm
                // Songs without a BPM are dropped while the filter is on. Both range ends are
                // truncated to Int, so 89.7f..140.9f keeps BPMs 89 through 140.
                bpm != null && bpm >= bpmRange.start.toInt() && bpm <= bpmRange.endInclusive.toInt()
            }
        }
        when (sort) {
            SongSortOption.TITLE -> filtered.sortedWith(compareBy(nnCollator) { it.title })
            SongSortOption.ARTIST -> filtered.sortedWith(compareBy(nnCollator) { it.artist })
            SongSortOption.ALBUM -> filtered.sortedWith(compareBy(nnCollator) { it.album })
            // Newest year first. Nulls compare as smallest, so they land after all songs with a
            // year, and equal years fall back to title order.
            SongSortOption.YEAR -> filtered.sortedWith(compareByDescending<SongEntity> { it.year }.thenBy(nnCollator) { it.title })
            // Ascending BPM with songs lacking a BPM first, since null compares as smallest; equal
            // BPMs are ordered by title.
            SongSortOption.BPM -> filtered.sortedWith(compareBy<SongEntity> { it.bpm }.thenBy(nnCollator) { it.title })
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setSongSortOption(option: SongSortOption) {
        _songSortOption.value = option
    }

    fun setBpmFilterEnabled(enabled: Boolean) {
        // Only the off-to-on transition resets the range, to whatever bpmBounds currently holds.
        // Enabling again while already on keeps the range the user chose.
        if (enabled && !_bpmFilterEnabled.value) {
            val bounds = bpmBounds.value
            _bpmFilterRange.value = bounds.first.toFloat()..bounds.last.toFloat()
        }
        _bpmFilterEnabled.value = enabled
    }

    fun setBpmFilterRange(range: ClosedFloatingPointRange<Float>) {
        _bpmFilterRange.value = range
    }

    /**
     * Each call builds a new StateFlow in viewModelScope. The artist field is filled from the
     * argument rather than from the songs.
     */
    fun getAlbumsForArtist(artistName: String) = songRepository.getByArtist(artistName)
        .map { songs ->
            songs.groupBy { it.album }
                .map { (album, albumSongs) ->
                    AlbumInfo(
                        name = album,
                        artist = artistName,
                        albumArtUri = albumSongs.firstOrNull()?.albumArtUri,
                        songCount = albumSongs.size,
                        year = albumSongs.firstOrNull()?.year,
                    )
                }
                .sortedWith(compareBy(nnCollator) { it.name })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Tracks without a number map to Int.MAX_VALUE and sort after all numbered tracks.
     */
    fun getSongsForAlbum(albumName: String) = songRepository.getByAlbum(albumName)
        .map { songs -> songs.sortedBy { it.trackNumber ?: Int.MAX_VALUE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun getSongsForGenre(genreName: String) = songRepository.getByGenre(genreName)
        .map { songs -> songs.sortedWith(compareBy(nnCollator) { it.title }) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Songs are ordered oldest year first, with songs lacking a year last, then by title within a
     * year.
     */
    fun getSongsForArtist(artistName: String) = songRepository.getByArtist(artistName)
        .map { songs -> songs.sortedWith(compareBy<SongEntity> { it.year ?: Int.MAX_VALUE }.thenBy(nnCollator) { it.title }) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
