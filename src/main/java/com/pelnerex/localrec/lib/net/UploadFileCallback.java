/*
 * Pairs a parsed response callback with upload progress, as multipartUploadFile needs for its
 * single callback.
 */
package com.pelnerex.localrec.lib.net;

public interface UploadFileCallback<T> extends ResponseCallback<T>, ProgressRequestBody.onProgressListener {


}
