package app.activation

/** The activation screen state under the name the view model uses (see [ActivationUiState]). */
typealias ActivationState = ActivationUiState
