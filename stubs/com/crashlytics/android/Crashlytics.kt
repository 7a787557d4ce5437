// Stand-in for the Crashlytics crash-reporting service, which no registry here serves. It keeps
// the user details that the app hands it and reports nothing anywhere.
package com.crashlytics.android

object Crashlytics {
    private var userIdentifier: String? = null
    private var userEmail: String? = null
    private var userName: String? = null

    @JvmStatic
    fun setUserIdentifier(identifier: String?) {
        userIdentifier = identifier
    }

    @JvmStatic
    fun setUserEmail(email: String?) {
        userEmail = email
    }

    @JvmStatic
    fun setUserName(name: String?) {
        userName = name
    }
}
