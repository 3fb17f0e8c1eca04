/*
 * Declares boat zone storage: a live Flow of all zones, plus suspend calls that look up, change
 * and count zones once.
 */
package com.zenrenix.domain.repository

import com.zenrenix.data.local.entity.BoatZoneEntity
import kotlinx.coroutines.flow.Flow

interface BoatZoneRepository {
    fun getAll(): Flow<List<BoatZoneEntity>>
    suspend fun getById(id: Long): BoatZoneEntity?
    suspend fun insert(zone: BoatZoneEntity): Long
    suspend fun update(zone: BoatZoneEntity)
    suspend fun delete(zone: BoatZoneEntity)
    suspend fun deleteAll()
    /**
     * The return type is nullable, so callers must handle a speed that matches no zone.
     */
    suspend fun getZoneForSpeed(speed: Float): BoatZoneEntity?
    suspend fun count(): Int
}
