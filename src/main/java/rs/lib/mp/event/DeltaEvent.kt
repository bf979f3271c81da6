package rs.lib.mp.event

/**
 * Tells that a model changed; delta names what changed, when known.
 */
class DeltaEvent(val delta: Any? = null) : Event()
