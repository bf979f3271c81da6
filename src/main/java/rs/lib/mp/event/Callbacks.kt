package rs.lib.mp.event

object Callbacks {
    /**
     * Wraps a lambda as a listener that a signal takes.
     */
    fun <T> create(block: (T) -> Unit): EventListener<T> = EventListener { value -> block(value) }
}
