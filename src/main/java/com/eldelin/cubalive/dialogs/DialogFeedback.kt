/*
 * Feedback dialog that sizes itself, builds an email subject and, on send, hands the typed text to
 * promptToEmail before closing. The subject is fixed in onCreate, so the review value must be set
 * through the constructor.
 */
package com.eldelin.cubalive.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.utils.getDialogSize
import com.eldelin.cubalive.utils.promptToEmail

class DialogFeedback : Dialog {

    /**
     * -1 marks plain feedback; any value of 0 or more is treated as a rating.
     */
    private var review=-1

    constructor(context: Context) : super(context)

    constructor(context: Context, review:Int) : this(context){
        this.review=review
    }

    /**
     * Width comes from getDialogSize and height wraps the content. Calling this after
     * setContentView applies the layout to the created window.
     */
    private fun updateSizes(){
        var size=context.getDialogSize()
        window?.setLayout(size,WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_feedback)
        updateSizes()

        findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        // For example, review 2 formats rate_subject with 2, while the default of -1 uses
        // feedback_subject.
        var subject=if(review>=0){
            String.format(context.getString(R.string.rate_subject),review)
        }else{
            context.getString(R.string.feedback_subject)
        }

        findViewById<TextView>(R.id.send_button).setOnClickListener {
            // The body is read when send is clicked, so it holds whatever was typed up to then.
            var body=findViewById<EditText>(R.id.feedback_text).text.toString()
            context.promptToEmail(context.getString(R.string.cubalive_email),subject,body)
            dismiss()
        }
    }
}
