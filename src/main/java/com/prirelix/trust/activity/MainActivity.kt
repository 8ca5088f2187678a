/*
 * Hosts the web portal in a WebView and serves the page's native requests: choosing images,
 * documents or camera shots, uploading them, and reporting permission results back through
 * JavaScript callbacks. Each open method parses a JSON argument string into shared fields (upload
 * type, token, path, size and count limits, codeType), sets sourceType and starts an activity
 * under request code 100 to 103. onActivityResult reads those same fields to build a multipart
 * form and hands it to Downloader.upload with this activity as listener. onSuccess,
 * sendResultToWeb and the cancel branch pick the page callback from sourceType and codeType and
 * run it through loadUrlAsync. Because the fields are shared, each open call must precede its own
 * result, and a second open call made before then overwrites the first one's settings.
 */
package com.prirelix.trust.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.bridge.CustomWebViewClient
import app.bridge.JsBridge
import app.liveauth.DownloadPopup
import com.google.gson.Gson
import com.prirelix.trust.Bean.BackBeanUtile
import com.prirelix.trust.Bean.MimeType
import com.prirelix.trust.R
import com.prirelix.trust.utlis.DeviceUtil
import com.prirelix.trust.utlis.FileUtils
import com.pelnerex.ai.commonlib.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_main.*
import tracking.EventTracker
import network.Downloader
import network.WebCallbackListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import kotlin.system.exitProcess

class MainActivity : AppCompatActivity(), WebCallbackListener {

