package com.zenrenix.domain.usecase

import com.zenrenix.domain.repository.PlaylistRepository
import javax.inject.Inject

/**
 * Use case for removing a single song from a playlist.
 */
class RemoveFromPlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository
) {
    /**
     * The ids reach the repository unchanged, with no checks here.
     */
    suspend operator fun invoke(playlistId: Long, songId: Long) {
        playlistRepository.removeSong(playlistId, songId)
    }
}
