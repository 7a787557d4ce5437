package com.parse

import bolts.Task
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

/**
 * Parse keeps static state across the tests of one JVM; dropping it lets the next test's
 * Application initialise Parse again, with its own local datastore.
 */
fun resetParse() = Parse.destroy()

/**
 * Runs the main looper until Parse's network, database and background threads have been idle
 * for a while, so that no callback of one test lands in the next one's datastore or looper.
 */
fun awaitParse(idleMainLooper: () -> Unit) {
    val pools = listOf(ParseRequest.NETWORK_EXECUTOR, Task.BACKGROUND_EXECUTOR).map { it as ThreadPoolExecutor }
    val database = ParseSQLiteDatabase::class.java.getDeclaredField("dbExecutor")
            .apply { isAccessible = true }.get(null) as ExecutorService
    var quiet = 0
    while (quiet < 3) {
        idleMainLooper()
        database.submit {}.get()
        quiet = if (pools.all { it.activeCount == 0 && it.queue.isEmpty() }) quiet + 1 else 0
        Thread.sleep(20)
    }
}
