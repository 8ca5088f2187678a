/*
 * Serializable questionnaire question holding its text, type code, answer options, scores and the
 * user's answer, with toString producing JSON through Gson.
 */
package com.pelnerex.ai.commonlib.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class QA implements Serializable {

    /**
     * 单选
     */
    public static final String SINGLE = "1";

    /**
     * 多选
     */
    public static final String MULTIPLE = "2";

    /**
     * 问答题
     */
    public static final String EDIT = "3";

    /**
     * 解析UUID
     */
    public String id;

    /**
     * 题目编号
     */
    public String questionCode;

    public String childQuestionId;

    /**
     * 题号
     */
    public String num;

    /**
     * 题目类型 (1=单选 2=多选 3=问答 )
     */
    public String questionType;

    /**
     * 题目内容
     */
    public String questionContent;

    /**
     * AnswerOption is not imported, so it lives in this same package.
     */
    public List<AnswerOption> answers;

    public String businessType;
    /**
     * 试题备注(内容是解析、关键、规范流程形式展示)
     */

    public String questionRemark;

    /**
     * 标准得分
     */
    public String questionScore;

    /**
     * 服务器打分
     */
    public String serverScore;

    public String createTime;
    public String updateId;
    public String updateTime;
    public String status;

    public String modelAnswer; //模型答案
    /**
     * 相似句UUID
     */
    public String similarId;

    public String userAnswer;// 用户选择的答案

    @Override
    public String toString() {
        // Serialises every instance field, nested answers included; the static type constants are
        // left out, since Gson skips static fields by default.
        return new Gson().toJson(this);
    }
}
