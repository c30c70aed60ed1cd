package app.probe

import app.api.ProbeResult

/** A probe result the portal can be used with: a billing server answered, quickly or slowly. */
fun ProbeResult.isReachable(): Boolean = this is ProbeResult.Healthy || this is ProbeResult.Slow
