package rs.lib.mp.task

/**
 * Builds a task on the thread that is to run it.
 */
interface TaskBuilder {
    fun build(): Task
}
