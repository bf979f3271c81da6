package rs.lib.mp.event

/**
 * Base of every event that a signal hands to its listeners.
 */
open class Event
