/*
 * Routes log calls to a changeable set of sinks: the companion is itself a BaseLog, so
 * MsLog.e/w/i/d/v pass through prepareLog into its log, which forwards each message to every
 * registered BaseLog. Sinks live in logList under its lock and are republished as a new array in
 * the volatile logArray, which the logging path reads without locking. DebugLog is the Logcat sink
 * switched by setLogEnable, and findTag and findMethod read caller details from the stack.
 */
package com.pelnerex.ai.commonlib.utils.log

import android.util.Log
import java.util.regex.Pattern

/**
 * 自定义日志收集类
 */
class MsLog  {

    abstract class  BaseLog
    {
        // 匹配匿名类的名称
        private val ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$")

        // Uses the given frame, or else walks a new Throwable's stack past frames of this object's
        // runtime class and of BaseLog, then skips integer more frames (null counts as 0). Returns
        // the simple class name, e.g. com.a.Foo$1 gives Foo, or an empty string if no frame
        // remains.
        fun findTag(
            element: StackTraceElement? = null, integer: Int? = 0
        ): String {
            var skip = integer ?: 0
            // 记录最终使用的堆栈跟踪信息
            val targetElement: StackTraceElement? = if (element == null) {
                val stackArray = Throwable().stackTrace
                var foundElement: StackTraceElement? = null
                for (stackElement in stackArray) {
                    // 跳过当前日志类本身
                    if (stackElement.className == javaClass.name || stackElement.className == BaseLog::class.java.name) {
                        continue
                    }
                    // 跳过指定层数后即为调用方所在位置
                    if (skip == 0) {
                        foundElement = stackElement
                        break
                    }
                    skip--
                }
                foundElement
            } else {
                element
            }
            val tag = targetElement?.className?.substringAfterLast('.') // 尝试获取类名，并处理可能的null值
            val matcher = ANONYMOUS_CLASS.matcher(tag ?: "") // Matcher也需要处理tag为null的情况，这里使用空字符串替代
            val resultTag = if (matcher.find()) matcher.replaceAll("") else tag ?: "" // 如果tag为null，最终也返回空字符串
            return resultTag
        }

        private fun prepareLog(priority: Int, tag: String, msg: String) {
            log(priority, tag, msg)
        }

        open fun e(tag: String, msg: String) {
            prepareLog(Log.ERROR, tag, msg)
        }

        open fun w(tag: String, msg: String) {
            prepareLog(Log.WARN, tag, msg)
        }

        open fun i(tag: String, msg: String) {
            prepareLog(Log.INFO, tag, msg)
        }

        open fun d(tag: String, msg: String) {
            prepareLog(Log.DEBUG, tag, msg)
        }

        open fun v(tag: String, msg: String) {
            prepareLog(Log.VERBOSE, tag, msg)
        }

        abstract fun log(priority: Int, tag: String, msg: String)
    }

    class DebugLog : BaseLog()
    {
        private val MAX_LENGTH = 4000 // 单条输出的最大长度，超出部分分段输出
        override fun log(priority: Int, tag: String, msg: String) {
            var tagNew = "MsLog-${tag}"
            var msgNew = msg

            // The check is strict: a message of exactly 4000 chars takes the splitting path, which
            // then prints it as one chunk.
            if (msgNew.length < MAX_LENGTH) {
                Log.println(priority, tagNew, msgNew)
                return
            }

            // Length over MAX_LENGTH truncation record
            var i = 0
            val length = msgNew.length
            while (i < length) {
                var newline = msgNew.indexOf('\n', i)
                newline = if (newline != -1) newline else length
                do {
                    val end = Math.min(newline, i + MAX_LENGTH)
                    val part = msgNew.substring(i, end)
                    Log.println(priority, tagNew, part)
                    i = end
                } while (i < newline)
                i++
            }
        }
    }

    companion object : BaseLog() {

        // 存储所有继承自BaseLog的日志对象
        private val logList = java.util.ArrayList<BaseLog>()

        // 使用volatile关键字保证logArray的可见性
        @Volatile
        private var logArray: Array<BaseLog> = emptyArray()
        // 默认的调试日志实例
        private val debugLog = DebugLog()

        /**
         * Skips only frames of the companion's class, then integer more, and formats the frame as
         * method:name(File:line), or empty if none. With integer = 1, as the release methods pass,
         * release's own frame is skipped, so its caller is named.
         */
        @JvmStatic
        fun findMethod(
            element: StackTraceElement? = null, integer: Int? = 0
        ): String {
            var skip = integer ?: 0
            // 记录最终使用的堆栈跟踪信息
            var targetElement: StackTraceElement? = null

            if (element == null) {
                val stackArray = Throwable().stackTrace
                for (stackElement in stackArray) {
                    // 跳过当前日志类本身
                    if (stackElement.className == javaClass.name) {
                        continue
                    }
                    // 跳过指定层数后即为调用方所在位置
                    if (skip == 0) {
                        targetElement = stackElement
                        break
                    }
                    skip--
                }
            } else {
                targetElement = element
            }

            // 构建包含方法名、文件名和行号的字符串
            val method = if (targetElement != null) "method:${targetElement.methodName}(${targetElement.fileName}:${targetElement.lineNumber})" else ""
            return method
        }

        /**
         * 向日志列表中添加一个日志对象
         * @param log 要添加的日志对象，必须是BaseLog的子类
         */
        @JvmStatic
        fun add(log: BaseLog) {
            // The array is rebuilt on each change rather than mutated; add does not check for
            // duplicates, so a sink added twice gets every message twice.
            synchronized(logList) {
                logList.add(log)
                // 更新数组缓存
                logArray = logList.toTypedArray()
            }
        }

        /**
         * 从日志列表中移除一个日志对象
         * @param log 要移除的日志对象
         */
        @JvmStatic
        fun remove(log: BaseLog) {
            synchronized(logList) {
                logList.remove(log)
                // 更新数组缓存
                logArray = logList.toTypedArray()
            }
        }

        /**
         * 设置是否启用日志
         * @param enable 是否启用日志，true为启用，false为禁用
         */
        @JvmStatic
        fun setLogEnable(enable: Boolean) {
            // The contains check keeps repeated enabling from registering debugLog twice.
            if (enable) {
                // 如果日志列表中不包含debugLog，则添加它
                if (!logList.contains(debugLog)) {
                    add(debugLog)
                }
            } else {
                remove(debugLog)
            }
        }

        /**
         * 记录日志
         * @param priority 日志优先级
         * @param tag 日志标签
         * @param msg 日志消息
         */
        override fun log(priority: Int, tag: String, msg: String) {
            // 遍历日志数组，调用每个日志对象的log方法
            for (log in logArray) {
                // The loop reads logArray once, so an add or remove during it affects only later
                // messages; with no sinks, messages are dropped.
                log.log(priority, tag, msg)
            }
        }

        @JvmStatic
        override fun e(tag: String, msg: String) {
            super.e(tag, msg)
        }

        @JvmStatic
        override fun w(tag: String, msg: String) {
            super.w(tag, msg)
        }

        @JvmStatic
        override fun i(tag: String, msg: String) {
            super.i(tag, msg)
        }

        @JvmStatic
        override fun d(tag: String, msg: String) {
            super.d(tag, msg)
        }

        @JvmStatic
        override fun v(tag: String, msg: String) {
            super.v(tag, msg)
        }

    }

}
