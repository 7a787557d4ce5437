/*
 * Shows a full-width dialog with a title, a message and one text field, and reports the typed text
 * or a cancel to a caller-supplied listener. The caller creates it through newInstance, sets the
 * texts, input type and listener, then shows it. onActivityCreated copies those fields into the
 * inflated views once, so setters called after that point do not change what is shown.
 */
package com.quatadex.shjchoirjo.dialog

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatadex.shjchoirjo.R

class EditDialog : DialogFragment() {

    /**
     * A null title hides the title view, but a null message leaves the message view visible with
     * no text.
     */
    private var title: String? = null
    private var message: String? = null
    private var textInputLayoutHint: String? = null
    private var textInputLayoutText: String? = null
    /**
     * Passed straight to the field's inputType, so it stays 0 unless setInputType runs before
     * onActivityCreated.
     */
    private var inputType = 0

    /**
     * The cancel button dismisses the dialog itself after calling cancel, but the done button does
     * not. A done handler therefore decides whether to dismiss the dialog it receives, for example
     * to keep it open when the text is invalid.
     */
    interface EditDialogListener {
        fun done(text: String, dialog: EditDialog)
        fun cancel(dialog: EditDialog)
    }

    fun setTitle(title: String) {
        this.title = title
    }

    private var mListener: EditDialogListener? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun setTextInputLayoutHint(textInputLayoutHint: String) {
        this.textInputLayoutHint = textInputLayoutHint
    }

    fun setTextInputLayoutText(textInputLayoutText: String) {
        this.textInputLayoutText = textInputLayoutText
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<TextView>(R.id.titleTextView)?.text = title
        view?.findViewById<TextView>(R.id.messageTextView)?.text = message
        if (title == null) {
            view?.findViewById<TextView>(R.id.titleTextView)?.visibility = View.GONE
        }

        view?.findViewById<TextInputLayout>(R.id.textInputLayout)?.hint = textInputLayoutHint
        view?.findViewById<TextInputLayout>(R.id.textInputLayout)?.editText?.setText(textInputLayoutText)
        view?.findViewById<TextInputLayout>(R.id.textInputLayout)?.editText?.inputType = inputType

        view?.findViewById<TextView>(R.id.cancelTextView)?.setOnClickListener {
            mListener?.cancel(this@EditDialog)
            dismiss()
        }

        view?.findViewById<TextView>(R.id.doneTextView)?.setOnClickListener {
            mListener?.done(view?.findViewById<TextInputLayout>(R.id.textInputLayout)?.editText?.text.toString(), this@EditDialog)
        }
    }

    fun setListener(mListener: EditDialogListener) {
        this.mListener = mListener
    }

    fun setInputType(inputType: Int) {
        this.inputType = inputType
    }

    companion object {

        fun newInstance(): EditDialog {
            return EditDialog()
        }
    }

}
