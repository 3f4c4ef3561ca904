/*
 * Rating dialog that routes low scores to the feedback dialog and higher scores to the store page.
 */
package com.eldelin.cubalive.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.RatingBar
import android.widget.TextView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.utils.openPlayStore

class DialogReview(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_review)

        // Ratings of 2 or less open DialogFeedback with the rating truncated, so 1.5 becomes 1.
        // Any higher rating opens the store.
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if(rating<=2){
                //Mandar email
                DialogFeedback(context,rating.toInt()).show()
            }else{
                //Ir a la tienda
                context.openPlayStore()
            }
            // The dialog closes after any rating change, whichever branch ran.
            dismiss()
        }

        findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
    }
}
