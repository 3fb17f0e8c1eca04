package com.zenrenix.ui.screen.playlists

// Default content type for list items: every item maps to null.
private val NullContentType: (Any?) -> Any? = { null }
