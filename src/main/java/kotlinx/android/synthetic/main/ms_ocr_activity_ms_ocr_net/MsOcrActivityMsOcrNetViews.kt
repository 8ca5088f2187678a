package kotlinx.android.synthetic.main.ms_ocr_activity_ms_ocr_net

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.pelnerex.ai.ocr.standard.R
import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView
import com.pelnerex.ai.ocr.standard.view.OCRMaskView
import com.pelnerex.ai.ocr.standard.view.OCRWindowView
import com.pelnerex.ai.ocr.standard.view.VerticalTextView

/** The views of layout ms_ocr_activity_ms_ocr_net that its activities use by id. */
val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.txtTip: TextView get() = findViewById(R.id.txtTip)
val Activity.txtTip2: VerticalTextView get() = findViewById(R.id.txtTip2)
val Activity.ocrWindowView: OCRWindowView get() = findViewById(R.id.ocrWindowView)
val Activity.ocrMaskView: OCRMaskView get() = findViewById(R.id.ocrMaskView)
val Activity.surfaceView: AutoFitSurfaceView get() = findViewById(R.id.surfaceView)
val Activity.imgBack: ImageView get() = findViewById(R.id.imgBack)
val Activity.imgFlashLight: ImageView get() = findViewById(R.id.imgFlashLight)
val Activity.imgTakePhoto: ImageView get() = findViewById(R.id.imgTakePhoto)
val Activity.imgPhotoCancel: ImageView get() = findViewById(R.id.imgPhotoCancel)
val Activity.imgPhotoOk: ImageView get() = findViewById(R.id.imgPhotoOk)
val Activity.imgAlbum: ImageView get() = findViewById(R.id.imgAlbum)
val Activity.groupTakeResult: Group get() = findViewById(R.id.groupTakeResult)
val Activity.imgShowTakeView: ImageView get() = findViewById(R.id.imgShowTakeView)
val Activity.imgBgTake: ImageView get() = findViewById(R.id.imgBgTake)
