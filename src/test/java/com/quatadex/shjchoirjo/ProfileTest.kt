/*
 * Checks ProfileActivity for a member and for a non-member. users() seeds Maria with every shown
 * field and a guest with only a first name. The tests read the labels, edit the first name through
 * its dialog, pick a gender from a single-choice list and check which rows a guest sees. Each edit
 * is checked twice: first on the server record and then on the label, since the label updates
 * after the save.
 */
package com.quatadex.shjchoirjo

import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.ProfileActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTest() {

    private lateinit var member: String

    @Before
    fun users() {
        purge("_User")
        member = createUser("member", JSONObject().put("isMember", true).put("firstName", "Maria")
                .put("lastName", "Haddad").put("phoneNumber", "0790000000").put("voice", "Soprano")
                .put("gender", "female").put("birthday", date("1990-03-05T12:00:00Z")))
        createUser("guest", JSONObject().put("firstName", "Guest"))
    }

    /**
     * Reads a view's text as a String for list comparisons.
     */
    private fun text(activity: ProfileActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aMembersFieldsShowAndEachEditIsSavedOnTheServer() {
        logIn("member")
        val profile = start(ProfileActivity::class.java)
        // The birthday label in the expected list ends with a space.
        assertEquals(listOf("Maria", "Haddad", "0790000000", "Soprano", "Female", "Mar 05, 1990 "),
                listOf(R.id.userFirstNameTextView, R.id.userLastNameTextView, R.id.userPhoneNumberTextView,
                        R.id.userVoiceTextView, R.id.userGenderTextView, R.id.userBirthdayTextView).map { text(profile, it) })
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.choirInfoView).visibility)

        profile.findViewById<View>(R.id.editFirstNameView).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The edit dialog's window holds the text field and the done button, so the test looks
        // them up there and not in the activity.
        val edit = ShadowDialog.getLatestDialog().window!!.decorView
        edit.findViewById<TextInputLayout>(R.id.textInputLayout).editText!!.setText("Mariam")
        edit.findViewById<View>(R.id.doneTextView).performClick()
        waitUntil { fetch("_User", member).optString("firstName") == "Mariam" }
        waitUntil { text(profile, R.id.userFirstNameTextView) == "Mariam" }
    }

    @Test
    fun theGenderDialogPreselectsTheStoredGenderAndTheSavedOneShowsAsItsLabel() {
        logIn("member")
        val profile = start(ProfileActivity::class.java)
        profile.findViewById<View>(R.id.editGenderView).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The stored "female" preselects position 1, so position 0 is male, and picking it saves
        // "male".
        assertEquals(1, list.checkedItemPosition)
        list.performItemClick(null, 0, 0)
        waitUntil { fetch("_User", member).optString("gender") == "male" }
        waitUntil { text(profile, R.id.userGenderTextView) == "Male" }
    }

    @Test
    fun choirRowsAreHiddenFromAUserWhoIsNoMember() {
        logIn("guest")
        val profile = start(ProfileActivity::class.java)
        // For a guest, the choir info and the address, career and middle-name rows are gone, while
        // the first-name row stays visible.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE),
                listOf(R.id.choirInfoView, R.id.editAddressView, R.id.editCareerView, R.id.editMiddleNameView,
                        R.id.editFirstNameView).map { profile.findViewById<View>(it).visibility })
    }
}
