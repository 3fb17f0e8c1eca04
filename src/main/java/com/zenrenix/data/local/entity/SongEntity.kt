/*
 * Defines the Room row kept in the "songs" table: tag metadata, file and content locations,
 * optional BPM and ReplayGain values, and the time it was added.
 */
package com.zenrenix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Optional fields default to null, and bpmSource defaults to NONE, so callers supply only the
 * required values.
 */
@Entity(tableName = "songs")
data class SongEntity(
    @PrimaryKey val id: Long = 0,
    val title: String,
    val artist: String,
    val album: String,
    val albumArtist: String? = null,
    val contributingArtist: String? = null,
    val genre: String,
    val year: Int? = null,
    val duration: Long,
    val trackNumber: Int? = null,
    val filePath: String,
    val contentUri: String,
    val albumArtUri: String? = null,
    val bpm: Int? = null,
    val bpmSource: BpmSource = BpmSource.NONE,
    val bpmConfidence: Float? = null,
    val replayGainTrackDb: Float? = null,
    val replayGainAlbumDb: Float? = null,
    val dateAdded: Long
)
