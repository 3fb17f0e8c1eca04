/*
 * Checks the Room layer against the app's own database from the Hilt graph. One test runs playlist
 * writes through PlaylistRepositoryImpl and then reads the join table with raw SQL. The other
 * builds a version 1 file by hand with the framework SQLite helper and, on its second pass,
 * applies MIGRATION_1_2 itself. It then lets DatabaseModule.provideDatabase open the file, so Room
 * must carry both starting versions to the current schema without losing the row.
 */
package com.zenrenix.data

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.MusikkApp
import com.zenrenix.data.local.MusikkDatabase
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.data.repository.PlaylistRepositoryImpl
import com.zenrenix.di.DatabaseModule
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<MusikkApp>()
    /**
     * Opened at construction; the migration test closes it before touching the file.
     */
    private val database = EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java).database()

    private fun song(id: Long) = SongEntity(
        id = id, title = "Song $id", artist = "A", album = "B", genre = "C", duration = 1000,
        filePath = "/music/$id.flac", contentUri = "content://media/external/audio/media/$id", dateAdded = 0
    )

    @Test
    fun playlistTransactionsKeepPositionsAndCleanUp() = runBlocking {
        // Inserted out of id order, so a result sorted by id would read 3, 7, 9.
        database.songDao().insertAll(listOf(song(7), song(3), song(9)))
        val repository = PlaylistRepositoryImpl(database.playlistDao(), database)
        val id = repository.createPlaylist("Tur", listOf(7, 3))
        repository.addSongsToPlaylist(id, listOf(9))
        // No playlist has this id: nothing may be written, so no cross-ref is left after the delete below.
        repository.addSongsToPlaylist(id + 1, listOf(7))
        // 7 and 3 get positions 0 and 1 and the later 9 gets 2, so reading by position gives 7, 3,
        // 9.
        assertEquals(listOf(7L, 3L, 9L), repository.getPlaylistWithSongs(id).first()!!.songs.map { it.id })

        repository.deletePlaylist(id)
        assertNull(repository.getById(id))
        // Counts every cross-ref row of any playlist, so a leftover from either add would show.
        val refs = database.openHelper.readableDatabase.query("SELECT COUNT(*) FROM playlist_song_cross_ref")
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, refs)
    }

    @Test
    fun migratesVersion1And2ToCurrent() = runBlocking {
        // Closes the Hilt instance so the file can be deleted and rebuilt below.
        database.close()
        for (version in 1..2) {
            app.deleteDatabase("zenrenix.db")
            // Uses the same file name that provideDatabase opens; the helper reports version 1,
            // and onCreate writes the version 1 tables.
            val config = SupportSQLiteOpenHelper.Configuration.builder(app).name("zenrenix.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) = VERSION_1.forEach(db::execSQL)
                    // Not reached here: each pass starts from a deleted file, so only onCreate
                    // runs.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }).build()
            // use closes the helper, so Room then opens the file afresh.
            FrameworkSQLiteOpenHelperFactory().create(config).use { helper ->
                val db = helper.writableDatabase
                // A row in version 1 columns only; the checks below show that it survives.
                db.execSQL(
                    "INSERT INTO songs (id, title, artist, album, genre, duration, filePath, contentUri, bpm, bpmSource, dateAdded) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(5, "Gammal", "A", "B", "C", 1000, "/f", "content://x", 90, "TAG", 0)
                )
                // On the second pass the file is brought to version 2 by hand, so Room starts
                // migrating from 2 instead of 1.
                if (version == 2) {
                    MusikkDatabase.MIGRATION_1_2.migrate(db)
                    db.version = 2
                }
            }
            val migrated = DatabaseModule.provideDatabase(app)
            val old = migrated.songDao().getById(5)!!
            // replayGainTrackDb does not exist in version 1, so the migrated row has it as null.
            assertEquals(listOf("Gammal", 90, BpmSource.TAG, null), listOf(old.title, old.bpm, old.bpmSource, old.replayGainTrackDb))
            // Shows the boat zone table exists after migration; 4 is stored as given, though no
            // playlist 4 was inserted.
            val zoneId = migrated.boatZoneDao().insert(BoatZoneEntity(name = "Hamn", minSpeedKnots = 0f, maxSpeedKnots = 5f, position = 0, assignedPlaylistId = 4))
            assertEquals(4L, migrated.boatZoneDao().getById(zoneId)!!.assignedPlaylistId)
            migrated.close()
        }
    }

    private companion object {
        /**
         * The version 1 schema as plain SQL, with no replay gain columns and no boat zone table.
         */
        val VERSION_1 = listOf(
            "CREATE TABLE songs (id INTEGER NOT NULL, title TEXT NOT NULL, artist TEXT NOT NULL, album TEXT NOT NULL, " +
                "albumArtist TEXT, contributingArtist TEXT, genre TEXT NOT NULL, year INTEGER, duration INTEGER NOT NULL, " +
                "trackNumber INTEGER, filePath TEXT NOT NULL, contentUri TEXT NOT NULL, albumArtUri TEXT, bpm INTEGER, " +
                "bpmSource TEXT NOT NULL, dateAdded INTEGER NOT NULL, PRIMARY KEY(id))",
            "CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, " +
                "createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
            "CREATE TABLE playlist_song_cross_ref (playlistId INTEGER NOT NULL, songId INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, PRIMARY KEY(playlistId, songId))"
        )
    }
}
