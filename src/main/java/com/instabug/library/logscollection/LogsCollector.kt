package com.instabug.library.logscollection

/**
 * Takes the logs the SDK collects.
 */
interface LogsCollector {
    /**
     * Takes any object; the shown code puts no limit on its type.
     */
    operator fun invoke(log: Any)
}
