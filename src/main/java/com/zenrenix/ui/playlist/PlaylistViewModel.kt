/*
 * Exposes playlists to the UI as StateFlows and passes each edit on to a use case or to the
 * repository. The songCounts flow is built from playlists, so every new playlist list restarts one
 * song-count subscription per playlist. One selected playlist is held in a private
 * MutableStateFlow, filled by a collection job that loadPlaylistWithSongs replaces on each call.
 * Edit methods launch in viewModelScope and return nothing, so the UI sees their effects only if
 * the repository flows emit again.
 */
package com.zenrenix.ui.playlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.data.local.entity.PlaylistWithSongs
import com.zenrenix.domain.repository.PlaylistRepository
import com.zenrenix.domain.usecase.AddSongsToPlaylistUseCase
import com.zenrenix.domain.usecase.CreatePlaylistUseCase
import com.zenrenix.domain.usecase.RemoveFromPlaylistUseCase
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlaylistViewModel @Inject constructor(
    private val playlistRepository: PlaylistRepository,
    private val createPlaylistUseCase: CreatePlaylistUseCase,
    private val addSongsToPlaylistUseCase: AddSongsToPlaylistUseCase,
    private val removeFromPlaylistUseCase: RemoveFromPlaylistUseCase
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream running for 5 seconds after the last collector
     * leaves, so a brief gap in collection does not restart the query; collectors see an empty
     * list until the first emission.
     */
    val playlists: StateFlow<List<PlaylistEntity>> = playlistRepository.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Song count per playlist id, for the playlists tab. Each playlist's songs are followed, so
     * adding or removing a song updates its count; an id not yet counted is missing from the map.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val songCounts: StateFlow<Map<Long, Int>> = playlists
        .flatMapLatest { list ->
            combine(list.map { p ->
                playlistRepository.getPlaylistWithSongs(p.id).map { p.id to (it?.songs?.size ?: 0) }
            }) { it.toMap() }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Starts as null before any load and takes whatever the repository emits, including null.
     */
    private val _selectedPlaylist = MutableStateFlow<PlaylistWithSongs?>(null)
    val selectedPlaylist: StateFlow<PlaylistWithSongs?> = _selectedPlaylist.asStateFlow()

    /**
     * Holds only the latest collection, so that the next load can cancel it.
     */
    private var selectedPlaylistJob: Job? = null

    /**
     * After a switch, the previous playlist stays in selectedPlaylist until the new flow first
     * emits.
     */
    fun loadPlaylistWithSongs(playlistId: Long) {
        // Collection runs until the next load ends it, so the selection follows later changes to
        // the playlist loaded last.
        selectedPlaylistJob?.cancel()
        selectedPlaylistJob = viewModelScope.launch {
            playlistRepository.getPlaylistWithSongs(playlistId)
                .collect { _selectedPlaylist.value = it }
        }
    }

    /**
     * The default of no songs lets a playlist be created empty.
     */
    fun createPlaylist(name: String, songIds: List<Long> = emptyList()) {
        viewModelScope.launch {
            createPlaylistUseCase(name, songIds)
        }
    }

    fun addSongsToPlaylist(playlistId: Long, songIds: List<Long>) {
        viewModelScope.launch {
            addSongsToPlaylistUseCase(playlistId, songIds)
        }
    }

    fun removeSongFromPlaylist(playlistId: Long, songId: Long) {
        viewModelScope.launch {
            removeFromPlaylistUseCase(playlistId, songId)
        }
    }

    /**
     * The list is passed on unchanged as the order to store.
     */
    fun reorderPlaylist(playlistId: Long, songIdsInNewOrder: List<Long>) {
        viewModelScope.launch {
            playlistRepository.reorderPlaylist(playlistId, songIdsInNewOrder)
        }
    }

    fun renamePlaylist(playlistId: Long, newName: String) {
        viewModelScope.launch {
            playlistRepository.renamePlaylist(playlistId, newName)
        }
    }

    fun deletePlaylist(playlistId: Long) {
        viewModelScope.launch {
            playlistRepository.deletePlaylist(playlistId)
        }
    }
}
