/*
 * Shows and edits the current Parse user's profile. fillDataInView copies the user's fields into
 * views once in onCreate; each edit row goes through onClick to a method that opens a dialog, puts
 * the new value on ParseUser.getCurrentUser(), saves in the background under the shared
 * progressDialog and refreshes one label on success. For the header photo, changePhoto chooses
 * camera, gallery or removal; the image path lands in mCurrentPhotoPath, onActivityResult calls
 * uploadImage, and prepareUploadPic turns that file into JPEG bytes that are saved as a ParseFile
 * and set as "photo". mCurrentPhotoPath is kept across recreation, and a successful photo change
 * sets result code 3001.
 */
package com.quatadex.shjchoirjo.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Toast

import com.quatadex.shjchoirjo.BitmapHelper
import com.quatadex.shjchoirjo.ExifUtil
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.dialog.EditDialog
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseUser
import com.parse.SaveCallback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Every call to ParseUser.getCurrentUser() here is used without a null check, so the activity
 * expects a logged-in user for its whole life. Clicks on the ten edit rows arrive through this
 * class's own onClick, which onCreate registers on each row.
 */
class ProfileActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * One non-cancelable spinner is shared by all saves except photo removal; each save shows it
     * before the background call and dismisses it in the callback, whether the save failed or not.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Absolute path of the image to upload: either the camera's target file set by setUpPhotoFile
     * or the gallery file found by getPath. prepareUploadPic decodes from it, so it must be set
     * before uploadImage runs.
     */
    var mCurrentPhotoPath: String? = null
    /**
     * Left open after getPath returns; it is closed before the next query and in onDestroy.
     */
    var cursor: Cursor? = null

    /**
     * Used for both the birthday and date-of-join labels; the pattern gives the abbreviated month
     * name in the default locale, a two-digit day, a comma, a four-digit year and a trailing
     * space.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat: DateFormat = SimpleDateFormat("MMM dd, yyyy ")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar)
        // Null on a fresh start; after recreation it restores the path written under the same key
        // in onSaveInstanceState, which the 1002 camera result needs if the activity was destroyed
        // while the camera was open.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath")
        fab.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View){
                changePhoto()
            }
        })
        // Runs before the progress dialog is built; fillDataInView touches only views and never
        // progressDialog, so this order is harmless.
        fillDataInView()


        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.loading))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)

        // All ten rows share this activity as their listener; onClick tells them apart by view id.
        editBirthdayView.setOnClickListener(this)
        editGenderView.setOnClickListener(this)
        editCareerView.setOnClickListener(this)
        editEmailView.setOnClickListener(this)
        editAddressView.setOnClickListener(this)
        editPhoneNumberView.setOnClickListener(this)
        editFirstNameView.setOnClickListener(this)
        editMiddleNameView.setOnClickListener(this)
        editLastNameView.setOnClickListener(this)
        editCaptionView.setOnClickListener(this)


        // The choir info, address, career and middle-name rows are shown only when isMember or
        // isAdmin is true; for anyone else they are GONE, so their edit methods cannot be reached
        // by tapping.
        if (ParseUser.getCurrentUser().getBoolean("isMember") || ParseUser.getCurrentUser().getBoolean("isAdmin")) {

            choirInfoView.visibility = View.VISIBLE
            editAddressView.visibility = View.VISIBLE
            editCareerView.visibility = View.VISIBLE
            editMiddleNameView.visibility = View.VISIBLE
        } else {
            choirInfoView.visibility = View.GONE
            editAddressView.visibility = View.GONE
            editCareerView.visibility = View.GONE
            editMiddleNameView.visibility = View.GONE

        }

    }

    /**
     * Returns the app-named folder under the public Pictures directory, or null when external
     * storage is not mounted or the folder could not be made. A null result still lets
     * createImageFile run, because File.createTempFile with a null directory uses the default
     * temporary-file directory.
     */
    private val albumDir: File?
        get() {
            var storageDir: File? = null
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                storageDir = getAlbumStorageDir(albumName)
                if (storageDir != null) {
                    // mkdirs returns false both when it fails and when the folder already exists,
                    // so the exists check tells the two apart: only a folder that is still missing
                    // gives null.
                    if (!storageDir.mkdirs()) {
                        if (!storageDir.exists()) {
                            Log.d("CameraSample", "failed to create directory")
                            return null
                        }
                    }
                }
            } else {
                Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.")
            }
            return storageDir
        }

    /**
     * Same text as the app name resource, so the Pictures subfolder is named after that string.
     */
    private val albumName: String
        get() = getString(R.string.app_name)

    /**
     * Only RESULT_OK is acted on, so a canceled camera or gallery leaves the profile unchanged.
     * Codes 2001 and 2002 are permission request codes and do not arrive here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // 1002 is the camera request started in changePhotoCamera. The intent carries no data
            // because the camera writes to the file whose path setUpPhotoFile stored in
            // mCurrentPhotoPath before launch; onSaveInstanceState keeps it across recreation.
            if (requestCode == 1002) {
                uploadImage()
            } else if (requestCode == 1003) {
                // For the 1003 gallery pick the intent's data is a content Uri; getPath turns it
                // into a file path, because prepareUploadPic decodes from a path, not a stream.
                val uri = data?.data
                val path = getPath(uri)

                // getPath returns an empty string for every failure (no cursor, no row, no value
                // in the DATA column), so this one test covers them all.
                if (path == "") {
                    Toast.makeText(this@ProfileActivity, getString(R.string.error_please_try_another_image), Toast.LENGTH_LONG).show()
                } else {
                    mCurrentPhotoPath = path
                    uploadImage()
                }
            }
        }
    }

    /**
     * Pairs with the read in onCreate; without it a camera capture that outlives the activity
     * would come back with mCurrentPhotoPath null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
    }

    /**
     * Releases the cursor that the last getPath call left open.
     */
    override fun onDestroy() {
        cursor?.close()
        super.onDestroy()
    }

   /**
    * Only passes to super: granting under code 2001 or 2002 starts nothing, so after granting the
    * user has to pick Camera or Gallery again.
    */
   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Maps each edit row's id to its edit method; any id not listed does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.editBirthdayView) {
            editBirthday()
        } else if (v.id == R.id.editGenderView) {
            editGender()
        } else if (v.id == R.id.editCareerView) {
            editCareer()
        } else if (v.id == R.id.editEmailView) {
            editEmail()
        } else if (v.id == R.id.editAddressView) {
            editAddress()
        } else if (v.id == R.id.editPhoneNumberView) {
            editPhoneNumber()
        } else if (v.id == R.id.editFirstNameView) {
            editFirstName()
        } else if (v.id == R.id.editMiddleNameView) {
            editMiddleName()
        } else if (v.id == R.id.editLastNameView) {
            editLastName()
        } else if (v.id == R.id.editCaptionView) {
            editCaption()
        }
    }

    /**
     * Sets the pattern the text edits below share: prefill the dialog only when the field exists,
     * on done put the text on the local user and save in the background, and on success close the
     * dialog and reload the label from the user object. On failure the dialog stays open with the
     * text for another try, and the value from put stays on the local user object.
     */
    private fun editFirstName() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        val firstNameLabelString = getString(R.string.first_name)
        editDialog.setTextInputLayoutHint(firstNameLabelString)
        // get() guards the prefill, so for a field that was never set the dialog's text is left as
        // it is.
        if (ParseUser.getCurrentUser().get("firstName") != null) {
            val firstName = ParseUser.getCurrentUser().getString("firstName") ?: ""
            editDialog.setTextInputLayoutText(firstName)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                // Only the in-memory user changes here; the server copy changes when
                // saveInBackground succeeds.
                ParseUser.getCurrentUser().put("firstName", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userFirstNameTextView.text = ParseUser.getCurrentUser().getString("firstName")
                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            // Cancel closes the dialog without touching the user, so nothing is put or saved.
            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })

        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Same flow as editFirstName, for "middleName" and userMiddleNameTextView; reachable only for
     * members and admins, since its row is hidden otherwise.
     */
    private fun editMiddleName() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        val middleNameLabelString = getString(R.string.middle_name)
        editDialog.setTextInputLayoutHint(middleNameLabelString)
        if (ParseUser.getCurrentUser().get("middleName") != null) {
            val middleName = ParseUser.getCurrentUser().getString("middleName") ?: ""
            editDialog.setTextInputLayoutText(middleName)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("middleName", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userMiddleNameTextView.text = ParseUser.getCurrentUser().getString("middleName")
                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Same flow as editFirstName, for "lastName" and userLastNameTextView.
     */
    private fun editLastName() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        val lastNameLabelString = getString(R.string.last_name)
        editDialog.setTextInputLayoutHint(lastNameLabelString)
        if (ParseUser.getCurrentUser().get("lastName") != null) {
            val lastName = ParseUser.getCurrentUser().getString("lastName") ?: ""
            editDialog.setTextInputLayoutText(lastName)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("lastName", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userLastNameTextView.text = ParseUser.getCurrentUser().getString("lastName")
                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Opens a date picker on the stored birthday, or on today when there is none, and on a pick
     * saves three fields in one save: the Date plus the split month and day.
     */
    private fun editBirthday() {
        val calendar = Calendar.getInstance()

        if (ParseUser.getCurrentUser().get("birthday") != null) {
            calendar.time = ParseUser.getCurrentUser().getDate("birthday")
        }
        // Calendar months count from 0, so the picker opens on the stored month, and onDateSet
        // gets a zero-based monthOfYear back.
        val dialog = DatePickerDialog(
                this,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        // The fresh Calendar takes year, month and day from the picker but keeps
                        // the current hour, minute and second, so the saved Date carries the time
                        // of the pick.
                        val c = Calendar.getInstance()
                        c.set(year, monthOfYear, dayOfMonth)
                        progressDialog?.show()
                        ParseUser.getCurrentUser().put("birthday", c.time)
                        // Birthdays finds members by these two: the month as text from "1" to
                        // "12", and the day.
                        ParseUser.getCurrentUser().put("monthOfBirth", (monthOfYear + 1).toString())
                        // The day is stored as the picker's Int while the month is stored as text;
                        // for a March pick monthOfYear is 2, so monthOfBirth becomes "3".
                        ParseUser.getCurrentUser().put("dayOfBirth", dayOfMonth)
                        ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                            override fun done(e: ParseException?) {
                                progressDialog?.dismiss()
                                if (e == null) {
                                    // Formats the picked Calendar rather than rereading the user,
                                    // so the label matches what was just saved; on failure the
                                    // label keeps the old date.
                                    userBirthdayTextView.text = dateFormat.format(c.time)
                                } else {

                                    Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        })

                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.show()
    }

    /**
     * Offers two localized labels but stores only the fixed keys "male" or "female", so the saved
     * value does not depend on the device language.
     */
    private fun editGender() {
        val gender = arrayOf(getString(R.string.male), getString(R.string.female))

        val dialog = AlertDialog.Builder(this)
        // The checked item is the index of the stored gender lowercased: "Female" gives 1, while a
        // missing gender gives null, whose index is -1, which leaves no item checked.
        dialog.setSingleChoiceItems(
                gender,
                listOf("male", "female").indexOf(ParseUser.getCurrentUser().getString("gender")?.toLowerCase()),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, pos: Int) {
                        progressDialog?.show()
                        // Position 0 is the male label by the array order above, so pos maps
                        // straight to the stored key.
                        ParseUser.getCurrentUser().put("gender", if (pos == 0) "male" else "female")
                        ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                            override fun done(e: ParseException?) {
                                progressDialog?.dismiss()
                                if (e == null) {
                                    userGenderTextView.text = gender[pos]

                                } else {

                                    Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                        // The choice dialog closes at once while the save runs behind the progress
                        // dialog; on failure the label keeps its old text.
                        dialogInterface.dismiss()

                    }
                })
        dialog.show()
    }

    /**
     * Same flow as editFirstName, for "career" and userCareerTextView; members and admins only,
     * like editMiddleName.
     */
    private fun editCareer() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        val careerLabelString = getString(R.string.career)
        editDialog.setTextInputLayoutHint(careerLabelString)
        if (ParseUser.getCurrentUser().get("career") != null) {
            val career = ParseUser.getCurrentUser().getString("career") ?: ""
            editDialog.setTextInputLayoutText(career)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("career", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userCareerTextView.text = ParseUser.getCurrentUser().getString("career")
                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Unlike the other text edits, this one writes and reads back through ParseUser's email
     * property instead of put and getString.
     */
    private fun editEmail() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        val emailLabelString = getString(R.string.email)
        editDialog.setTextInputLayoutHint(emailLabelString)
        if (ParseUser.getCurrentUser().email != null) {
            val email = ParseUser.getCurrentUser().email ?: ""
            editDialog.setTextInputLayoutText(email)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().email = text
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userEmailTextView.text = ParseUser.getCurrentUser().email
                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Same flow as editFirstName, for "phoneNumber", with a phone keypad input type.
     */
    private fun editPhoneNumber() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_PHONE)
        val phoneNumberLabelString = getString(R.string.phone_number)
        editDialog.setTextInputLayoutHint(phoneNumberLabelString)
        if (ParseUser.getCurrentUser().get("phoneNumber") != null) {
            val phoneNumber = ParseUser.getCurrentUser().getString("phoneNumber") ?: ""
            editDialog.setTextInputLayoutText(phoneNumber)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("phoneNumber", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userPhoneNumberTextView.text = ParseUser.getCurrentUser().getString("phoneNumber")

                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Same flow as editFirstName, for "address", with multi-line postal-address input; members and
     * admins only.
     */
    private fun editAddress() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        val addressLabelString = getString(R.string.address)
        editDialog.setTextInputLayoutHint(addressLabelString)
        if (ParseUser.getCurrentUser().get("address") != null) {
            val address = ParseUser.getCurrentUser().getString("address") ?: ""
            editDialog.setTextInputLayoutText(address)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("address", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            userAddressTextView.text = ParseUser.getCurrentUser().getString("address")

                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }

    /**
     * Same flow as editFirstName, for "caption", with sentence capitals and multi-line input.
     */
    private fun editCaption() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        val captionLabelString = getString(R.string.caption)
        editDialog.setTextInputLayoutHint(captionLabelString)
        if (ParseUser.getCurrentUser().get("caption") != null) {
            val caption = ParseUser.getCurrentUser().getString("caption") ?: ""
            editDialog.setTextInputLayoutText(caption)
        }
        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {
                progressDialog?.show()
                ParseUser.getCurrentUser().put("caption", text)
                ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        progressDialog?.dismiss()
                        if (e == null) {
                            dialog.dismiss()
                            captionTextView.text = ParseUser.getCurrentUser().getString("caption")

                        } else {

                            Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })
        editDialog.show(supportFragmentManager, null)
    }


    /**
     * Copies every shown field from the current user into the views once, and any missing string
     * shows as empty. "voice" and "dateOfJoin" are shown but have no edit row, so this screen
     * never changes them.
     */
    private fun fillDataInView() {


        // With a photo, Picasso loads its URL into the header and shows the placeholder while
        // loading and on error; without one the placeholder is set directly.
        if (ParseUser.getCurrentUser().get("photo") != null) {
            Picasso.get().load(ParseUser.getCurrentUser().getParseFile("photo")?.url)
                    .error(R.drawable.user_cover_placeholder)
                    .placeholder(R.drawable.user_cover_placeholder).into(header)
        } else {
            header.setImageResource(R.drawable.user_cover_placeholder)
        }
        userFirstNameTextView.text = ParseUser.getCurrentUser().getString("firstName") ?: ""
        userMiddleNameTextView.text = ParseUser.getCurrentUser().getString("middleName") ?: ""
        userLastNameTextView.text = ParseUser.getCurrentUser().getString("lastName") ?: ""
        userEmailTextView.text = ParseUser.getCurrentUser().email ?: ""
        userPhoneNumberTextView.text = ParseUser.getCurrentUser().getString("phoneNumber") ?: ""
        userAddressTextView.text = ParseUser.getCurrentUser().getString("address") ?: ""
        userVoiceTextView.text = ParseUser.getCurrentUser().getString("voice") ?: ""
        userCareerTextView.text = ParseUser.getCurrentUser().getString("career") ?: ""
        captionTextView.text = ParseUser.getCurrentUser().getString("caption") ?: ""
        // Only "male" and "female", in any letter case, get a localized label; any other stored
        // value shows as empty.
        userGenderTextView.text =
                if (ParseUser.getCurrentUser().getString("gender")?.toLowerCase() == "male") getString(R.string.male)
                else if (ParseUser.getCurrentUser().getString("gender")?.toLowerCase() == "female") getString(R.string.female)
                else ""
        // A user without the field shows an empty label instead of a formatted date; the same
        // holds for dateOfJoin below.
        if (ParseUser.getCurrentUser().get("birthday") != null) {
            userBirthdayTextView.text = dateFormat.format(ParseUser.getCurrentUser().getDate("birthday"))
        } else {
            userBirthdayTextView.text =""
        }
        if (ParseUser.getCurrentUser().get("dateOfJoin") != null) {
            userDateOfJoinTextView.text = dateFormat.format(ParseUser.getCurrentUser().getDate("dateOfJoin"))
        } else {
            userDateOfJoinTextView.text = ""
        }


    }

    /**
     * The list order fixes the which index: 0 is camera, 1 is gallery, 2 is remove.
     */
    private fun changePhoto() {
        val profilePicAlbum = arrayOf(getString(R.string.camera), getString(R.string.gallery), getString(R.string.remove_image))
        val adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                profilePicAlbum)

        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.change_picture))
                .setAdapter(adapter
                ) { dialog, which ->
                    when {
                        which == 0 -> {
                            changePhotoCamera()
                            dialog.dismiss()
                        }
                        which == 1 -> {
                            changePhotoGallery()
                            dialog.dismiss()
                        }
                        which == 2 -> {
                            // The header is reset and the result set only once the save succeeded.
                            ParseUser.getCurrentUser().remove("photo")
                            // Removal shows no progress dialog, unlike the other saves.
                            ParseUser.getCurrentUser().saveInBackground { e ->
                                if (e == null) {
                                    // This is the same result code uploadImage sets, so the caller
                                    // sees one code for any successful photo change.
                                    setResult(3001)
                                    header.setImageResource(R.drawable.user_cover_placeholder)
                                } else {
                                    Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                }
        dialog.show()

    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE before the capture file is written; without it the permission
     * is requested under 2001 and nothing else happens on this tap.
     */
    private fun changePhotoCamera() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Refused once before: the tap asks again, so the user can still grant it.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2001)
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2001)
            }
        } else {
            // setUpPhotoFile runs before the intent starts, so mCurrentPhotoPath already holds the
            // target path when the 1002 result comes back. An IOException from creating the file
            // becomes a toast, and the camera is not started.
            try {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(setUpPhotoFile()))
                startActivityForResult(takePictureIntent, 1002)
            } catch (ex: IOException) {
                ex.printStackTrace()
                Toast.makeText(this, getString(R.string.error) + " " + ex.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Same permission gate as the camera, under request code 2002; when granted, the pick comes
     * back to onActivityResult as 1003.
     */
    private fun changePhotoGallery() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Refused once before: the tap asks again, so the user can still grant it.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2002)
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2002)
            }
        } else {
            val pickPhotoIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(pickPhotoIntent, 1003)
        }
    }

    /**
     * Creates the capture file and records its path, the side effect that the camera flow depends
     * on.
     */
    @Throws(IOException::class)
    private fun setUpPhotoFile(): File {
        val f = createImageFile()
        mCurrentPhotoPath = f.absolutePath

        return f
    }


    /**
     * Names the file from the current time: prefix "JPEG_" plus yyyyMMdd_HHmmss plus "_", then
     * createTempFile adds its own unique characters before ".jpg", so two captures in the same
     * second still get different files.
     */
    @Throws(IOException::class)
    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                albumDir        /* directory */
        )
        return image
    }

    /**
     * Builds the path only; albumDir is what creates the folder.
     */
    private fun getAlbumStorageDir(albumName: String): File {
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName)
    }

    /**
     * Two saves run in sequence: the image bytes go up first as a ParseFile named "image", and
     * only once that succeeds is the file put as "photo" and the user saved. The progress dialog
     * shown here is dismissed either on the file failure or after the user save.
     */
    private fun uploadImage() {
        progressDialog?.show()

        // prepareUploadPic runs here on the calling thread, so decoding and compression finish
        // before the background save starts.
        val parseFile = ParseFile(
                "image", prepareUploadPic()
        )
        parseFile.saveInBackground(object : SaveCallback {
            override
            fun done(e: ParseException?) {

                if (e == null) {
                    ParseUser.getCurrentUser().put("photo", parseFile)
                    ParseUser.getCurrentUser().saveInBackground(object : SaveCallback {
                        override
                        fun done(e: ParseException?) {
                            progressDialog?.dismiss()
                            if (e == null) {
                                // Reloads the header from the saved file's URL, so it shows the
                                // server copy.
                                Picasso.get().load(ParseUser.getCurrentUser().getParseFile("photo")?.url)
                                        .placeholder(R.drawable.user_cover_placeholder)
                                        .error(R.drawable.user_cover_placeholder)
                                        .into(header)
                                setResult(3001)
                            } else {
                                Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                } else {
                    // A failed file upload never touches the user's "photo" field, so the old
                    // photo stays.
                    progressDialog?.dismiss()
                    Toast.makeText(this@ProfileActivity, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Decodes mCurrentPhotoPath at reduced size, passes it through
     * BitmapHelper.scaleToMaxDimension with 1000 and then ExifUtil.rotateBitmap, and returns the
     * result as JPEG bytes at quality 100.
     */
    private fun prepareUploadPic(): ByteArray {
        val stream = ByteArrayOutputStream()
        val opt = BitmapFactory.Options()
        // An inSampleSize of 4 makes the decoder return a quarter of the width and height, a
        // sixteenth of the pixels: a 4000 by 3000 file decodes to 1000 by 750, which keeps memory
        // down before any further scaling.
        opt.inSampleSize = 4
        val bitmapFull = BitmapFactory.decodeFile(mCurrentPhotoPath, opt)
        val bitmapScaled = BitmapHelper.scaleToMaxDimension(bitmapFull, 1000)
        // The full decode is recycled right after the scale call, so from here on only the scaled
        // and rotated bitmaps are held.
        bitmapFull.recycle()
        // rotateBitmap gets the file path as well as the bitmap, so the same file must still be at
        // mCurrentPhotoPath.
        val decodeBitmap = ExifUtil.rotateBitmap(mCurrentPhotoPath ?: "", bitmapScaled)
        decodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        bitmapScaled.recycle()
        // Copies the compressed bytes out before the stream is closed.
        val byteArray = stream.toByteArray()
        try {
            stream.close()
            decodeBitmap.recycle()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return byteArray
    }

    /**
     * Looks up the DATA column for a picked content Uri and returns the file path it holds, or an
     * empty string when the query gives no cursor, no row or a null value.
     */
    private fun getPath(uri: Uri?): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // query the newly picked image each time instead of reusing an earlier cursor
        cursor?.close()
        // The new cursor goes into the field so onDestroy can close it.
        cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor == null) {
            return ""
        }
        // moveToFirst is false on an empty result, which also yields an empty string.
        return if (cursor?.moveToFirst() == true) {
            val columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.getString(columnIndex ?: return "") ?: ""
        } else ""
    }
}
