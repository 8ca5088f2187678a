package liveauth

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.prirelix.trust.R

/** The confirm dialog (layout dialog_center) of the recording screens. */
object LiveAuthDialog {

    /** Shows the question; the confirm button closes the dialog and runs onConfirm, cancel only closes it. */
    fun showConfirm(activity: Activity, content: String, onConfirm: (View) -> Unit) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_center)
        dialog.findViewById<TextView>(R.id.contentTV).text = content
        dialog.findViewById<Button>(R.id.cancel_btn).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.sumbit_btn).setOnClickListener {
            dialog.dismiss()
            onConfirm(it)
        }
        dialog.show()
    }
}
