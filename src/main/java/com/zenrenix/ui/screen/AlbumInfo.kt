/*
 * Immutable album value with song count; art URI and year may be null.
 */
package com.zenrenix.ui.screen

data class AlbumInfo(val name: String, val artist: String, val albumArtUri: String?, val songCount: Int, val year: Int?)