    /**
     * Set by openCodeCamera and, when the key is present, by openGalleryPicker; otherwise it keeps
     * the value from an earlier call. It is sent as the ocrType form field, and when sourceType is
     * 1 or 2 only "2" or "3" produce a callback script.
     */
    private var codeType: String = "" //二维码类型
    /**
     * These fields are filled from the page's JSON by each open method and read when the chosen
     * file is uploaded: uploadType becomes the "type" form field, token and filePath go to
     * Downloader.upload, fileSize is a limit in megabytes and fileAmount caps a multiple
     * selection.
     */
    private var uploadType: String = ""
    private var token: String = ""
    private var filePath: String = ""
    private var fileType: String = ""
    private var fileSize = 0
    private var fileAmount = 0//文件数量
    /**
     * Chooses which page callback receives a result. It is reset to 0 only in the cancel branch,
     * so after a successful upload it keeps its last value.
     */
    private var sourceType = 0//0：默认，1、2：二维码影像采集，3:图片选择，4：文件管理，5：照相机功能
    /**
     * Each permission flag holds 1 when granted and 0 otherwise, and is sent to the page in that
     * form.
     */
    private var callPhonePermission = 0//拨打电话权限
    private var recordAudioPermission = 0//录音权限
    private var cameraPermission = 0//拍摄权限
    private var storagePermission = 0//存储权限
    /**
     * Set by createCaptureIntent just before the camera starts and read back when request 103
     * returns.
     */
    private var cameraImageUri: Uri? = null
    private val logTag: String = "MainActivity"
    /**
     * Non-null from showPopupWindow until a dismissPopupWindow call that finds it showing.
     */
    private var popupWindow: DownloadPopup? = null
    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press always
     * shows the warning toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Only records the CALL_PHONE flag; unlike the other launchers it calls no page function.
     */
    private val callPhoneLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.forEach {
                if (it.key == Manifest.permission.CALL_PHONE) {
                    callPhonePermission = if (it.value) 1 else 0
                }
            }
        }
    /**
     * Reports the single RECORD_AUDIO result to the page as a map with the key recording, passed
     * to impowerCallback.
     */
    private val recordingLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            recordAudioPermission = if (it) 1 else 0
            val data = BackBeanUtile.callBackRemoteRecord(
                1, mapOf(
                    "recording" to recordAudioPermission
                ), ""
            )
            loadUrlAsync("javascript:impowerCallback('$data')")
        }

    /**
     * Same pattern as the recording launcher, for the camera permission under the key photo.
     */
    private val photoLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            cameraPermission = if (it) 1 else 0
            val data = BackBeanUtile.callBackRemoteRecord(
                1, mapOf(
                    "photo" to cameraPermission
                ), ""
            )
            loadUrlAsync("javascript:impowerCallback('$data')")
        }

    /**
     * READ and WRITE storage results both write storagePermission, so when both are present the
     * entry iterated last decides; READ granted and WRITE denied can therefore be reported as 0.
     */
    private val storageLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.forEach {
                if (it.key == Manifest.permission.READ_EXTERNAL_STORAGE || it.key == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    storagePermission = if (it.value) 1 else 0
                }
            }
            val data = BackBeanUtile.callBackRemoteRecord(
                1, mapOf(
                    "sd" to storagePermission
                ), ""
            )
            loadUrlAsync("javascript:impowerCallback('$data')")
        }

    /**
     * Only keys present in the result update their flags; the others keep earlier values. The page
     * always receives all three flags together.
     */
    private val multiPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.forEach {
                if (it.key == Manifest.permission.CAMERA) {
                    cameraPermission = if (it.value) 1 else 0
                } else if (it.key == Manifest.permission.RECORD_AUDIO) {
                    recordAudioPermission = if (it.value) 1 else 0
                } else if (it.key == Manifest.permission.READ_EXTERNAL_STORAGE || it.key == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    storagePermission = if (it.value) 1 else 0
                }
            }
            val data = BackBeanUtile.callBackRemoteRecord(
                1, mapOf(
                    "recording" to recordAudioPermission,
                    "photo" to cameraPermission,
                    "sd" to storagePermission
                ), ""
            )
            loadUrlAsync("javascript:impowerCallback('$data')")
        }
    private val mimeType = MimeType()
    private val mimeTypes = arrayOf(
        mimeType.DOC,
        mimeType.DOCX,
        mimeType.PDF,
        mimeType.PPT,
        mimeType.PPTX,
        mimeType.XLS,
        mimeType.XLSX,
        mimeType.IMAGE,
        mimeType.VIDEO,
        mimeType.AUDIO,
        mimeType.TEXT
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        disableFileUriExposure()
        initView()
    }

    fun initView() {
        val settings = wv.settings
        // JavaScript and DOM storage are needed because the page calls this activity through the
        // "android" interface and receives results in functions it defines, such as
        // impowerCallback.
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = true
        settings.allowFileAccess = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.mixedContentMode = settings.mixedContentMode
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)    //启用地理定位
        settings.setLoadWithOverviewMode(true)
        wv.webViewClient = CustomWebViewClient(this)
        wv.webChromeClient = MyWebChromeClient(this)
        // The bridge gets the handler and the WebView as well, so it can post the messages handled
        // below and reach the page directly.
        wv.addJavascriptInterface(JsBridge(this, handler, wv), "android")
        wv.loadUrl(PORTAL_URL)
        EventTracker.log("loadUrl", PORTAL_URL)
    }

    /**
     * 异步打开页面
     * */
    fun loadUrlAsync(url: String) {
        // Message 1 closes the progress popup before every script reaches the page, so each
        // callback also ends the upload popup. On the main thread runOnUiThread runs the load at
        // once while the dismissal waits in the handler queue, so the load can happen first.
        handler.sendEmptyMessage(1)
        runOnUiThread {
            wv.loadUrl(url)
        }
    }

    fun showMessage(message: String) {
        ToastUtils.show(message)
    }

    /**
     * 打开文件查看器
     * */
    fun openFileChooser(arguments: String) {
        sourceType = 4
        // getString throws JSONException when a key is missing and toInt throws
        // NumberFormatException on non-numeric text, so the page must send type, token, path,
        // fileSize, fileType and fileAmount, with the two counts as numeric strings. sourceType is
        // already 4 if parsing fails.
        val jsonObject = JSONObject(arguments)
        uploadType = jsonObject.getString("type")
        token = jsonObject.getString("token")
        filePath = jsonObject.getString("path")
        fileSize = jsonObject.getString("fileSize").toInt()
        fileType = jsonObject.getString("fileType")
        fileAmount = jsonObject.getString("fileAmount").toInt()
        // The result comes back to onActivityResult under request code 102, where the single
        // chosen document is size-checked and uploaded.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(intent, 102)

    }

    /**
     * 打开照相机功能
     * */
    fun openCamera(arguments: String) {
        sourceType = 5
        // Parses the same six keys as openFileChooser and throws in the same cases.
        val jsonObject = JSONObject(arguments)
        uploadType = jsonObject.getString("type")
        token = jsonObject.getString("token")
        filePath = jsonObject.getString("path")
        fileSize = jsonObject.getString("fileSize").toInt()
        fileType = jsonObject.getString("fileType")
        fileAmount = jsonObject.getString("fileAmount").toInt()
        // Request 103 is resolved through cameraImageUri, which createCaptureIntent sets during
        // this call.
        startActivityForResult(createCaptureIntent(), 103)
    }

    /**
     * 打开相册
     * */
    fun openGalleryPicker(arguments: String) {
        sourceType = 3
        val jsonObject = JSONObject(arguments)
        // codeType is optional here; when absent, the value from an earlier call stays and still
        // decides multiple selection and the ocrType field.
        if (jsonObject.has("codeType")) {
            val type = jsonObject.getString("codeType")
            codeType = type
        }
        uploadType = jsonObject.getString("type")
        token = jsonObject.getString("token")
        filePath = jsonObject.getString("path")
        fileSize = jsonObject.getString("fileSize").toInt()
        fileType = jsonObject.getString("fileType")
        fileAmount = jsonObject.getString("fileAmount").toInt()
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            // Only codeType "4" allows several images, which then come back as clipData rather
            // than data.data.
            if (codeType == "4") {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true) // 允许选择多个文件
            }
        }
        startActivityForResult(intent, 101)
    }

    /**
     * 打开二维码拍摄工具
     * */
    fun openCodeCamera(datas: String) {
        val jsonObject = JSONObject(datas)
        // Unlike openGalleryPicker, codeType is required here and throws if missing.
        codeType = jsonObject.getString("codeType")
        uploadType = jsonObject.getString("type")
        token = jsonObject.getString("token")
        filePath = jsonObject.getString("path")
        fileSize = jsonObject.getString("fileSize").toInt()
        fileType = jsonObject.getString("fileType")
        fileAmount = jsonObject.getString("fileAmount").toInt()
        // The target file is created up front and its path handed to CameraActivity, whose result
        // carries a "path" extra that is read under request code 100.
        val file = FileUtils.createImageFile()
        val intent2 = Intent(this@MainActivity, CameraActivity::class.java)
        intent2.putExtra("targetWidth", DeviceUtil.getScreenWidth(this@MainActivity))
        intent2.putExtra("targetHeight", DeviceUtil.getScreenHeight(this@MainActivity))
        // Example: codeType "2" gives sourceType 1 and sensortype "1", "3" gives sourceType 2 and
        // sensortype "0"; any other value leaves sourceType as it was and sends no sensortype
        // extra.
        if (codeType == "2") {
            sourceType = 1
            intent2.putExtra("sensortype", "1")
        } else if (codeType == "3") {
            sourceType = 2
            intent2.putExtra("sensortype", "0")
        }
        intent2.putExtra("path", file.absolutePath)
        startActivityForResult(intent2, 100)
    }

    /**
     * 创建拍摄意图
     * */
    fun createCaptureIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = FileUtils.createImageFile()
        cameraImageUri = Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        return intent
    }

    /**
     * 回调
     * */
    override fun sendResultToWeb(result: String?) {
        var backNews = ""
        // The record is built with a leading 0 and the result as its third argument, whereas
        // onSuccess passes 1 with the parsed body as second argument. jsStringLiteral escapes it
        // because it is spliced into a javascript: URL.
        val data = jsStringLiteral(BackBeanUtile.callBackRemoteRecord(0, "", result))
        // Codes "2" and "3" both map to codePhotoCallback. If sourceType is 0, or codeType is
        // neither value, backNews stays empty and that empty string is what gets loaded.
        if (sourceType == 1 || sourceType == 2) {
            if (codeType == "2") {
                backNews = "javascript:codePhotoCallback($data)"
            } else if (codeType == "3") {
                backNews = "javascript:codePhotoCallback($data)"
            }
        } else if (sourceType == 3) {
            backNews = "javascript:photoSelectCallback($data)"
        } else if (sourceType == 4) {
            backNews = "javascript:fileManageCallback($data)"
        } else if (sourceType == 5) {
            backNews = "javascript:cameraUtilCallback($data)"
        }
        loadUrlAsync(backNews)
    }

    /**
     * 请求回调
     * */
    override fun onSuccess(back: String?) {
        // back must not be null: the !! throws before anything reaches the page.
        Log.e("TAG", back!!)
        // Gson parses into plain types such as maps, lists, strings and doubles, so the callback
        // record carries the response structure rather than its raw text.
        val resultData = Gson().fromJson(back, Any::class.java)
        var backNews = ""
        val data = jsStringLiteral(BackBeanUtile.callBackRemoteRecord(1, resultData, ""))
        if (sourceType == 1 || sourceType == 2) {
            if (codeType == "2") {
                backNews = "javascript:codePhotoCallback($data)"
            } else if (codeType == "3") {
                backNews = "javascript:codePhotoCallback($data)"
            }
        } else if (sourceType == 3) {
            backNews = "javascript:photoSelectCallback($data)"
        } else if (sourceType == 4) {
            backNews = "javascript:fileManageCallback($data)"
        } else if (sourceType == 5) {
            backNews = "javascript:cameraUtilCallback($data)"
        }
        loadUrlAsync(backNews)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("TAG", "requestCode:$requestCode---resultCode:$resultCode")
        Log.e("TAG", "data:$data")
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code does nothing.
        when (resultCode) {
            RESULT_OK -> {
                // The popup is shown for every successful result before its file is checked. Each
                // rejection path sends message 1 to close it, and after an upload the listener
                // methods close it through loadUrlAsync.
                handler.sendEmptyMessage(0)//弹窗显示
                when (requestCode) {
                    // The file behind cameraImageUri is uploaded without a size check, unlike the
                    // other three request codes.
                    103 -> {
                        val path = FileUtils.getRealPathFromUri(this, cameraImageUri)
                        val file = File(path)
                        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("ocrType", codeType)
                            .addFormDataPart("type", uploadType)
                            .addFormDataPart(
                                "file", file.name,
                                RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), file)
                            ).build()
                        // This activity is passed as the WebCallbackListener, so the response
                        // returns through onSuccess or sendResultToWeb.
                        Downloader.upload(token, filePath, multipartBody, this)
                    }

                    101 -> {
                        if (data != null) {
                            val multipartBodyBuilder =
                                MultipartBody.Builder().setType(MultipartBody.FORM)
                            multipartBodyBuilder.addFormDataPart("ocrType", codeType)
                            multipartBodyBuilder.addFormDataPart("type", uploadType)
                            val clipData = data.clipData
                            // A multiple selection returns clipData, while a single pick returns
                            // only data.data and takes the else branch.
                            if (clipData != null) {
                                // Example: with fileAmount 3, picking 4 images shows the count
                                // toast and uploads nothing; picking 3 sends each one through the
                                // size check.
                                if ((clipData?.itemCount ?: 0) <= fileAmount) {
                                    for (i in 0 until (clipData?.itemCount ?: 0)) {
                                        val item = clipData?.getItemAt(i)
                                        val itemUri =
                                            FileUtils.getRealPathFromUri(this, item?.uri)
                                        val file = File(itemUri)
                                        // An oversized item is left out with a toast and the popup
                                        // closed, but the loop goes on and the remaining items are
                                        // still uploaded, since the form already holds the two
                                        // text fields.
                                        if (file.length() < maxFileSizeBytes(fileSize)) {
                                            multipartBodyBuilder.addFormDataPart(
                                                "file", file.name, RequestBody.create(
                                                    "application/json; charset=utf-8".toMediaTypeOrNull(), file
                                                )
                                            )
                                        } else {
                                            handler.sendEmptyMessage(1)//关闭弹窗
                                            Toast.makeText(
                                                this,
                                                "请上传小于10M的文件！",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                    val multipartBody = multipartBodyBuilder.build()
                                    Downloader.upload(token, filePath, multipartBody, this)

                                } else {
                                    handler.sendEmptyMessage(1)//关闭弹窗
                                    Toast.makeText(this, "超出选择数量最大值10张", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            } else {
                                val path = FileUtils.getRealPathFromUri(this, data.data)
                                val fileResource = File(path)
                                // The limit is strict: with fileSize 10 the bound is 10485760
                                // bytes, so a file of exactly that length is rejected.
                                if (fileResource.length() < maxFileSizeBytes(fileSize)) {
                                    multipartBodyBuilder.addFormDataPart(
                                        "file", fileResource.name, RequestBody.create(
                                            "application/json; charset=utf-8".toMediaTypeOrNull(), fileResource
                                        )
                                    )
                                    val multipartBody = multipartBodyBuilder.build()
                                    Downloader.upload(token, filePath, multipartBody, this)
                                } else {
                                    handler.sendEmptyMessage(1)//关闭弹窗
                                    Toast.makeText(this, "请上传小于10M的文件！", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }

                    102 -> {
                        // With null data nothing is uploaded and no callback is sent from here.
                        if (data != null) {
                            // Documents are resolved through getFileFromUri rather than
                            // getRealPathFromUri and sent as application/octet-stream.
                            val file = FileUtils.getFileFromUri(this, data.data)
                            if (file.length() < maxFileSizeBytes(fileSize)) {
                                val multipartBody =
                                    MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart("ocrType", codeType)
                                        .addFormDataPart("type", uploadType)
                                        .addFormDataPart(
                                            "file", file.name,
                                            RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
                                        ).build()
                                Downloader.upload(token, filePath, multipartBody, this)
                            } else {
                                handler.sendEmptyMessage(1)//关闭弹窗
                                Toast.makeText(this, "请上传小于10M的文件！", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    100 -> {
                        // Result of CameraActivity started by openCodeCamera; without a "path"
                        // extra nothing is uploaded.
                        if (data?.hasExtra("path") == true) {
                            val resultPath = data.getStringExtra("path")!!
                            val fileResource = File(resultPath)
                            if (fileResource.length() < maxFileSizeBytes(fileSize)) {
                                val multipartBody =
                                    MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart("ocrType", codeType)
                                        .addFormDataPart("type", uploadType)
                                        .addFormDataPart(
                                            "file", fileResource.name, RequestBody.create(
                                                "application/json; charset=utf-8".toMediaTypeOrNull(), fileResource
                                            )
                                        ).build()
                                Downloader.upload(token, filePath, multipartBody, this)
                            } else {
                                handler.sendEmptyMessage(1)//关闭弹窗
                                Toast.makeText(this, "请上传小于10M的文件！", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }

            RESULT_CANCELED -> {
                //取消回调
                if (sourceType != 0) {
                    var backNews = ""
                    // Like sendResultToWeb, the record starts with 0 and carries the cancel text
                    // as its third argument.
                    val bean = jsStringLiteral(BackBeanUtile.callBackRemoteRecord(0, "", "取消文件获取！"))
                    if (sourceType == 1 || sourceType == 2) {
                        if (codeType == "2") {
                            backNews = "javascript:codePhotoCallback($bean)"
                        } else if (codeType == "3") {
                            backNews = "javascript:codePhotoCallback($bean)"
                        }
                    } else if (sourceType == 3) {
                        backNews = "javascript:photoSelectCallback($bean)"
                    } else if (sourceType == 4) {
                        backNews = "javascript:fileManageCallback($bean)"
                    } else if (sourceType == 5) {
                        backNews = "javascript:cameraUtilCallback($bean)"
                    }
                    loadUrlAsync(backNews)
                    sourceType = 0
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; the two-press exit applies only when there is
            // no page to go back to.
            if (wv != null && wv.canGoBack()) {
                wv.goBack()
            } else {
                // Example: a press at t=0 shows the toast and records the time; a press at 1500 ms
                // exits, while one at 2500 ms shows the toast again and resets the time.
                if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                    // 如果两次返回操作之间的时间间隔小于等于2秒，退出应用
                    finish()
                    // exitProcess ends the whole process after finish, not just this activity.
                    exitProcess(0)
                } else {
                    // 第一次返回操作，记录当前时间
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                    lastBackPressTime = System.currentTimeMillis()
                }
            }
        }
        // false is returned for every key, including a back press handled above.
        return false
    }

    /**
     * 设置空的VmPolicy，关闭文件Uri暴露检测
     */
    fun disableFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()


    }

    /**
     * Runs on the main looper, so its cases may touch the WebView and popup whatever thread sends
     * the message. It is handed to JsBridge in initView; this class itself sends only messages 0
     * and 1.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    showPopupWindow()
                }

                1 -> {
                    dismissPopupWindow()
                }
                2 -> {
                    // Case 2 reads the address from the message bundle; a missing key turns into
                    // the text "null" through toString.
                    val address = msg.data.getString("address")
                    wv.loadUrl(address.toString())
                }
                3 -> {
                    // Case 3 passes the "num" bundle value to the popup only when one exists;
                    // getInt yields 0 if the key is missing.
                    popupWindow?.updateProgress(msg.data.getInt("num"))
                }

                4 -> {
                    Toast.makeText(this@MainActivity, "更新失败，请重新下载", Toast.LENGTH_SHORT).show()
                }

                5 -> {
                    // Case 5 expects msg.obj to be a File; any other object throws
                    // ClassCastException.
                    val file = msg.obj as File
                    var intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // From Android 7 a FileProvider content URI is used, with the package name as
                    // authority, so a provider with exactly that authority must be declared and
                    // must cover the file's location, or getUriForFile throws
                    // IllegalArgumentException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判断版本是否在Android7.0以上
                        val authority = applicationContext.packageName
                        val contentUri =
                            FileProvider.getUriForFile(this@MainActivity, authority, file)
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                        intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                    } else {
                        intent.setDataAndType(
                            Uri.fromFile(file),
                            "application/vnd.android.package-archive"
                        )
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 显示弹窗
     * */
    fun showPopupWindow() {
        // The null check keeps repeated message 0 from stacking popups; the popup is anchored
        // below the WebView.
        if (popupWindow == null) {
            popupWindow = DownloadPopup(this)
            popupWindow?.showAsDropDown(wv)
        }
    }

    /**
     * 关闭弹窗
     * */
    fun dismissPopupWindow() {
        // Only a popup that is showing is dismissed and cleared; otherwise the reference is left
        // as it is.
        if (popupWindow != null && popupWindow!!.isShowing()) {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }

    /**
     * 文件大小
     * */
    fun maxFileSizeBytes(sizeMB: Int): Long {
        // The product is computed in Int and widened afterwards: 10 gives 10485760, while a sizeMB
        // of 2048 or more wraps before the conversion.
        return (sizeMB * 1024 * 1024).toLong()
    }

    /**
     * 将值转为单引号包裹的JS字符串字面量
     * */
    private fun jsStringLiteral(value: Any?): String {
        // Builds a single-quoted JavaScript string literal from value.toString(), so null becomes
        // the text null. Example: it's becomes 'it\'s', and a line break becomes \n inside the
        // quotes.
        val text = value.toString()
        val sb = StringBuilder("'")
        for (c in text) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\'' -> sb.append("\\'")
                c == '"' -> sb.append("\\\"")
                c == '\n' -> sb.append("\\n")
                c == '\r' -> sb.append("\\r")
                // % is written as \x25, which JavaScript reads back as a percent sign, so the
                // javascript: URL carries no raw percent sequences.
                c == '%' -> sb.append("\\x25")
                c < ' ' || c == '\u2028' || c == '\u2029' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        sb.append("'")
        return sb.toString()
    }

    /**
     * These getters let code holding this activity, such as the bridge, start the permission
     * requests whose results the launchers above record and report.
     */
    fun getPhotoLauncher(): ActivityResultLauncher<String> {
        return photoLauncher
    }

    fun getRecordingLauncher(): ActivityResultLauncher<String> {
        return recordingLauncher
    }

    fun getCallPhoneLauncher(): ActivityResultLauncher<Array<String>> {
        return callPhoneLauncher
    }

    fun getStorageLauncher(): ActivityResultLauncher<Array<String>> {
        return storageLauncher
    }

    fun getMultiPermissionLauncher(): ActivityResultLauncher<Array<String>> {
        return multiPermissionLauncher
    }

    companion object {
        /** The portal's first page; JsBridge takes an update from its site alone. */
        const val PORTAL_URL = "https://app.portal.example"
    }
}
