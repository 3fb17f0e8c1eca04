/*
 * Creates one Room database for the whole app in the file zenrenix.db, registers the migrations
 * from versions 1 and 2, and seeds three boat zones when the file is first created. The DAO
 * providers all read from that one database instance, so every injected DAO shares it.
 */
package com.zenrenix.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zenrenix.data.local.MusikkDatabase
import com.zenrenix.data.local.dao.BoatZoneDao
import com.zenrenix.data.local.dao.PlaylistDao
import com.zenrenix.data.local.dao.SongDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MusikkDatabase =
        Room.databaseBuilder(context, MusikkDatabase::class.java, "zenrenix.db")
            .addMigrations(MusikkDatabase.MIGRATION_1_2, MusikkDatabase.MIGRATION_2_3)
            .addCallback(object : RoomDatabase.Callback() {
                // Seeds the default boat zones when the database is first created
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // onCreate runs only for a newly created file, not after a migration, so
                    // upgraded installs get no seed rows from here.
                    super.onCreate(db)
                    // The three speed ranges meet at 5.0 and 15.0 knots, and position orders the
                    // rows 0, 1, 2.
                    db.execSQL("INSERT INTO boat_zones (name, min_speed_knots, max_speed_knots, position) VALUES ('Hamn', 0.0, 5.0, 0)")
                    db.execSQL("INSERT INTO boat_zones (name, min_speed_knots, max_speed_knots, position) VALUES ('Cruise', 5.0, 15.0, 1)")
                    db.execSQL("INSERT INTO boat_zones (name, min_speed_knots, max_speed_knots, position) VALUES ('Full fart', 15.0, 999.0, 2)")
                }
            })
            .build()

    @Provides fun provideSongDao(database: MusikkDatabase): SongDao = database.songDao()
    @Provides fun providePlaylistDao(database: MusikkDatabase): PlaylistDao = database.playlistDao()
    @Provides fun provideBoatZoneDao(database: MusikkDatabase): BoatZoneDao = database.boatZoneDao()
}
