/*
 * Static logging facade over Android's Log. Each message goes to Logcat when isDebug is set, and
 * is appended to a text file in the external storage root when isWriteToLog is set; both flags are
 * shared static state. Most public methods are thin overloads that differ in log level, in whether
 * a tag is given (otherwise DEBUG_TAG), and in whether the caller's class name is prefixed. A
 * second group renders values for debugging: logObjectCollection sends arrays through
 * getArrayDimension, arrayToString and arrayToObject, sends collections and maps through
 * objectToString, then emits the text with d(String). The JSON helpers pretty-print with org.json
 * and then return, log or frame the text.
 */
package com.pelnerex.ai.finance.livingbody.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    /**
     * Tag used by every overload that takes no tag, and by debugError(String,String) for its file
     * line.
     */
    private static final String DEBUG_TAG = "LIVENESS_OCR";
    /**
     * Gate for Logcat output in every overload; printJson and printLine log without consulting it.
     */
    private static boolean isDebug;
    /**
     * Gate for file output, checked by each overload and again inside LogToFile(String,String), so
     * no file write happens through those while it is false.
     */
    private static boolean isWriteToLog = false;
    /**
     * Used by getJsonString and printJson to split and rejoin lines.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Type names that objectToString prints by value, compared case-insensitively with
     * Field.getType().getName(). Primitives appear under their keyword ("int"), so a wrapper such
     * as java.lang.Integer matches nothing and prints as "Object".
     */
    private static final String[] types = new String[]{"int","java.lang.String","boolean","char","float","double","long", "short", "byte"};


    /**
     * 传入二维数组 将二维数组中的值拼接为逗号隔开的字符串
     *
     * @param object 二维数组对象
     * @return Pair<行数,列数> , String 对应的行列数，以及2维数组的每一个元素组成的字符串
     */
    public static Pair<Pair<Integer, Integer>, String> arrayToObject(Object object) {
        // Dispatches on the runtime 2-D array type, and every branch does the same work. The row
        // count comes from length, the column count from the first row only, and each row is
        // rendered by arrayToString followed by "\n". For int[][]{{1,2},{3}} this gives ((2,2),
        // "[1,\t2]\n[3]\n"), so the column count reflects row 0 even though row 1 is shorter.
        StringBuilder builder = new StringBuilder();
        int row;
        int column;
        if (object instanceof int[][]) {
            int[][] array = (int[][]) object;
            row = array.length;
            // An empty outer array yields column 0 and an empty string, and array[0] is never
            // read.
            column = row == 0 ? 0 : array[0].length;
            for (int[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof byte[][]) {
            byte[][] array = (byte[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (byte[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof short[][]) {
            short[][] array = (short[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (short[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof long[][]) {
            long[][] array = (long[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (long[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof float[][]) {
            float[][] array = (float[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (float[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof double[][]) {
            double[][] array = (double[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (double[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof boolean[][]) {
            boolean[][] array = (boolean[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (boolean[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else if (object instanceof char[][]) {
            char[][] array = (char[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (char[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        } else {
            // Any value not matched above is cast to Object[][], so a non-array or a 1-D input
            // throws ClassCastException here. A String[][] passes, since by array covariance it is
            // an Object[][].
            Object[][] array = (Object[][]) object;
            row = array.length;
            column = row == 0 ? 0 : array[0].length;
            for (Object[] anArray : array) {
                builder.append(arrayToString(anArray).second + "\n");
            }
        }
        return Pair.create(Pair.create(row, column), builder.toString());
    }

    /**
     * 将传入的一维数组中的元素按照逗号分隔的方式拼接为字符串
     *
     * @param object 一维数组，支持int[],float[],double[],boolean[],long[],short[],char[],byte[]以及对象数组
     * @return Pair<数组长度,数组元素被逗号分隔的字符串>
     */
    public static Pair arrayToString(Object object) {
        // Same dispatch as arrayToObject but over 1-D arrays. Each element is followed by ",\t",
        // and the pair returned holds the length and the bracketed text.
        StringBuilder builder = new StringBuilder("[");
        int length;
        if (object instanceof int[]) {
            int[] array = (int[]) object;
            length = array.length;
            for (int i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof byte[]) {
            byte[] array = (byte[]) object;
            length = array.length;
            // byte and short elements are widened to int, so they print as signed decimals; a byte
            // -1 prints "-1".
            for (int i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof short[]) {
            short[] array = (short[]) object;
            length = array.length;
            for (int i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof long[]) {
            long[] array = (long[]) object;
            length = array.length;
            for (long i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof float[]) {
            float[] array = (float[]) object;
            length = array.length;
            for (float i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof double[]) {
            double[] array = (double[]) object;
            length = array.length;
            for (double i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof boolean[]) {
            boolean[] array = (boolean[]) object;
            length = array.length;
            for (boolean i : array) {
                builder.append(i + ",\t");
            }
        } else if (object instanceof char[]) {
            char[] array = (char[]) object;
            length = array.length;
            for (char i : array) {
                // char elements append the character itself, not its code, so {'a','b'} gives
                // "[a,\tb]".
                builder.append(i + ",\t");
            }
        } else {
            Object[] array = (Object[]) object;
            length = array.length;
            // Object elements go through objectToString, so an element without its own toString is
            // expanded into its declared fields.
            for (Object i : array) {
                builder.append(objectToString(i) + ",\t");
            }
        }
        // Swaps the last ",\t" for "]". For example, int[]{1, 2} gives "[1,\t2]". With no
        // elements the builder is just "[", and "]" is appended to give "[]".
        return Pair.create(length, builder.replace(Math.max(1, builder.length() - 2), builder.length(), "]").toString());
    }

   /**
    * Logcat gets the caller's simple class name before msg, but the file line omits it. A call
    * with two String arguments resolves to the more specific d(String TAG, String msg) instead.
    */
   public static void d(Object object, String msg) {
        if (isDebug) Log.d(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog) LogToFile(DEBUG_TAG, msg);
    }

    /**
     * Error-level message under DEBUG_TAG, with no null check before Log.e, unlike e(String).
     */
    public static void debugError(String msg) {
        if (isDebug)
            Log.e(DEBUG_TAG, msg);
        if (isWriteToLog) LogToFile(DEBUG_TAG, msg);
    }

    /**
     * Same behaviour as i(String).
     */
    public static void debugInfo(String msg) {
        if (isDebug)
            Log.i(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * As with d(Object,String), the class name reaches Logcat but not the file. object must be
     * non-null when isDebug is set, because getClass() is called on it.
     */
    public static void e(Object object, String msg) {
        if (isDebug)
            Log.e(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * 输出run-time时的一维二维数组、集合或Map的内容和类型等
     *
     * @param object 数组、集合或Map对象,目前支持的数组类型 int[][],float[][],double[][],boolean[][],
     *               long[][], short[][], char[][], byte[][] 及其一维形式
     */
    public static void logObjectCollection(Object object) {
        // Counts collection elements so the last one can be told apart and get no trailing comma.
        int len = 0;
        // Starts from the simple class name, e.g. "int[]" or "ArrayList"; a null object throws
        // NullPointerException here.
        String stringBuilder = object.getClass().getSimpleName();
        if (object.getClass().isArray()) {
            int dimension = getArrayDimension(object);
            if (dimension == 1) {
                Pair pair = arrayToString(object);
                // For int[]{1,2} this turns "int[]" into "int[2] \n{\n" and then appends
                // "[1,\t2]\n}".
                stringBuilder = stringBuilder.replace("[]", "[" + pair.first.toString() + "] \n{\n");
                stringBuilder += pair.second.toString() + "\n}";
            } else if (dimension == 2) {
                Pair pair = arrayToObject(object);
                Pair pairLen = (Pair) pair.first;
                // For an int[2][3] the header becomes "int[2][3] \n{\n", followed by one bracketed
                // line per row.
                stringBuilder = stringBuilder.replace("[][]", "[" + pairLen.first.toString() + "][" + pairLen.second.toString() + "] \n{\n");
                stringBuilder += pair.second.toString() + "\n}";
            } else {
                // Arrays of three or more dimensions produce null, which is then passed to
                // d(String).
                stringBuilder = null;
            }
        } else if (object instanceof Collection) {
            Collection list = (Collection) object;
            stringBuilder = String.format("%s size = %d \n[\n", stringBuilder, list.size());
            // An empty collection keeps only the "size = 0" header line, with no closing bracket.
            if (!list.isEmpty()) {
                for (Object obj : list) {
                    // Each element prints as "[index]:text", with ",\n" after all but the last; a
                    // list of "a","b" gives "[0]:a,\n[1]:b\n".
                    stringBuilder += String.format("[%d]:%s%s",
                            len, objectToString(obj), (len < list.size() - 1) ? ",\n" : "\n");
                    len++;
                }
                stringBuilder += "\n]";
            }
        } else if (object instanceof Map) {
            stringBuilder += " \n{\n";
            Map<Object, Object> map = (Map<Object, Object>) object;
            // Each key is looked up again with get, and entries print in the map's own iteration
            // order.
            for (Object key : map.keySet()) {
                stringBuilder += String.format("[%s -> %s]\n", objectToString(key), objectToString(map.get(key)));
            }
            stringBuilder += "}";
        } else {
            // Values that are not an array, Collection or Map also end as null passed to
            // d(String).
            stringBuilder = null;
        }
        // Output goes through d(String), so it uses DEBUG_TAG and both gates.
        d(stringBuilder);
    }

    /**
     * 将传入的Object 对象转换为 ClassName{[name1=value1,..]} 的形式
     *
     * @param obj 任意类型的 Java 对象值
     * @param <T> 任意类型
     */
    private static <T> String objectToString(T obj) {
        // A null value yields a fixed placeholder instead of an exception.
        if (obj == null) return "Object{object is null}";
        StringBuilder builder;
        // Only objects whose toString has the default "ClassName@hash" form are expanded by
        // reflection. A class with its own toString, including String and boxed numbers, is
        // returned as is at the end.
        if (obj.toString().startsWith(obj.getClass().getName() + "@")) {
            builder = new StringBuilder(obj.getClass().getSimpleName() + "{");
            // getDeclaredFields covers this class's own fields, static ones included, but not
            // inherited ones.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Needed so private fields can be read by field.get below.
                field.setAccessible(true);
                boolean flag = false;
                for (String type : types) {
                    // Each field is compared with all nine names, and at most one can match, so
                    // each field is appended once.
                    if (field.getType().getName().equalsIgnoreCase(type)) {
                        flag = true;
                        String value = "null";
                        try {
                            Object obj1 = field.get(obj);
                            value = (obj1 == null) ? "null" : obj1.toString();
                        } catch (IllegalAccessException e) {
                            value = e.toString();
                        } finally {
                            // Placed in finally so that a field which fails to read still appears,
                            // with the exception text as its value.
                            builder.append(String.format("%s=%s, ", field.getName(), value));
                        }
                    }
                }
                if (!flag) {
                    // Fields of other types are listed by name with "Object" in place of a value,
                    // so nested objects are not expanded.
                    builder.append(String.format("%s=%s, ", field.getName(), "Object"));
                }
            }
            // A class with no declared fields gives "Name{}".
            if (fields.length == 0) return builder.append("}").toString();
            // Replaces the comma of the final ", " with "}", leaving the trailing space: fields
            // x=3 and y=4 give "Point{x=3, y=4} ".
            return builder.replace(builder.length() - 2, builder.length() - 1, "}").toString();
        }
        return obj.toString();
    }

    public static int getArrayDimension(Object object) {
        // Relies on an array's default toString, which begins with one '[' per dimension; an
        // int[][] prints starting with "[[I@", giving 2.
        String objectString = object.toString();
        int rank = 0;
        for (int i = 0; i < objectString.length(); i++) {
            // Counts only leading '[' characters. A non-array whose toString starts with '[' (a
            // List's, for example) would also count, so logObjectCollection calls this only after
            // isArray().
            if (objectString.charAt(i) == '[') {
                rank++;
            } else {
                break;
            }
        }
        return rank;
    }

    /**
     * Info-level form of d(Object,String): class name in Logcat, plain msg in the file.
     */
    public static void i(Object object, String msg) {
        if (isDebug) {
            Log.i(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
        }
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * Unlike d, i and e with an object, this writes the class-name prefix to the file as well.
     */
    public static void v(Object object, String msg) {
        if (isDebug)
            Log.v(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
    }

    /**
     * Logs only the simple class name of object, with no message; a single String argument
     * resolves to w(String) instead.
     */
    public static void w(Object object) {
        if (isDebug) {
            Log.w(DEBUG_TAG, object.getClass().getSimpleName());
        }
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, object.getClass().getSimpleName());
    }

    /**
     * The class-name prefix is written to both Logcat and the file.
     */
    public static void w(Object object, String msg) {
        if (isDebug)
            Log.w(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, object.getClass().getSimpleName() + ": " + msg);
    }

    /**
     * Logcat uses the given TAG, but the file line is written under DEBUG_TAG.
     */
    public static void debugError(String TAG, String msg) {
        if (isDebug)
            Log.e(TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }


    /**
     * Private, so this class of static members cannot be instantiated from outside.
     */
    private LogManager() {
    }


    public static void e(String msg) {
        // A null msg is skipped for Logcat only; the file still receives DEBUG_TAG + ":null" when
        // isWriteToLog is set.
        if (isDebug && msg != null) {
            Log.e(DEBUG_TAG, msg);
        }
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    public static void e(String msg, Object... args) {
        // Formatted before either gate is checked, so a bad format string throws even with both
        // outputs off. A two-String call such as e("a","b") resolves to e(String TAG, String msg)
        // instead.
        String message = String.format(msg, args);
        if (isDebug && message != null)
            Log.e(DEBUG_TAG, message);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, message);
    }

    /**
     * logObjectCollection, formatJson and the close handlers in LogToFile(String,String) all
     * report through this method.
     */
    public static void d(String msg) {
        if (isDebug)
            Log.d(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    public static void i(String msg) {
        if (isDebug)
            Log.i(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * Same behaviour as warnInfo(String).
     */
    public static void w(String msg) {
        if (isDebug)
            Log.w(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * The caller's tag is used for both the Logcat line and the file line.
     */
    public static void d(String TAG, String msg) {
        if (isDebug)
            Log.d(TAG, msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        if (isDebug)
            Log.i(TAG, msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    public static void v(String TAG, String msg) {
        if (isDebug)
            Log.v(TAG, msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    /**
     * The class-name prefix reaches Logcat only; the file gets just msg.
     */
    public static void d(String TAG, Object object, String msg) {
        if (isDebug)
            Log.d(TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    /**
     * Here the prefix reaches the file too, unlike d and e with a tag and object.
     */
    public static void i(String TAG, Object object, String msg) {
        if (isDebug)
            Log.i(TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(TAG, object.getClass().getSimpleName() + ": " + msg);
    }

    public static void v(String TAG, Object object, String msg) {
        if (isDebug)
            Log.v(TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(TAG, object.getClass().getSimpleName() + ": " + msg);
    }

    public static void w(String TAG, Object object, String msg) {
        if (isDebug)
            Log.w(TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(TAG, object.getClass().getSimpleName() + ": " + msg);
    }

    /**
     * The text is formatted separately for each enabled output, so with both gates on the format
     * runs twice; with both off, args are never formatted.
     */
    public static void e(String TAG, String msg, Object... args) {
        if (isDebug)
            Log.e(TAG, String.format(msg, args));
        if (isWriteToLog)
            LogToFile(TAG, String.format(msg, args));
    }

    /**
     * Formats inside each gate, as e(String,String,Object...) does.
     */
    public static void d(String TAG, String msg, Object... args) {
        if (isDebug)
            Log.d(TAG, String.format(msg, args));
        if (isWriteToLog)
            LogToFile(TAG, String.format(msg, args));
    }

    /**
     * Formats inside each gate, as e(String,String,Object...) does.
     */
    public static void i(String TAG, String msg, Object... args) {
        if (isDebug)
            Log.i(TAG, String.format(msg, args));
        if (isWriteToLog)
            LogToFile(TAG, String.format(msg, args));
    }

    public static void w(String TAG, String msg) {
        if (isDebug)
            Log.w(TAG, msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    /**
     * The class-name prefix reaches Logcat only; the file gets just msg.
     */
    public static void e(String TAG, Object object, String msg) {
        if (isDebug)
            Log.e(TAG, object.getClass().getSimpleName() + ": " + msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    /**
     * Formats inside each gate, as e(String,String,Object...) does.
     */
    public static void w(String TAG, String msg, Object... args) {
        if (isDebug)
            Log.w(TAG, String.format(msg, args));
        if (isWriteToLog)
            LogToFile(TAG, String.format(msg, args));
    }

    public static void warnInfo(String msg) {
        if (isDebug)
            Log.w(DEBUG_TAG, msg);
        if (isWriteToLog)
            LogToFile(DEBUG_TAG, msg);
    }

    /**
     * Calls to e with exactly two String arguments land here, tag first.
     */
    public static void e(String TAG, String msg) {
        if (isDebug)
            Log.e(TAG, msg);
        if (isWriteToLog)
            LogToFile(TAG, msg);
    }

    /**
     * 向SD卡上的 logFile.txt 追加一个空行，传入的参数不会被写入
     *
     * @param msg String
     */
    public static void logToFile(String msg) {
        // Not gated by isWriteToLog. The name "logFile.txt" differs only in letter case from
        // "LogFile.txt", which LogToFile(String,String) uses.
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/logFile.txt";//log日志存放的目录
        File file = new File(fileName);
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing the BufferedWriter flushes the newline and also closes fileWriter, so the
            // later fileWriter.close() has no effect, as Closeable allows.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 使用默认的TAG写入日志文件，是否写入由 isWriteToLog 开关决定
     *
     * @param msg 要写入的信息字符串
     */
    public static void LogToFile(String msg) {
        // Gating happens inside the two-argument form, so this call does nothing while
        // isWriteToLog is false.
        LogToFile(DEBUG_TAG, msg);
    }

    /**
     * 格式化JSON字符串
     *
     * @param jsonStr JSONObject或JSONArray的字符串
     * @return jsonStr
     */
    public static String getJsonString(String jsonStr) {
        StringBuilder builder = new StringBuilder();
        String message;
        try {
            // Only text starting with "{" or "[" is parsed, with four-space indentation. Other
            // text, or text that fails to parse, comes back as given. A null jsonStr throws
            // NullPointerException here.
            if (jsonStr.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                message = jsonObject.toString(4);
            } else if (jsonStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                message = jsonArray.toString(4);
            } else {
                message = jsonStr;
            }
        } catch (JSONException e) {
            message = jsonStr;
        }
        // Splitting and rejoining keeps the text, except that split drops trailing empty pieces:
        // "a" followed by two separators comes back as "a".
        String[] lines = message.split(LINE_SEPARATOR);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            builder.append(line);
            if (i != lines.length - 1) builder.append(LINE_SEPARATOR);
        }
        return builder.toString();
    }

    public static void formatJson(String msg) {
        // Null and "" both log the placeholder.
        if (TextUtils.isEmpty(msg)) {
            d("JSON{json is null}");
            return;
        }
        try {
            // Text starting with neither bracket logs nothing, and a parse error logs the
            // exception text instead of msg.
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                d(jsonObject.toString(4));
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                d(jsonArray.toString(4));
            }
        } catch (JSONException e) {
            d(e.toString());
        }
    }

    /**
     * Log使用Highlight分行打印输出
     *
     * @param tag    The tag of the log
     * @param msg    Jsonstr
     * @param header The header of the log
     */
    public static void printJson(String tag, String msg, String header) {
        String message;
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }
        // Logs at debug level under the given tag without consulting isDebug or isWriteToLog, and
        // a null msg has already failed at startsWith.
        printLine(tag, true);
        // The header becomes the first framed line, and a null header prints "null". Every line,
        // JSON or not, is prefixed with "║ ".
        message = header + LINE_SEPARATOR + message;
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }
        printLine(tag, false);
    }

    /**
     * Logs the top border when isTop and the bottom border otherwise; printJson calls it once for
     * each edge around its lines.
     */
    public static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.d(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }




    /**
     * 日志落地输出到SD卡
     *
     * @param tag     日志的TAG
     * @param message for LogToFile
     */
    public static void LogToFile(String tag, String message) {
        // Checked again here because this method and LogToFile(String) are public and can be
        // called directly.
        if (!isWriteToLog) return;
        // With tag "TAG" and message "hi", this appends the line "TAG:hi" to LogFile.txt at the
        // external storage root, creating the file if needed.
        String logString = tag + ":" + message;
        String fileName =
                Environment.getExternalStorageDirectory().getPath() + "/LogFile.txt";//log日志存放的目录
        File file = new File(fileName);
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);
            writer.write(logString);
            writer.newLine();
            // The streams are closed here on success and again in finally; the repeat closes have
            // no effect, and the finally covers the path where write throws.
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // A failed close is reported through d(String), which tries the file write
                    // again when isWriteToLog is set.
                    d(e.toString());
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    d(e.toString());
                }
            }
        }

    }


}
