/*
 * Plain data object for a questionnaire submission: customer and product details, questionnaire
 * name and type, a total score, a verdict and a list of per-item entries. It has only getters,
 * setters and toString, with no validation or derived values. Each ListBean holds one item's
 * option number, options text, score, subject and content. The doc comment after the list field
 * shows sample values for one such item.
 */
package com.pelnerex.ai.commonlib.bean;

import java.util.List;

public class SubmitData {

    private String answerTime;
    private String businessType;
    private String customerName;
    private String customerSerialNumber;
    private String doubleType;
    private String productName;
    private String questionnairesName;
    private String questionnairesType;
    /**
     * Total score as an int; the per-item scores are in ListBean.score.
     */
    private int score;
    private int seatBid;
    private String verdict;
    /**
     * Null until setList is called; toString then prints list=null.
     */
    private List<ListBean> list;
    /**
     * optionNum : B
     * options : 789
     * score : 30
     * subject : 外在礼仪
     * content : 1.答错扣30分
     */

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerSerialNumber() {
        return customerSerialNumber;
    }

    public void setCustomerSerialNumber(String customerSerialNumber) {
        this.customerSerialNumber = customerSerialNumber;
    }

    public String getDoubleType() {
        return doubleType;
    }

    public void setDoubleType(String doubleType) {
        this.doubleType = doubleType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuestionnairesName() {
        return questionnairesName;
    }

    public void setQuestionnairesName(String questionnairesName) {
        this.questionnairesName = questionnairesName;
    }

    public String getQuestionnairesType() {
        return questionnairesType;
    }

    public void setQuestionnairesType(String questionnairesType) {
        this.questionnairesType = questionnairesType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSeatBid() {
        return seatBid;
    }

    public void setSeatBid(int seatBid) {
        this.seatBid = seatBid;
    }

    public String getVerdict() {
        return verdict;
    }

    public void setVerdict(String verdict) {
        this.verdict = verdict;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // String fields are quoted, while the ints score and seatBid are not; the list is printed
        // through each ListBean.toString.
        return "SubmitData{" +
                "answerTime='" + answerTime + '\'' +
                ", businessType='" + businessType + '\'' +
                ", customerName='" + customerName + '\'' +
                ", customerSerialNumber='" + customerSerialNumber + '\'' +
                ", doubleType='" + doubleType + '\'' +
                ", productName='" + productName + '\'' +
                ", questionnairesName='" + questionnairesName + '\'' +
                ", questionnairesType='" + questionnairesType + '\'' +
                ", score=" + score +
                ", seatBid=" + seatBid +
                ", verdict='" + verdict + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * One scored item of the submission, held without checks on its values.
     */
    public static class ListBean {
        private String optionNum;
        private String options;
        /**
         * An int, so a sample score such as 30 is stored as a number, while optionNum and options
         * stay Strings.
         */
        private int score;
        private String subject;
        private String content;

        public String getOptionNum() {
            return optionNum;
        }

        public void setOptionNum(String optionNum) {
            this.optionNum = optionNum;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            // Uses the same format as SubmitData.toString, so nested output reads as one block.
            return "ListBean{" +
                    "optionNum='" + optionNum + '\'' +
                    ", options='" + options + '\'' +
                    ", score=" + score +
                    ", subject='" + subject + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
