/*
 * Logs billing device-type details taken from activation data: the hint whenever one is present,
 * and a warning when the resolved device type is set but is not exactly "phone".
 */
package com.elrenix.mobile.data.models;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogger;

public final class ActivationModelsKt {
    public static final void warnIfDeviceTypeMismatch(ActivationData activationData) {
        Intrinsics.checkNotNullParameter(activationData, "<this>");
        String deviceTypeHint = activationData.getDeviceTypeHint();
        if (deviceTypeHint != null) {
            AppLogger.INSTANCE.log("Billing device_type_hint: %s", deviceTypeHint);
        }
        // A null resolved type logs nothing, while any other value counts as a mismatch because
        // the comparison is exact and case-sensitive, so "Phone" would also warn.
        if (activationData.getDeviceTypeUsed() != null && !Intrinsics.areEqual(activationData.getDeviceTypeUsed(), "phone")) {
            AppLogger.INSTANCE.log("Billing resolved device_type to '%s' — expected 'phone'. Phone APK auto-update may route to the wrong category.", activationData.getDeviceTypeUsed());
        }
    }
}
