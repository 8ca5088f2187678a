/*
 * Carries one attachment entry: the file content as base64 text, an optional bitmap, an id string,
 * a source type, a suffix and a fix time.
 */
package com.pelnerex.localrec.lib.entity;

import android.graphics.Bitmap;

import b1.BitmapAnnotation;

public class AiLogRes {

    /**
     * 文件直接转换为base64码
     */
    public String base64Code;

    @BitmapAnnotation
    public Bitmap bitmap;
    /**
     * 唯一string
     */
    public String fileId;
    /**
     * 来源类型
     */
    public int sourceType = 0;
    /**
     * 格式名
     */
    public String suffix = ".jpeg";
    /**
     * 修复时间
     */
    public String fixTime = "0";
}
