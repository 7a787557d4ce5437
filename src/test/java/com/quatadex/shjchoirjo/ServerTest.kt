package com.quatadex.shjchoirjo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.parse.ParseUser
import com.parse.awaitParse
import com.parse.resetParse
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the tests that run the app against the local Parse server (scripts/start-server.sh):
 * creates and reads data through the server's REST API with the master key, and waits for the
 * app's callbacks by running the main looper.
 */
abstract class ServerTest {

    /** The host's part that Robolectric leaves out: the manifest's content provider. */
    @Before
    fun createProviders() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @After
    fun resetParseState() {
        awaitParse { shadowOf(Looper.getMainLooper()).idle() }
        resetParse()
    }

    fun rest(method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL("http://localhost:1337/parse/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-Parse-Application-Id", "shjchoirjo")
        connection.setRequestProperty("X-Parse-Master-Key", "shjchoirjo-local-master-key")
        connection.setRequestProperty("Content-Type", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        val text = stream.bufferedReader().readText()
        assertTrue("$method $path: $text", connection.responseCode < 400)
        return if (text.startsWith("{")) JSONObject(text) else JSONObject()
    }

    /** Deletes every object of the classes, so that each test sees only its own data. */
    fun purge(vararg classNames: String) = classNames.forEach {
        try { rest("DELETE", "purge/$it") } catch (e: AssertionError) { /* no such class yet */ }
    }

    fun create(className: String, fields: JSONObject): String =
            rest("POST", "classes/$className", fields).getString("objectId")

    fun fetch(className: String, objectId: String): JSONObject = rest("GET", "classes/$className/$objectId")

    fun find(className: String): JSONArray = rest("GET", "classes/$className").getJSONArray("results")

    fun createUser(username: String, fields: JSONObject = JSONObject()): String =
            create("_User", fields.put("username", username).put("password", "secret"))

    /** Logs the user in as the app does, through the SDK, and returns it. */
    fun logIn(username: String): ParseUser {
        var user: ParseUser? = null
        ParseUser.logInInBackground(username, "secret") { u, _ -> user = u }
        waitUntil { user != null }
        return user!!
    }

    fun pointer(className: String, objectId: String): JSONObject =
            JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId)

    fun date(iso: String): JSONObject = JSONObject().put("__type", "Date").put("iso", iso)

    fun <T : Activity> start(activityClass: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(activityClass, intent).setup().get()

    /** The texts of the visible text views under the view, in the order they are drawn. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun nextStartedActivity(): Intent? =
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Runs the main looper until the condition holds, failing after 20 s. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }
}
