/*
 * Implements the boat zone repository by passing every call straight to BoatZoneDao with no
 * caching or transformation: a Flow of all zones, a zone lookup by speed, and insert, update,
 * delete, clear, by-id and count operations.
 */
package com.zenrenix.data.repository

import com.zenrenix.data.local.dao.BoatZoneDao
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.repository.BoatZoneRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class BoatZoneRepositoryImpl @Inject constructor(
    private val boatZoneDao: BoatZoneDao
) : BoatZoneRepository {

    /**
     * Returns the DAO's Flow as is, so how and when it emits is decided entirely by the DAO.
     */
    override fun getAll(): Flow<List<BoatZoneEntity>> = boatZoneDao.getAll()

    /**
     * A null from the DAO, meaning no zone matched the speed, is passed on unchanged.
     */
    override suspend fun getZoneForSpeed(speed: Float): BoatZoneEntity? = boatZoneDao.getZoneForSpeed(speed)

    /**
     * Returns whatever Long the DAO's insert produces.
     */
    override suspend fun insert(zone: BoatZoneEntity): Long = boatZoneDao.insert(zone)

    override suspend fun update(zone: BoatZoneEntity) {
        boatZoneDao.update(zone)
    }

    override suspend fun delete(zone: BoatZoneEntity) {
        boatZoneDao.delete(zone)
    }

    override suspend fun deleteAll() {
        boatZoneDao.deleteAll()
    }

    override suspend fun getById(id: Long): BoatZoneEntity? = boatZoneDao.getById(id)

    override suspend fun count(): Int = boatZoneDao.count()
}
