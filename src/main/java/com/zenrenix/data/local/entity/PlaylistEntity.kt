package com.zenrenix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Id 0 lets Room assign the next id on insert.
 */
@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
