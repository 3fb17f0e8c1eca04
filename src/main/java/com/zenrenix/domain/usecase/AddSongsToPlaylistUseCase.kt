package com.zenrenix.domain.usecase

import com.zenrenix.domain.repository.PlaylistRepository
import javax.inject.Inject

/**
 * Use case for adding multiple songs to an existing playlist.
 * Validates input and delegates to the repository.
 */
class AddSongsToPlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository
) {
    suspend operator fun invoke(playlistId: Long, songIds: List<Long>) {
        // An empty list throws IllegalArgumentException before the repository is called.
        require(songIds.isNotEmpty()) { "Song list cannot be empty" }
        playlistRepository.addSongsToPlaylist(playlistId, songIds)
    }
}
