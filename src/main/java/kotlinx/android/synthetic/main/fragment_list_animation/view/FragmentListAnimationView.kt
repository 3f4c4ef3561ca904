package kotlinx.android.synthetic.main.fragment_list_animation.view

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldelin.cubalive.R

// The views of fragment_list_animation that the Android Extensions plugin would expose; that
// compiler plugin does not run under Maven.

val View.list_recycler: RecyclerView
    get() = findViewById(R.id.list_recycler)

val View.adContainer: LinearLayout
    get() = findViewById(R.id.adContainer)
