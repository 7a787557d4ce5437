/*
 * Builds the app's five-tab home screen, then checks the signed-in Parse user and opens any link
 * sent in a push. The tab titles come from the tab tags, which the selection listener copies into
 * the action-bar subtitle. If a user is signed in, that user is refreshed and signed out when
 * neither "isAdmin" nor "isMember" is set. The user is then made the installation's owner and sent
 * to Crashlytics before the installation is saved. Last, a push payload with a "url" field opens
 * in a Custom Tab.
 */
package com.quatadex.shjchoirjo.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log

import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.pager.MainActivityPagerAdapter
import com.quatadex.shjchoirjo.fragment.AlbumsFragment
import com.quatadex.shjchoirjo.fragment.EventsFragment
import com.quatadex.shjchoirjo.fragment.MembersFragment
import com.quatadex.shjchoirjo.fragment.PhotosFragment
import com.quatadex.shjchoirjo.fragment.SettingsFragment
import com.crashlytics.android.Crashlytics
import com.parse.GetCallback
import com.parse.ParseConfig
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseUser

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private var mainActivityPagerAdapter: MainActivityPagerAdapter? = null
    private val fragmentList: ArrayList<Fragment> = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Starts with the empty fragmentList; the pages appear when the list is filled and
        // notifyDataSetChanged runs below.
        mainActivityPagerAdapter = MainActivityPagerAdapter(supportFragmentManager, fragmentList)
        val container: ViewPager = findViewById<ViewPager>(R.id.container)
        container.adapter = mainActivityPagerAdapter
        val tabLayout: TabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.container))

        // The list is filled on every creation. After recreation the adapter reuses the fragments
        // that the fragment manager restored, and asks the list only for the pages it lacks.
        fragmentList.add(EventsFragment())
        fragmentList.add(AlbumsFragment())
        fragmentList.add(PhotosFragment())
        fragmentList.add(MembersFragment())
        fragmentList.add(SettingsFragment())

        // Makes the adapter report its five pages, so the TabLayout linked to it creates its tabs
        // before the icons and tags are set. The safe calls skip any tab that is missing.
        mainActivityPagerAdapter?.notifyDataSetChanged()

        tabLayout.getTabAt(0)?.setIcon(R.drawable.ic_action_events)
        tabLayout.getTabAt(1)?.setIcon(R.drawable.ic_action_albums)
        tabLayout.getTabAt(2)?.setIcon(R.drawable.ic_action_photos)
        tabLayout.getTabAt(3)?.setIcon(R.drawable.ic_action_members)
        tabLayout.getTabAt(4)?.setIcon(R.drawable.ic_action_settings)

        // Tab tags hold the subtitle shown when the tab is selected
        tabLayout.getTabAt(0)?.tag = getString(R.string.menu_events)
        tabLayout.getTabAt(1)?.tag = getString(R.string.menu_tunes)
        tabLayout.getTabAt(2)?.tag = getString(R.string.menu_pictures)
        tabLayout.getTabAt(3)?.tag = getString(R.string.menu_members)
        tabLayout.getTabAt(4)?.tag = getString(R.string.menu_settings)

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)

        // Sets the first subtitle by hand, since the listener below only runs when the selection
        // changes and tab 0 starts selected.
        supportActionBar?.subtitle = getString(R.string.menu_events)

        tabLayout.addOnTabSelectedListener(
                object: TabLayout.OnTabSelectedListener {

                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {

                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // For example, picking tab 2 shows the menu_pictures text as the subtitle.
                        supportActionBar?.subtitle = tab.tag as String?
                    }
                }
        )

        if (ParseUser.getCurrentUser() != null)
            ParseUser.getCurrentUser().fetchInBackground(object : GetCallback<ParseObject> {
                override fun done(`object`: ParseObject?, e: ParseException?) {
                    // The user is signed out only if the refresh succeeded. After a failed fetch
                    // the account stays signed in.
                    if (e == null && !ParseUser.getCurrentUser().getBoolean("isAdmin") && !ParseUser.getCurrentUser().getBoolean("isMember")) {
                        ParseUser.logOut()
                        // Asks Android to rebuild the options menu now that no user is signed in.
                        invalidateOptionsMenu()
                    }
                }

            })
        if (ParseUser.getCurrentUser() != null)
            // This only sets "owner" locally; it reaches the server through the saveInBackground
            // call below, so it has to come first.
            ParseInstallation.getCurrentInstallation().put("owner", ParseUser.getCurrentUser())
        // logUser reads the current user without null checks, so it runs only behind this guard.
        if (ParseUser.getCurrentUser() != null) logUser()
        ParseConfig.getInBackground()
        ParseInstallation.getCurrentInstallation().saveInBackground({ e ->
            if (e == null) {
                val installation = ParseInstallation.getCurrentInstallation()
                val id = installation.objectId

                // Logs the installation's objectId, or the placeholder text if the save left it
                // without one.
                Log.d("id", id ?: "NO OBJECT ID")
            }
        })

        val pushData = getPushData(intent)
        // The payload is read from the intent that started this activity; a push without a "url"
        // field opens nothing.
        if (pushData != null && pushData.has("url"))
            try {
                openCustomTab(pushData.getString("url"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
    }

    private fun getPushData(intent: Intent): JSONObject? {
        var data: JSONObject?
        try {
            // Parse delivers the push payload as a JSON string in this extra. If the text is
            // malformed, the catch below returns null instead of failing.
            data = if (intent.hasExtra("com.parse.Data"))
                JSONObject(intent.getStringExtra("com.parse.Data"))
            else
                null
        } catch (e: JSONException) {
            data = null
        }

        return data
    }

    private fun logUser() {
        Crashlytics.setUserIdentifier(ParseUser.getCurrentUser().objectId)
        Crashlytics.setUserEmail(ParseUser.getCurrentUser().email)
        // Sends the user's full name as firstName and lastName joined by one space.
        Crashlytics.setUserName(ParseUser.getCurrentUser().getString("firstName") + " " + ParseUser.getCurrentUser().getString("lastName"))
    }

    /**
     * Opens the link in a Custom Tab with the app's primary colour on the toolbar, the page title
     * shown and the URL bar hidden while scrolling.
     */
    private fun openCustomTab(url: String) {

        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        intentBuilder.enableUrlBarHiding()
        intentBuilder.setShowTitle(true)
        val customTabsIntent = intentBuilder.build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }
}
