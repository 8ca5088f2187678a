/*
 * Reads a WAV file's header to find its format, where the sample data starts and how long it
 * lasts, then streams the raw samples. The constructor does all parsing through a temporary
 * RandomAccessFile and records the outcome in isParserSuccessed. nextAudio later opens a second
 * handle lazily and seeks past the header, and release closes that handle. Header fields are
 * little-endian, while RandomAccessFile reads big-endian, so multi-byte values are byte-reversed
 * or compared against swapped constants.
 */
package com.pelnerex.localrec.lib.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* @description: wav 音频文件数据读取解析
*/
public class WavFileParser {

    private static final String TAG = "WavFileParser";

    private static final int DATA_INT = 0x64617461;
    private static final int WAVE_INT = 0x57415645;
    private int wavHeadLength = 44; //默认标准wav 的文件头是44，但是 有的包含LIST信息的是44+N个Byte，所以需要结合标准PCM的字节和extrasSize扩展字节
    private boolean isMono; //是否是单声道
    private int mAudioSample; // 音频采样率
    private int mAudioBit;  // 音频采样位数
    /**
     * Stays 0 when no data chunk is found or parsing fails.
     */
    private long mDuration;
    private File mWavFile;//音频文件
    private RandomAccessFile mRaf;
    // 本地录制音频完整性校验
    private boolean isParserSuccessed;  // 音频处理是否完成

    /**
     * 构造函数
     * @param wavFile 传入待解析的文件
     */
    public WavFileParser(File wavFile){
        // Only a missing file escapes as an exception. The format checks below throw inside the
        // try and are caught there, so a bad file just leaves isParserSuccessed false.
        if (!wavFile.exists()){
            throw new IllegalArgumentException("The wav file is not exist.");
        }
        RandomAccessFile raf = null;
        try {
            long fileLength = wavFile.length(); //实际文件大小
            raf = new RandomAccessFile(wavFile, "r");
            // 判断是否为wav格式文件
            raf.seek(8);
            int isWav = raf.readInt();
            if (WAVE_INT != isWav) {
                throw new IllegalArgumentException("This is not a WAV file.");
            }
            raf.seek(16);
            // Size of the fmt chunk body, 16 for plain PCM; it sets where the next chunk starts.
            int formatCsize = Integer.reverseBytes(raf.readInt()); //pcm为正常的数据就是16,但是如果包含另外的其他类型数据，扩展字节可能会不是16
            raf.seek(20);
            // readShort reads big-endian, so the little-endian PCM format code 1 arrives as
            // 0x0100. The channel count at offset 22 is compared the same way, so isMono is true
            // only for one channel.
            int formatTag = raf.readShort();
            if (0x00000100 != formatTag){
                throw new IllegalArgumentException("This is not pcm encode.");
            }
            raf.seek(22);
            formatTag = raf.readShort();
            isMono = (0x00000100 == formatTag);
            raf.seek(24);
            mAudioSample = Integer.reverseBytes(raf.readInt());
            raf.seek(34);
            // Bits per sample, at offset 34; the sample rate at offset 24 is byte-reversed the
            // same way.
            mAudioBit = Short.reverseBytes(raf.readShort());

            // The fmt body starts at offset 20, so the next chunk id sits at 20 + formatCsize,
            // which is 36 in a standard file. Each chunk that is not data adds 8 bytes of id and
            // size plus its body to ADD_OFFSET; for example, a 26-byte LIST chunk moves the next
            // check from 36 to 70. The loop stops once the offset reaches the file length.
            int DATA_OFFSET = 20;   //cSize开始偏移的字节值
            int ADD_OFFSET = 0;
            boolean isDataChecked = false;  //是否找到data块
            int fileDataSize = -1;  //data 块的数据大小
            //跳过data块之前的其他扩展块
            while (DATA_OFFSET + formatCsize + ADD_OFFSET < fileLength){
                raf.seek(DATA_OFFSET + formatCsize + ADD_OFFSET);
                int other = raf.readInt();
                if (DATA_INT == other) {   //这里找到DATA的position
                    isDataChecked = true;
                    break;
                }else { //记录有需要校正的字节数
                    Log.w(TAG, "It is not data, has other extra? :" + other);
                    ADD_OFFSET += 8;
                    int fDataSize = Integer.reverseBytes(raf.readInt());
                    ADD_OFFSET += fDataSize;
                }
            }
            //没有找到data块时 mDuration 保持0L
            if (isDataChecked) {
                // The pointer sits just past the data id, so this reads the data size and leaves
                // the pointer on the first sample, at 44 in a standard file.
                fileDataSize = Integer.reverseBytes(raf.readInt());
                wavHeadLength = (int) raf.getFilePointer(); //这里是下一字节的位置，即header长度
                // Duration in ms: 32000 data bytes at 16000 Hz, 16 bits, mono give
                // 32000*1000/(16000*2*1) = 1000.
                mDuration = fileDataSize * 1000L / (mAudioSample * (mAudioBit / 8) * (isMono ? 1 : 2));
            }
            raf.close();
            mWavFile = wavFile;
            Log.i(TAG, "isMono:" + isMono + ", mAudioSample:" + mAudioSample + ", mAudioBit:" + mAudioBit + ", mDuration:" + mDuration + ", wavHeadLength:" + wavHeadLength);

            // Fails when no data chunk was found or the declared data size is larger than what
            // follows the header: a 1044-byte file with a 44-byte header passes with a size of
            // 1000 but not with 1100.
            if ( (fileDataSize < 0) || ((fileLength - fileDataSize) < wavHeadLength) ){
                //文件音频数据大小异常
                Log.e("MAXF-WAV-PARSER", "fileLength not enough! ==> fileLength:" + fileLength + " ,dataSize:" + fileDataSize);
                isParserSuccessed = false;
            }else {
                isParserSuccessed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isParserSuccessed = false;
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取下一段数据
     */
    public int nextAudio(byte[] buffer){
        // Returns the number of bytes read, -1 at end of file as RandomAccessFile.read does, or 0
        // after an exception. The first call opens the file and skips wavHeadLength bytes, and
        // each later call continues where the last one stopped.
        int result = 0;
        try {
            if (null == mRaf){
                mRaf = new RandomAccessFile(mWavFile, "r");
                mRaf.seek(wavHeadLength);  //丢弃头部
            }
            result = mRaf.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 释放资源
     */
    public void release(){
        // Closing and clearing mRaf means a later nextAudio reopens the file and starts again from
        // the first sample.
        if (null != mRaf){
            try {
                mRaf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRaf = null;
        }
    }

    public int getAudioBit() {
        return mAudioBit;
    }

    public int getAudioSample() {
        return mAudioSample;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isMono(){
        return  isMono;
    }

    public boolean isParserSuccessed(){
        return  isParserSuccessed;
    }
}
