package com.elrenix.mobile

import app.activation2.FailedOption
import app.activation2.PortalSelectionDialog
import app.session.ActivationPreferences

/**
 * The portal mode tag of the stored billing server, worked out the way the portal selection tags
 * a saved choice (see [PortalSelectionDialog.portalModeTag]).
 */
fun ActivationPreferences.getPortalMode(): String {
    val url = billingServerUrl
    return PortalSelectionDialog.portalModeTag(FailedOption.fromUrl(url), url)
}
