package app.session

/**
 * What the update overlay's buttons and Back do for a stage of the run in a given surface.
 */
object UpdateFlow {

    /** Stages of one update run as the overlay shows them. */
    enum class UpdateStage { IDLE, PREPARING, DOWNLOADING, VERIFYING, PREPARING_INSTALL, INSTALL_DISPATCHED }

    /** The surface: the mandatory overlay or the optional dialog opened from settings. */
    enum class UpdateMode(val label: String) { FORCE_UPDATE("force_update"), SETTINGS("settings") }

    enum class UpdateAction { NONE, DISMISS, CANCEL_AND_DISMISS, CANCEL_AND_KEEP, SUPPRESS_AND_DISMISS }

    /**
     * A mandatory overlay is never dismissed: while a run is active it only cancels, idle it does
     * nothing. A dispatched install is abandoned in both surfaces.
     */
    fun action(stage: UpdateStage, mode: UpdateMode): UpdateAction = when (stage) {
        UpdateStage.IDLE -> if (mode == UpdateMode.SETTINGS) UpdateAction.DISMISS else UpdateAction.NONE
        UpdateStage.INSTALL_DISPATCHED -> UpdateAction.SUPPRESS_AND_DISMISS
        else -> if (mode == UpdateMode.SETTINGS) UpdateAction.CANCEL_AND_DISMISS else UpdateAction.CANCEL_AND_KEEP
    }
}
