package com.zenrenix.ui.screen.playlists

// Default content type for list items: every item maps to null.
internal val NullContentType: (Any?) -> Any? = { null }
