package com.pelnerex.localrec.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The prompts that are synthesised with a process: file name to text. The two fixed prompts of
 * the record screen come first; TTSBean adds the process's own.
 */
public class PromptConfig {
    public static Map<String, String> PromptMap = new LinkedHashMap<>();

    static {
        PromptMap.put("local_tts_001.wav", "没有听清您的回答，请再说一遍");
        PromptMap.put("local_tts_004.wav", "调试模式已开启，请按提示操作");
    }
}
