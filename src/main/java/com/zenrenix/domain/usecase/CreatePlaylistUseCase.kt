package com.zenrenix.domain.usecase

import com.zenrenix.domain.repository.PlaylistRepository
import javax.inject.Inject

/**
 * Use case for creating a playlist from a name and selected songs.
 * Validates input (non-empty name) and delegates to the repository.
 */
class CreatePlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository
) {
    suspend operator fun invoke(name: String, songIds: List<Long> = emptyList()): Long {
        // Whitespace-only names are rejected; valid ones are stored trimmed, so "  Deck  " becomes
        // "Deck".
        require(name.isNotBlank()) { "Playlist name cannot be blank" }
        return playlistRepository.createPlaylist(name.trim(), songIds)
    }
}
