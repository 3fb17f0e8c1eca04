/*
 * Runs one MediaStore query over external audio flagged as music and builds a SongEntity per row.
 * The MediaStore id becomes the song id, and the content URI is built by appending it. Missing,
 * blank or unknown-marker text falls back to an empty string or a localized unknown label, and
 * missing numbers fall back to null or 0. The result is an empty list when the query yields no
 * cursor.
 */
package com.zenrenix.data.scanner

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Reads the device's music rows from MediaStore. Tag fields MediaStore doesn't give (BPM,
 * contributing artist, ReplayGain) are left at their defaults for ExtendedMetadataScanner.
 */
class MediaStoreScanner @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun scanAllSongs(): List<SongEntity> {
        val media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // GENRE is a MediaStore column from Android 11 on; before that the genre stays unknown.
        val projection = listOfNotNull(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ARTIST,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) MediaStore.Audio.Media.GENRE else null,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED
        ).toTypedArray()
        val songs = mutableListOf<SongEntity>()
        // IS_MUSIC != 0 keeps only rows flagged as music, sorted by title; the text helper treats
        // an absent column, SQL NULL, blank text and MediaStore's unknown marker all as null.
        context.contentResolver.query(
            media, projection, "${MediaStore.Audio.Media.IS_MUSIC} != ?", arrayOf("0"), MediaStore.Audio.Media.TITLE
        )?.use { c ->
            fun text(column: String) = c.getColumnIndex(column).takeIf { it >= 0 && !c.isNull(it) }
                ?.let { c.getString(it) }?.takeIf { it.isNotBlank() && it != MediaStore.UNKNOWN_STRING }
            // getColumnIndex gives -1 for a column outside the projection, such as GENRE before
            // Android 11, so the helpers return null instead of throwing.
            fun number(column: String) = c.getColumnIndex(column).takeIf { it >= 0 && !c.isNull(it) }
                ?.let { c.getLong(it) }
            while (c.moveToNext()) {
                // The id column is always in the projection, so the throwing lookup is used.
                val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                // A year of 0 becomes null; trackNumber keeps the remainder after 1000, so 2005
                // gives track 5 and 0 gives null; albumArtUri is built from the album id.
                songs += SongEntity(
                    id = id,
                    title = text(MediaStore.Audio.Media.TITLE) ?: "",
                    artist = text(MediaStore.Audio.Media.ARTIST) ?: context.getString(R.string.unknown_artist),
                    album = text(MediaStore.Audio.Media.ALBUM) ?: context.getString(R.string.unknown_album),
                    albumArtist = text(MediaStore.Audio.Media.ALBUM_ARTIST),
                    genre = text(MediaStore.Audio.Media.GENRE) ?: context.getString(R.string.unknown_genre),
                    year = number(MediaStore.Audio.Media.YEAR)?.toInt()?.takeIf { it > 0 },
                    duration = number(MediaStore.Audio.Media.DURATION) ?: 0L,
                    // MediaStore's TRACK holds the disc number times 1000 plus the track number.
                    trackNumber = number(MediaStore.Audio.Media.TRACK)?.toInt()?.rem(1000)?.takeIf { it > 0 },
                    filePath = text(MediaStore.Audio.Media.DATA) ?: "",
                    contentUri = ContentUris.withAppendedId(media, id).toString(),
                    albumArtUri = number(MediaStore.Audio.Media.ALBUM_ID)?.let { "content://media/external/audio/albumart/$it" },
                    dateAdded = number(MediaStore.Audio.Media.DATE_ADDED) ?: 0L
                )
            }
        }
        return songs
    }
}
