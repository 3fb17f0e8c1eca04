/*
 * Artist summary with song and album counts; art URI defaults to null when omitted.
 */
package com.zenrenix.ui.screen

data class ArtistInfo(val name: String, val songCount: Int, val albumCount: Int, val albumArtUri: String? = null)
