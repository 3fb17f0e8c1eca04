package com.zenrenix.ui.screen

/**
 * Song list orders, listed in the order the sort menu shows them.
 */
enum class SongSortOption { TITLE, ARTIST, ALBUM, YEAR, BPM }
