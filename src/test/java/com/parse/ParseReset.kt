package com.parse

/**
 * Parse keeps static state across the tests of one JVM; dropping it lets the next test's
 * Application initialise Parse again, with its own local datastore.
 */
fun resetParse() = Parse.destroy()
