/*
 * Declares the Room database over songs, playlists with their ordered song links, and boat zones,
 * storing BpmSource as text through its converter. The two migrations bring older installs up to
 * version 3 one step at a time by adding nullable columns and the zones table. Room applies them
 * only when they are added to the database builder.
 */
package com.zenrenix.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zenrenix.data.local.dao.BoatZoneDao
import com.zenrenix.data.local.dao.PlaylistDao
import com.zenrenix.data.local.dao.SongDao
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.data.local.entity.BpmSourceConverter
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.data.local.entity.PlaylistSongCrossRef
import com.zenrenix.data.local.entity.SongEntity

/**
 * Version 1 held songs and playlists; version 2 added the BPM confidence and the boat zones;
 * version 3 added the ReplayGain values and a playlist per zone.
 */
@Database(
    entities = [SongEntity::class, PlaylistEntity::class, PlaylistSongCrossRef::class, BoatZoneEntity::class],
    version = 3,
    exportSchema = false
)
@TypeConverters(BpmSourceConverter::class)
abstract class MusikkDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these DAO accessors.
     */
    abstract fun songDao(): SongDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun boatZoneDao(): BoatZoneDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE songs ADD COLUMN bpmConfidence REAL")
                // Column names and types here must match BoatZoneEntity, because Room checks the
                // migrated table against the entity; assignedPlaylistId is added in MIGRATION_2_3.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS boat_zones (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "name TEXT NOT NULL, min_speed_knots REAL NOT NULL, max_speed_knots REAL NOT NULL, " +
                        "position INTEGER NOT NULL)"
                )
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The new columns have neither NOT NULL nor a default, so existing rows read NULL
                // in them.
                db.execSQL("ALTER TABLE songs ADD COLUMN replayGainTrackDb REAL")
                db.execSQL("ALTER TABLE songs ADD COLUMN replayGainAlbumDb REAL")
                db.execSQL("ALTER TABLE boat_zones ADD COLUMN assignedPlaylistId INTEGER")
            }
        }
    }
}
