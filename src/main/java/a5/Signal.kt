package a5

import rs.lib.mp.event.EventListener

/**
 * A list of listeners, each an EventListener or a function; dispatch hands the value to all of
 * them in the order they were added. Function references are found again by equality, so
 * remove(::f) takes away what add(::f) added.
 */
class Signal<T> {
    private val listeners = ArrayList<Any>()

    fun add(listener: EventListener<in T>) {
        listeners.add(listener)
    }

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: EventListener<in T>) {
        listeners.remove(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun has(listener: (T) -> Unit): Boolean = listeners.contains(listener)

    fun removeAll() {
        listeners.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T?) {
        // A copy, so a listener may remove itself or add others while the value is handed out.
        for (listener in listeners.toList()) {
            if (listener is EventListener<*>) {
                (listener as EventListener<T?>).onEvent(value)
            } else {
                (listener as (T?) -> Unit).invoke(value)
            }
        }
    }
}
