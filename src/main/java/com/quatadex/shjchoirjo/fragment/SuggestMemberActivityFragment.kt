/*
 * Collects a name, phone number and comment for suggesting a new member and saves them to Parse as
 * a SuggestedMember. The save is linked to the signed-in user. Name and phone are checked before
 * anything is sent. A non-cancellable progress dialog is created once in onActivityCreated and
 * covers the background save. All feedback, both validation messages and save results, is shown as
 * a Snackbar on the fragment's view.
 */
package com.quatadex.shjchoirjo.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.model.SuggestedMember
import com.parse.ParseUser
import kotlinx.android.synthetic.main.fragment_suggest_member.view.*

class SuggestMemberActivityFragment : Fragment() {

    // This stays null until onActivityCreated runs, and the safe calls then skip showing or
    // dismissing it.
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suggest_member, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage(getString(R.string.loading))
        progressDialog?.setCancelable(false)

        view?.suggestButton?.setOnClickListener {
            val name = view?.nameEditText?.editText?.text.toString()
            val phoneNumber = view?.phoneNumberEditText?.editText?.text.toString()
            val comment = view?.commentEditText?.editText?.text.toString()
            suggest(name, phoneNumber, comment)
        }
    }

    fun suggest(name: String, phoneNumber: String, comment: String){
        // Only an exactly empty string is rejected, so input made of spaces alone passes. The name
        // is checked before the phone, so at most one message shows per tap.
        if(name == ""){
            val message = getString(R.string.enter_name)
            showAlertDialog(message)
        }else if(phoneNumber == ""){
            val message = getString(R.string.enter_phone)
            showAlertDialog(message)
        }else{
            // The dialog can't be cancelled, so it stays up until the save callback dismisses it on
            // either outcome.
            progressDialog?.show()

            val suggestedMember = SuggestedMember()
            suggestedMember.name = name
            suggestedMember.phoneNumber = phoneNumber
            suggestedMember.comment = comment
            // ParseUser.getCurrentUser() returns null when nobody is signed in, so the suggestion
            // can be saved with no user attached.
            suggestedMember.user = ParseUser.getCurrentUser()
            suggestedMember.saveInBackground {
                // The user may have left the screen while the save ran; getString would then throw.
                if(!isAdded) return@saveInBackground
                // The callback argument is the ParseException, which is null when the save
                // succeeded.
                if(it == null){
                    val message = getString(R.string.done)
                    showAlertDialog(message)
                    // The fields are cleared only after a successful save, so after an error the
                    // user can retry without retyping.
                    view?.nameEditText?.editText?.setText("")
                    view?.phoneNumberEditText?.editText?.setText("")
                    view?.commentEditText?.editText?.setText("")
                }else{
                    val message = getString(R.string.suggest_error)
                    showAlertDialog(message)
                }

                progressDialog?.dismiss()
            }
        }
    }

    // A Snackbar needs a view to attach to, so the message is dropped when the fragment has no
    // view.
    private fun showAlertDialog(message: String){
        if(view != null){
            Snackbar.make(view!!, message, Snackbar.LENGTH_LONG).show()
        }
    }
}
