/*
 * Checks whether the app currently holds the camera, record-audio and external-storage
 * permissions, using ContextCompat on API 23 and later and PermissionChecker below it. Each check
 * only asks; none requests a permission.
 */
package com.prirelix.trust.utlis

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

object PermissionUtlis {
    fun getCamera(c: Context):Boolean {
           // The permission counts as held for any result other than PERMISSION_DENIED, not only
           // for PERMISSION_GRANTED.
           var res =    if(Build.VERSION.SDK_INT>=23){
                PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA)
            }else{
                //兼容低版本
                PackageManager.PERMISSION_DENIED != PermissionChecker.checkSelfPermission(c, Manifest.permission.CAMERA)
            }
            return res;
    }
    //录音权限
    fun getRecord(c: Context):Boolean{
        // Same rule as getCamera, applied to RECORD_AUDIO.
        var res =    if(Build.VERSION.SDK_INT>=23){
            PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO)
        }else{ //兼容低版本
            PackageManager.PERMISSION_DENIED != PermissionChecker.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO)
        }
        return  res
    }
    //sd存储权限
    fun getStorage(c:Context):Boolean {
        // Both read and write must be non-denied; if either returns PERMISSION_DENIED the method
        // returns false.
        var hasWritePermission:Int;
        var  hasReadPermission:Int;
        if(Build.VERSION.SDK_INT>=23){
            hasWritePermission =  ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            hasReadPermission =  ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE)
        }else{ //兼容低版本
             hasWritePermission =  PermissionChecker.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
             hasReadPermission =  PermissionChecker.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return PackageManager.PERMISSION_DENIED != hasWritePermission && PackageManager.PERMISSION_DENIED != hasReadPermission
    }

}
