package prefs

/** The checker under the package some callers name it by. */
typealias GeoBlockChecker = app.session.GeoBlockChecker
