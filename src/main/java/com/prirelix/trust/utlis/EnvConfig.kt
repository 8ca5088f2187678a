/*
 * Collects permission request codes, the permission groups requested with them, and the recording
 * directory derived from an activity's private files directory.
 */
package com.prirelix.trust.utlis

import android.Manifest
import com.prirelix.trust.activity.MainActivity

object EnvConfig {
     /**
      * Codes 12 to 15 are distinct, so a permission result can be matched to the request that
      * produced it.
      */
     const val RECORD_AUDIO_CODE = 12
     const val CAMERA_CODE = 13
     const val PHONE_CODE = 14;
     const val SD_PERMISSION_CODE = 15;

     /**
      * Each array is passed as one request; the storage permissions also appear in the audio and
      * camera groups, so a full grant of either group also satisfies SD_PERMISSION.
      */
     val AUDIO_PERMISSION = arrayOf(
         Manifest.permission.RECORD_AUDIO,
         Manifest.permission.WRITE_EXTERNAL_STORAGE,
         Manifest.permission.READ_EXTERNAL_STORAGE
     );

     val CAMERA_PERMISSION = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
     );

     val SD_PERMISSION = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
     )

      val PHONE = arrayOf(
         Manifest.permission.READ_PHONE_STATE,
         Manifest.permission.CALL_PHONE,
         Manifest.permission.READ_CALL_LOG,
         Manifest.permission.WRITE_CALL_LOG,
         Manifest.permission.USE_SIP,
         Manifest.permission.PROCESS_OUTGOING_CALLS
     );

      fun  getSLFilePath(activity:MainActivity, requestId:String): String {
          // filesDir is joined to "hbxt/AnyChat/Recording" with a separator. requestId "abc" gives
          // <filesDir>/hbxt/AnyChat/Recording/abc, and an empty id gives the base path.
          var path = activity.filesDir.absolutePath +  "/hbxt/AnyChat/Recording";
          if(requestId.length==0){
              return path
          }
          return path + "/" + requestId
      }
}
