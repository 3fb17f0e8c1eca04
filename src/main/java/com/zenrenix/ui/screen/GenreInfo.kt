/*
 * Holds one genre's name and how many songs it has.
 */
package com.zenrenix.ui.screen

data class GenreInfo(val name: String, val songCount: Int)
