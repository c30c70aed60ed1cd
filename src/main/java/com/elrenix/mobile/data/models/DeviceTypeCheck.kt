package com.elrenix.mobile.data.models

/**
 * Kotlin forms of [ActivationModelsKt.warnIfDeviceTypeMismatch]: as an extension and as a plain
 * call with the data as argument. Both only log.
 */
fun ActivationData.warnIfDeviceTypeMismatch() = ActivationModelsKt.warnIfDeviceTypeMismatch(this)

@JvmName("warnIfDeviceTypeMismatchOf")
fun warnIfDeviceTypeMismatch(data: ActivationData) = ActivationModelsKt.warnIfDeviceTypeMismatch(data)
