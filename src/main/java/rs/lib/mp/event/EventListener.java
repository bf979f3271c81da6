package rs.lib.mp.event;

/**
 * Callback of a signal. Written in Java so that overrides may take the value as nullable or not.
 */
public interface EventListener<T> {
    void onEvent(T value);
}
