/*
 * Mutable holder for one image attachment, kept as Base64 text or a Bitmap, with file id,
 * orientation flag (default 0), suffix (default ".jpeg") and fixTime (default "0").
 */
package com.chat.selfmsxflib.entity;

import android.graphics.Bitmap;

import b1.BitmapAnnotation;

public class AiLogRes {

    public String base64Code;

    @BitmapAnnotation
    public Bitmap bitmap;
    public String fileId;
    //图片是横向（宽大高小），还是纵向  0 横向， 1 纵向
    public int sourceType = 0;
    public String suffix = ".jpeg";
    public String fixTime = "0";
}
