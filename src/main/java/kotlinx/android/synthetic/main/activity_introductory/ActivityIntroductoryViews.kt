package kotlinx.android.synthetic.main.activity_introductory

import android.app.Activity
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.prirelix.trust.R

/** The views of layout activity_introductory that its activities use by id. */
val Activity.vPage: ViewPager get() = findViewById(R.id.vPage)
val Activity.btn_next: Button get() = findViewById(R.id.btn_next)
