package app.session

/** Other names the update code gives its shared types. */
typealias DownloadCallRegistry = CallTracker
typealias FileOptionList = CallTracker
/** Leftover showbox_segment_*.tmp files in the update folder. */
typealias LegacyFileFilter = OrphanSegmentFileFilter
