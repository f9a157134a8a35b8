// Stand-in for Anko (org.jetbrains.anko): doAsync runs the task on a background thread.
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a doAsync task; it holds the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool { Thread(it, "anko-async").apply { isDaemon = true } }

/** An exception in the task is printed and dropped. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        // Unlike Anko's doAsync, this stub accepts no exceptionHandler argument, so every failure
        // goes to printStackTrace.
        try {
            context.task()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
