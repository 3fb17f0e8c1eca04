/*
 * Enumerates the origins of a BPM, with the Room converter that writes each value as its name and
 * reads it back.
 */
package com.zenrenix.data.local.entity

import androidx.room.TypeConverter

/**
 * Where a song's BPM came from. NONE means no value yet, or every detection tier failed.
 */
enum class BpmSource { NONE, TAG, DETECTED, ESTIMATED, ONLINE }

/**
 * Stores BpmSource by name, so reordering the enum never changes stored values.
 */
class BpmSourceConverter {
    @TypeConverter
    fun fromBpmSource(source: BpmSource): String = source.name

    /**
     * valueOf throws for a stored name that matches no constant.
     */
    @TypeConverter
    fun toBpmSource(name: String): BpmSource = BpmSource.valueOf(name)
}
