/*
 * Room queries for speed zones: getAll is a Flow that emits again after any change to boat_zones,
 * while the suspend calls run once.
 */
package com.zenrenix.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.zenrenix.data.local.entity.BoatZoneEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BoatZoneDao {
    /**
     * Sorted by position, the same order that decides which zone wins when ranges overlap.
     */
    @Query("SELECT * FROM boat_zones ORDER BY position")
    fun getAll(): Flow<List<BoatZoneEntity>>

    @Query("SELECT * FROM boat_zones WHERE id = :id")
    suspend fun getById(id: Long): BoatZoneEntity?

    /** Half-open ranges: a speed equal to a zone's max belongs to the next zone. */
    @Query("SELECT * FROM boat_zones WHERE :speed >= min_speed_knots AND :speed < max_speed_knots ORDER BY position LIMIT 1")
    suspend fun getZoneForSpeed(speed: Float): BoatZoneEntity?

    @Insert
    suspend fun insert(zone: BoatZoneEntity): Long

    /**
     * Update and delete find the row by its id; the other fields of the passed zone don't select
     * it.
     */
    @Update
    suspend fun update(zone: BoatZoneEntity)

    @Delete
    suspend fun delete(zone: BoatZoneEntity)

    @Query("DELETE FROM boat_zones")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM boat_zones")
    suspend fun count(): Int
}
