package com.zenrenix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A speed range [minSpeedKnots, maxSpeedKnots) with the playlist to play in it, if any.
 */
@Entity(tableName = "boat_zones")
data class BoatZoneEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "min_speed_knots") val minSpeedKnots: Float,
    @ColumnInfo(name = "max_speed_knots") val maxSpeedKnots: Float,
    val position: Int,
    val assignedPlaylistId: Long? = null
)
