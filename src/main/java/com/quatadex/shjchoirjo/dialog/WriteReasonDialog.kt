/*
 * Asks for a reason in a full-width dialog and passes the saved text to a listener, keeping the
 * layout's own title and hints. newInstance supplies the starting text and setListener the
 * receiver. Save copies the field into reason, calls the listener if one is set, and dismisses,
 * while Cancel only dismisses.
 */
package com.quatadex.shjchoirjo.dialog

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatadex.shjchoirjo.R

class WriteReasonDialog : DialogFragment() {
    /**
     * Never null when the dialog is created through newInstance, which maps a null argument to an
     * empty string.
     */
    private var reason: String? = null
    private var mListener: WriteReasonDialogListener? = null

    interface WriteReasonDialogListener {
        fun saveReason(reason: String?)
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

        // Prefills the field from the value given to newInstance; this runs each time the activity
        // is created.
        view?.findViewById<TextInputEditText>(R.id.reasonTextInputEditText)?.setText(if (reason == null) "" else reason)

        view?.findViewById<TextView>(R.id.cancelTextView)?.setOnClickListener({
            dismiss()
        })

        view?.findViewById<TextView>(R.id.saveTextView)?.setOnClickListener({
            reason = view?.findViewById<TextInputEditText>(R.id.reasonTextInputEditText)?.text.toString()
            if (mListener != null) {
                mListener?.saveReason(reason)
            }
            dismiss()
        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * After detach the listener is gone, so Save still dismisses but reports nothing unless
     * setListener is called again.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun setListener(mListener: WriteReasonDialogListener) {
        this.mListener = mListener
    }

    companion object {

        fun newInstance(reason: String?): WriteReasonDialog {
            val fragment = WriteReasonDialog()
            fragment.reason = if (reason == null) "" else reason
            return fragment
        }
    }

}
