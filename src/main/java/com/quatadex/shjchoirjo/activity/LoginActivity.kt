/*
 * The click handler reads the edit text inside each of the two input views and passes both strings
 * to ParseUser.logInInBackground. Its callback then either closes the screen or shows a toast.
 */
package com.quatadex.shjchoirjo.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.quatadex.shjchoirjo.R
import com.parse.ParseUser

import kotlinx.android.synthetic.main.activity_login.*

/**
 * Logs a member in with username and password and closes; a failed login shows the error.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setSupportActionBar(toolbar)

        loginButton.setOnClickListener {
            ParseUser.logInInBackground(usernameEditText.editText?.text.toString(),
                    passwordEditText.editText?.text.toString()) { user, e ->
                if (user != null && e == null) {
                    // Returns to whichever screen started the login.
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, getString(R.string.error) + " " + e?.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
