/*
 * Appends log lines to a text file in the log folder: log builds each line on the caller's thread,
 * with thread name, id and time, then queues the write on a single-thread executor that owns the
 * writer. start registers the sink with MsLog; release unregisters it, closes the writer on that
 * executor and uploads the file.
 */
package com.pelnerex.ai.commonlib.utils.log

import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MsLogLocal(val fileName: String): MsLog.BaseLog()
{
    // 定义一个File对象，用于指定日志文件的位置
    private val logFile = File(
        MsFileUtils.getLogFolder(),
        "$fileName.txt"
    )
    // 定义一个SimpleDateFormat实例，用于格式化日志时间；SSS是毫秒
    private val sdf = SimpleDateFormat("yyMMdd HH:mm:ss SSS", Locale.getDefault())

    // 定义一个BufferedWriter实例，用于写入日志文件
    private var writer: BufferedWriter? = null


    private val threadPool: ExecutorService =
        Executors.newSingleThreadExecutor()

    init {
        // Opens the file in append mode, so earlier lines survive; a failure here makes the
        // constructor throw.
        writer = BufferedWriter(FileWriter(logFile, true))
    }

    // 实现BaseLog中的log方法，用于写入日志
    override fun log(priority: Int, tag: String, msg: String) {
        // 获取当前时间并格式化
        val time: String = synchronized(sdf) { sdf.format(System.currentTimeMillis()) }
        // 获取当前线程信息
        val currentThread = Thread.currentThread()
        // Thread details are read here because the write itself runs on the executor's thread.
        val threadId = currentThread.id
        val threadName = currentThread.name
        // 构建日志字符串
        val content = "$threadName $threadId | $time level-$priority $tag : $msg"
        // 使用线程池执行写入操作
        threadPool.execute(object : Runnable {
            override fun run() {
                // One worker runs tasks in submission order, so lines keep call order, and each
                // line is flushed right away.
                try {
                    // 写入日志内容和换行符
                    writer?.write(content)
                    writer?.newLine()
                    // 刷新写入流
                    writer?.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 启动日志
     */
    fun start() {
        MsLog.add(this@MsLogLocal)
    }

    /**
     * 释放日志
     */
    fun release() {
        MsLog.i("MsLogLocal","release,${MsLog.findMethod(integer = 1)}")
        MsLog.remove(this@MsLogLocal)

        // The close waits behind every queued write and get() blocks until it ends; the release
        // message above is written first, as the sink was still registered then.
        if (!threadPool.isShutdown) threadPool.submit(Runnable {
            if (writer != null) {
                writer!!.close()
            }
            writer = null
        }).get()
        threadPool.shutdown()

        DoubleRecordConfig.uploadLogFile()
    }

}
