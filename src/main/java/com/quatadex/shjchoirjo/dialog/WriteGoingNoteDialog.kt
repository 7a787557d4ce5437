/*
 * Asks for an optional free-text note in a full-width dialog and hands the saved text to a
 * listener. It reuses the reason layout, replacing the title and both hints in onActivityCreated.
 * newInstance sets the starting text and setListener attaches the receiver; Save reads the field,
 * notifies the listener, then dismisses.
 */
package com.quatadex.shjchoirjo.dialog

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatadex.shjchoirjo.R

class WriteGoingNoteDialog : DialogFragment() {
    /**
     * Starting text for the field. newInstance turns null into an empty string, and Save
     * overwrites it with what was typed.
     */
    private var goingNote: String? = null
    private var mListener: WriteGoingNoteDialogListener? = null

    interface WriteGoingNoteDialogListener {
        fun saveGoingNote(goingNote: String?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_write_reason, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<TextView>(R.id.titleTextView)?.text = getString(R.string.do_you_want_to_add_notes)
        view?.findViewById<TextInputEditText>(R.id.reasonTextInputEditText)?.hint = "Notes"
        view?.findViewById<TextInputLayout>(R.id.reasonTextInputLayout)?.hint = "Notes"

        view?.findViewById<TextInputEditText>(R.id.reasonTextInputEditText)?.setText(if (goingNote == null) "" else goingNote)

        view?.findViewById<TextView>(R.id.cancelTextView)?.setOnClickListener({
            dismiss()
        })

        // Cancel discards the text without calling the listener. Save calls the listener only when
        // one is set, and dismisses either way.
        view?.findViewById<TextView>(R.id.saveTextView)?.setOnClickListener({
            goingNote = view?.findViewById<TextInputEditText>(R.id.reasonTextInputEditText)?.text.toString()
            if (mListener != null) {
                mListener?.saveGoingNote(goingNote)
            }
            dismiss()
        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Because the listener is dropped on detach, a dialog that is detached and attached again
     * sends no note until setListener is called anew.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun setListener(mListener: WriteGoingNoteDialogListener) {
        this.mListener = mListener
    }

    companion object {

        fun newInstance(goingNote: String?): WriteGoingNoteDialog {
            val fragment = WriteGoingNoteDialog()
            fragment.goingNote = if (goingNote == null) "" else goingNote
            return fragment
        }
    }

}
