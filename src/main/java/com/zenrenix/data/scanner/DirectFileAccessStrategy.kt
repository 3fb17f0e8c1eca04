package com.zenrenix.data.scanner

import java.io.File

/**
 * FileAccessStrategy that makes direct File API calls.
 */
class DirectFileAccessStrategy : FileAccessStrategy {

    override fun getReadableFile(filePath: String): File? {
        // Blank paths never reach the file system.
        if (filePath.isBlank()) return null
        
        val file = File(filePath)
        // Directories also pass; missing or unreadable paths give null.
        return if (file.exists() && file.canRead()) {
            file
        } else {
            null
        }
    }
}
