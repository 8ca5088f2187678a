package app.liveauth

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.prirelix.trust.R

/** The busy popup shown over the page while a file goes up or an update comes down, with its progress. */
class DownloadPopup(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.pop_win_view, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    fun updateProgress(num: Int) {
        contentView.findViewById<ProgressBar>(R.id.loading).progress = num
        contentView.findViewById<TextView>(R.id.txt_toast).text = "$num%"
    }
}
