/*
 * Covers the members tab, member suggestions, the birthdays list and a birthday edit, all against
 * users seeded before each test. members() creates three members who share a last name and voice
 * but differ in join date, birthday and birth month, plus a guest without isMember, and it keeps
 * sami's id. membersTab() opens MainActivity on tab 3 and waits for the fragment's list to exist.
 * The birthday tests compare the current month against the stored monthOfBirth strings.
 */
package com.quatadex.shjchoirjo

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.BirthdaysActivity
import com.quatadex.shjchoirjo.activity.MainActivity
import com.quatadex.shjchoirjo.activity.ProfileActivity
import com.quatadex.shjchoirjo.activity.SuggestMemberActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MembersTest : ServerTest() {

    private lateinit var member: String

    @Before
    fun members() {
        purge("_User", "SuggestedMember")
        // Calendar.MONTH counts from 0 and the stored month counts from 1, hence the +1; other is
        // the following month, so a member given it falls out of this month's birthdays.
        val month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        val other = (Calendar.getInstance().get(Calendar.MONTH) + 2).toString()
        // The extra fields are copied last and override the defaults, which is how rami gets the
        // other month; dayOfBirth is the birth date's last two digits, for example 21 for sami.
        val person = { username: String, first: String, joined: String, birth: String, fields: JSONObject ->
            createUser(username, JSONObject().put("isMember", true).put("firstName", first).put("lastName", "odeh")
                    .put("voice", "Alto").put("dateOfJoin", date("${joined}T12:00:00Z"))
                    .put("birthday", date("${birth}T12:00:00Z")).put("monthOfBirth", month)
                    .put("dayOfBirth", birth.takeLast(2).toInt()).apply { fields.keys().forEach { put(it, fields[it]) } })
        }
        member = person("sami", "sami", "2015-03-01", "1990-03-21", JSONObject())
        person("lina", "lina", "2012-09-01", "1985-03-05",
                JSONObject().put("isMemberOfTheWeek", true).put("caption", "Alto of the week"))
        person("rami", "rami", "2018-01-01", "1992-03-11", JSONObject().put("monthOfBirth", other))
        createUser("guest", JSONObject().put("firstName", "guest").put("monthOfBirth", month))
    }

    private fun membersTab(): MainActivity {
        val activity = start(MainActivity::class.java)
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        waitUntil { activity.findViewById<RecyclerView>(R.id.membersRecyclerView) != null }
        return activity
    }

    @Test
    fun membersStandByDateOfJoiningInTwoColumnsUnderTheMemberOfTheWeek() {
        val list = membersTab().findViewById<RecyclerView>(R.id.membersRecyclerView)
        // The four rows are the member-of-the-week header plus the three members; the guest is not
        // a member and is left out.
        waitUntil { list.childCount == 4 && texts(list.getChildAt(0)).isNotEmpty() }
        assertEquals(listOf("Lina Odeh", "Alto of the week"), texts(list.getChildAt(0)))
        // The rows go by join date, earliest first, and keep the stored lower-case names, while
        // the header capitalizes them.
        assertEquals(listOf("lina odeh", "Alto", "sami odeh", "Alto", "rami odeh", "Alto"),
                (1 until 4).flatMap { texts(list.getChildAt(it)) })
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // The header spans both grid columns, and each member takes one.
        assertEquals(listOf(2, 1, 1), (0 until 3).map { spans.getSpanSize(it) })
    }

    private fun suggest(activity: SuggestMemberActivity, name: String, phone: String, comment: String) {
        activity.findViewById<TextInputLayout>(R.id.nameEditText).editText!!.setText(name)
        activity.findViewById<TextInputLayout>(R.id.phoneNumberEditText).editText!!.setText(phone)
        activity.findViewById<TextInputLayout>(R.id.commentEditText).editText!!.setText(comment)
        activity.findViewById<View>(R.id.suggestButton).performClick()
        waitUntil { true }
    }

    @Test
    fun leavingTheScreenBeforeTheSuggestionIsSavedSavesItWithoutACrash() {
        val controller = Robolectric.buildActivity(SuggestMemberActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<TextInputLayout>(R.id.nameEditText).editText!!.setText("Nour")
        activity.findViewById<TextInputLayout>(R.id.phoneNumberEditText).editText!!.setText("0790000000")
        activity.findViewById<View>(R.id.suggestButton).performClick()
        // The activity is destroyed right after the tap, and the suggestion must still reach the
        // server without a crash.
        controller.pause().stop().destroy()
        waitUntil { find("SuggestedMember").length() == 1 }
    }

    @Test
    fun aSuggestionNeedsANameAndAPhoneAndIsSavedWithItsSuggester() {
        logIn("sami")
        val main = membersTab()
        shadowOf(main).clickMenuItem(R.id.suggest_member)
        val activity = start(SuggestMemberActivity::class.java, nextStartedActivity())
        suggest(activity, "", "0790000000", "")
        assertTrue(texts(activity.window.decorView).contains("Please enter a name"))
        suggest(activity, "Nour", "", "")
        assertTrue(texts(activity.window.decorView).contains("Please enter a phone number"))
        suggest(activity, "Nour", "0790000000", "Sings tenor")
        waitUntil { texts(activity.window.decorView).contains("Done") }
        // SuggestedMember was purged in members(), so this is the record just made, and its user
        // pointer must be sami.
        val saved = find("SuggestedMember").getJSONObject(0)
        assertEquals(listOf("Nour", "0790000000", "Sings tenor", member),
                listOf(saved.getString("name"), saved.getString("phoneNumber"), saved.getString("comment"),
                        saved.getJSONObject("user").getString("objectId")))
        assertEquals("", activity.findViewById<TextInputLayout>(R.id.nameEditText).editText!!.text.toString())
    }

    @Test
    fun birthdaysListTheMembersBornThisMonthByDay() {
        logIn("sami")
        val main = membersTab()
        shadowOf(main).clickMenuItem(R.id.birthdays)
        val intent = nextStartedActivity()!!
        assertEquals(BirthdaysActivity::class.java.name, intent.component!!.className)
        val month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        // haddad is created after the intent fires but before the birthdays screen starts, so that
        // screen reads the server when it opens.
        createUser("haddad", JSONObject().put("isMember", true).put("lastName", "haddad")
                .put("birthday", date("1991-03-30T12:00:00Z")).put("monthOfBirth", month).put("dayOfBirth", 30))
        val list = start(BirthdaysActivity::class.java, intent).findViewById<RecyclerView>(R.id.birthdaysRecyclerView)
        // lina, sami and haddad share the current monthOfBirth and are sorted by dayOfBirth 5, 21,
        // 30. Rami's other month and the guest's missing isMember keep them out. The shown dates
        // come from the stored birthdays.
        waitUntil { list.childCount == 3 }
        // a member with no first name shows the last name alone
        assertEquals(listOf("Lina Odeh", "Mar 05 1985", "Sami Odeh", "Mar 21 1990", "Haddad", "Mar 30 1991"),
                texts(list).map { it.trim() })
    }

    @Test
    fun aBirthdaySetInTheProfileBringsTheMemberIntoBirthdaysByDay() {
        logIn("rami")
        val profile = start(ProfileActivity::class.java)
        profile.findViewById<View>(R.id.editBirthdayView).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // rami picks day 15 of the current month, so after the save he sorts between lina's 5 and
        // sami's 21.
        picker.updateDate(1992, Calendar.getInstance().get(Calendar.MONTH), 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { profile.findViewById<TextView>(R.id.userBirthdayTextView).text.contains("15, 1992") }
        val list = start(BirthdaysActivity::class.java).findViewById<RecyclerView>(R.id.birthdaysRecyclerView)
        waitUntil { list.childCount == 3 }
        // The birthdays are seeded in March, so rami's row now shows the current month in short
        // form while the others still show Mar.
        val month = SimpleDateFormat("MMM").format(Date())
        assertEquals(listOf("Lina Odeh", "Mar 05 1985", "Rami Odeh", "$month 15 1992", "Sami Odeh", "Mar 21 1990"), texts(list))
    }
}
