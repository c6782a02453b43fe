package queue

import java.util.concurrent.Executor

// Runs the work of the handlers registered with it on its executor.
class TaskQueue(private val executor: Executor) {
    fun dispatch(task: Runnable) {
        // The executor chooses the thread, so one with several threads may run tasks at the same
        // time.
        this.executor.execute(task)
    }
}
