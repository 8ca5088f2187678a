/*
 * Asks for runtime permissions before the liveness screen. start forwards the caller's extras plus
 * a permission list here, and on approval the same extras go on to LivingBodyActivity. A denial
 * instead posts a failure response on the action LivingBodyDetection listens on, and the activity
 * finishes in every path.
 */
package com.pelnerex.ai.finance.livingbody

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.pelnerex.ai.finance.livingbody.util.LivingBodyEventManager
import java.util.ArrayList

/**
 *@Description: 权限申请页面
 */
class PermissionActivity : Activity() {

    /***
     * 版本 >=23 ， 启动申请权限
     * 否则 直接启动
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions?.run {
                // The return leaves onCreate, so the activity stays open until the permission
                // result arrives; below API 23 or with no list, it launches straight away.
                requestPermissions(permissions.toTypedArray(), 11)
                return
            }
        }
        hasGranted()
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This starts as true, so an empty grantResults, as from a cancelled request, counts as
        // granted.
        var allGranted = true
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }
        if (allGranted) {
            hasGranted()
        } else {
            val bundle = Bundle()
            // Code "1099" marks a permission failure, using the same extra key the detection
            // receiver reads.
            bundle.putSerializable("extra_key_result", LivingBodyResponse("1099", getString(R.string.ms_live_error_msg_permission_camera_fail)))
            LivingBodyEventManager.postEvent(this, "com.pelnerex.ai.finance.livingbody.Detection", bundle)
        }
        finish()
    }

    private fun hasGranted() {
        startActivity(Intent(this, LivingBodyActivity::class.java).apply { putExtras(intent) })
    }

    companion object {
        const val EXTRA_PERMISSIONS = "extra_permissions"
        fun start(context: Context, permissions: ArrayList<String>, data: Intent) {
            Intent(context, PermissionActivity::class.java).let {
                it.putExtras(data)
                if (context !is Activity) {
                    // Starting an activity from a non-activity context needs the new task flag.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions)
                context.startActivity(it)
            }
        }
    }
}
