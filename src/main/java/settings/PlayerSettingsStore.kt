package settings

/** The player settings (engine, buffer, decoder...) are the app's SettingsPreferences. */
typealias PlayerSettingsStore = app.session.SettingsPreferences
