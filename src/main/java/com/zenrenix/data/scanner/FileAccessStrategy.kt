package com.zenrenix.data.scanner

import java.io.File

/**
 * How the tag scanners reach a song's file from its stored path.
 */
interface FileAccessStrategy {
    /** The file when it can be read, else null. */
    fun getReadableFile(filePath: String): File?
}
