package app.session

/** Other names the update code gives its shared types. */
typealias UpdateRunState = PlaybackGlobals
typealias DownloadCallRegistry = CallTracker
typealias FileOptionList = CallTracker
/** Leftover showbox_segment_*.tmp files in the update folder and in the old external download folder. */
typealias LegacyFileFilter = OrphanSegmentFileFilter
typealias ExternalLegacyFileFilter = SegmentTempFileFilter2
