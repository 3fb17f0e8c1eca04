/*
 * Every call walks the folder anew and every query rereads the tags, so files added between calls
 * appear; unlike MediaStore, which also serves images, video and downloads, query gives null for
 * any URI outside the audio media table.
 */
package com.zenrenix.stubs.mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media
import java.io.File
import java.io.FileNotFoundException
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.robolectric.android.controller.ContentProviderController

/**
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric lacks: serves the
 * audio files of one folder as MediaStore.Audio.Media rows, with titles, artists etc. read from
 * their tags by jaudiotagger (else the file name), and the files themselves at
 * content://media/external/audio/media/<id>. Every file counts as music, so selection and sort
 * order are ignored. Used by the tests and the start command: MediaStoreStandIn.install(folder).
 */
class MediaStoreStandIn(private val folder: File) : ContentProvider() {
    private val ids = mutableMapOf<String, Long>()
    private val albumIds = mutableMapOf<String, Long>()

    override fun onCreate() = true

    /** Ids are given in path order on first sight and kept, as MediaStore keeps them. */
    private fun files(): Map<Long, File> = folder.walk()
        .filter { it.isFile && it.extension.lowercase() in AUDIO }.sortedBy { it.path }
        .associateBy { ids.getOrPut(it.path) { ids.size + 1L } }

    private fun fileOf(uri: Uri): File? = uri.path.orEmpty().takeIf { it.startsWith("$AUDIO_PATH/") }
        ?.let { files()[uri.lastPathSegment?.toLongOrNull()] }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? {
        if (!uri.path.orEmpty().startsWith(AUDIO_PATH)) return null
        val one = uri.lastPathSegment?.toLongOrNull()
        val cursor = MatrixCursor(projection ?: COLUMNS)
        files().filterKeys { one == null || it == one }.forEach { (id, file) ->
            val row = row(id, file)
            cursor.addRow(cursor.columnNames.map { row[it] })
        }
        return cursor
    }

    private fun row(id: Long, file: File): Map<String, Any?> {
        val audio = runCatching { AudioFileIO.read(file) }.getOrNull()
        fun tag(key: FieldKey) = runCatching { audio?.tag?.getFirst(key) }.getOrNull()?.takeIf { it.isNotBlank() }
        val album = tag(FieldKey.ALBUM)
        return mapOf(
            Media._ID to id, Media.TITLE to (tag(FieldKey.TITLE) ?: file.nameWithoutExtension),
            Media.ARTIST to tag(FieldKey.ARTIST), Media.ALBUM to album, Media.ALBUM_ARTIST to tag(FieldKey.ALBUM_ARTIST),
            Media.GENRE to tag(FieldKey.GENRE), Media.YEAR to tag(FieldKey.YEAR)?.take(4)?.toIntOrNull(),
            Media.TRACK to tag(FieldKey.TRACK)?.toIntOrNull(),
            Media.DURATION to audio?.audioHeader?.preciseTrackLength?.let { (it * 1000).toLong() },
            Media.DATA to file.absolutePath, Media.DISPLAY_NAME to file.name, Media.SIZE to file.length(),
            Media.MIME_TYPE to mimeOf(file), Media.ALBUM_ID to albumIds.getOrPut(album.orEmpty()) { albumIds.size + 1L },
            Media.DATE_ADDED to file.lastModified() / 1000, Media.IS_MUSIC to 1
        )
    }

    /**
     * The mode is ignored and the file always opens read-only here.
     */
    @Synchronized
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri) ?: throw FileNotFoundException(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY)

    @Synchronized
    override fun getType(uri: Uri): String? = fileOf(uri)?.let(::mimeOf)

    /**
     * Insert gives null, and update and delete change no rows here, where MediaStore writes them.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        private val AUDIO = setOf("flac", "mp3", "ogg", "wav", "m4a")
        private val AUDIO_PATH = Media.EXTERNAL_CONTENT_URI.path!!
        private val COLUMNS = arrayOf(
            Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ARTIST, Media.GENRE, Media.YEAR,
            Media.TRACK, Media.DURATION, Media.DATA, Media.DISPLAY_NAME, Media.SIZE, Media.MIME_TYPE,
            Media.ALBUM_ID, Media.DATE_ADDED, Media.IS_MUSIC
        )

        private fun mimeOf(file: File) = if (file.extension.lowercase() == "mp3") "audio/mpeg" else "audio/${file.extension.lowercase()}"

        /** Serves [folder] as the device's MediaStore until the end of the Robolectric test. */
        @JvmStatic
        fun install(folder: File): MediaStoreStandIn =
            ContentProviderController.of(MediaStoreStandIn(folder)).create(MediaStore.AUTHORITY).get()
    }
}
