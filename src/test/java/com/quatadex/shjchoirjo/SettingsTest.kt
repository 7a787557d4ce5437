/*
 * Drives the settings tab of MainActivity against the local Parse server. Before each test the
 * feedback address and the about page are stored as Parse config; each test then opens the fifth
 * tab, clicks one settings row and checks the activity or intent that the click starts. The member
 * test seeds a member user. A wrong password must leave LoginActivity open with an error toast and
 * no current user. The right password must finish LoginActivity, and resuming MainActivity must
 * then swap the login row for the profile row.
 */
package com.quatadex.shjchoirjo

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.view.View
import android.webkit.WebView
import com.quatadex.shjchoirjo.activity.AboutActivity
import com.quatadex.shjchoirjo.activity.LoginActivity
import com.quatadex.shjchoirjo.activity.MainActivity
import com.quatadex.shjchoirjo.activity.ProfileActivity
import com.parse.ParseConfig
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {

    @Before
    fun config() {
        // PUT on config sets the server's config parameters before every test, so both the
        // feedback and the about test find their values.
        rest("PUT", "config", JSONObject().put("params", JSONObject()
                .put("feedbackEmail", "choir@example.org").put("about", "<h1>About the choir</h1>")))
    }

    private fun settings(activity: MainActivity): MainActivity {
        // getTabAt(4) is the fifth tab, counted from zero. The wait runs the main looper until the
        // settings content, with its members login row, has been inflated.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        waitUntil { activity.findViewById<View>(R.id.membersLoginView) != null }
        return activity
    }

    private fun logInWith(password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        // The ids name the TextInputLayout wrappers, so the text goes into their editText.
        login.findViewById<TextInputLayout>(R.id.usernameEditText).editText!!.setText("member")
        login.findViewById<TextInputLayout>(R.id.passwordEditText).editText!!.setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        return login
    }

    @Test
    fun aMemberLogsInAndSettingsThenOffersTheProfile() {
        // Purging first lets every run create the same username "member"; otherwise a second run
        // would find it taken.
        purge("_User")
        createUser("member", JSONObject().put("isMember", true))
        // The controller is kept so MainActivity can be paused while LoginActivity is in front and
        // resumed after the login, when the rows are checked again.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = settings(controller.get())
        assertEquals(View.GONE, main.findViewById<View>(R.id.profileView).visibility)
        main.findViewById<View>(R.id.membersLoginView).performClick()
        // Robolectric only records started activities, so LoginActivity is started by hand below.
        assertEquals(LoginActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        controller.pause()

        val wrong = logInWith("wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:"))
        assertFalse(wrong.isFinishing)
        assertNull(ParseUser.getCurrentUser())

        val right = logInWith("secret")
        // Finishing is the sign of a successful login, unlike the wrong attempt above, which
        // stayed open.
        waitUntil { right.isFinishing }
        controller.resume()
        assertEquals(View.GONE, main.findViewById<View>(R.id.membersLoginView).visibility)
        main.findViewById<View>(R.id.profileView).performClick()
        assertEquals(ProfileActivity::class.java.name, nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun feedbackAddressesAnEmailToTheConfiguredAddress() {
        val main = settings(start(MainActivity::class.java))
        // The config arrives asynchronously, so the click waits until the cached config holds the
        // address.
        waitUntil { ParseConfig.getCurrentConfig().getString("feedbackEmail") != null }
        main.findViewById<View>(R.id.feedbackView).performClick()
        val chooser = nextStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual email intent in EXTRA_INTENT.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("choir@example.org"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun aboutShowsTheConfiguredPage() {
        settings(start(MainActivity::class.java)).findViewById<View>(R.id.aboutView).performClick()
        // Builds AboutActivity from the intent that the click recorded.
        val about = start(AboutActivity::class.java, nextStartedActivity())
        val page = about.findViewById<WebView>(R.id.aboutWebView)
        // Succeeds only once the web view's last loaded data equals the configured HTML; otherwise
        // waitUntil fails after 20 s.
        waitUntil { shadowOf(page).lastLoadData?.data == "<h1>About the choir</h1>" }
    }
}
