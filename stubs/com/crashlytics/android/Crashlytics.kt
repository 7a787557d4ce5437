// Stand-in for the Crashlytics crash-reporting service, which no registry here serves. It keeps
// the user details that the app hands it and reports nothing anywhere.
package com.crashlytics.android

object Crashlytics {
    var userIdentifier: String? = null
        private set
    var userEmail: String? = null
        private set
    var userName: String? = null
        private set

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
