/*
 * Holds one product rule record as a mutable bean: a flat set of int switches, numeric settings
 * and audit fields on the outer class, plus a nested presenter portrait that owns a list of
 * resource file entries. Every accessor reads or writes its field directly, with no checks, no
 * derived state and no defaults beyond Java's zero values. Whoever fills and reads the object
 * carries the meaning of every numeric code. Nested objects are held by reference, so edits made
 * through a getter are seen by every holder of the same rule.
 */
package com.pelnerex.localrec.lib.model;

import java.util.List;

/**
 * Every field starts at Java's default until a setter runs: the ints read 0, faceCompareThreshold
 * 0.0f, speechSpeed 0.0, and the two time strings and the portrait read null.
 */
public class ProductBaseRule {


    /**
     * 唯一标识
     */
    private int bid;

    /**
     * 创建人
     */
    private int createId;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 人脸相似度阈值
     */
    private float faceCompareThreshold;

    /**
     * 唯一标识
     */
    private int id;

    /**
     * 是否强制试音:0否，1是
     */

    private int isAuditionTest;
    /**
     * 是否基础检测 0否 1是
     */
    private int isBaseCheck;
    /**
     * 是否广播
     */
    private int isBroadCast;
    /**
     * 是否强制检测:0否，1是
     */
    private int isForceCheck;
    /**
     * 是否执行辅助调试类
     */
    private int isForceDebug;
    /**
     * 是否摆动头像
     */
    private int isHead;
    /**
     * 是否人物质量 0否  1是
     */
    private int isPersonQuality;
    /**
     * 是否远程
     */
    private int isRemote;
    /**
     * 是否截屏 0否 1是
     */
    private int isScene;
    /**
     * 是否自座 0否 1是
     */
    private int isSelfSeat;
    /**
     * 主播虚拟形象
     */
    private MerchantVirtualPortraitBean merchantVirtualPortrait;
    /**
     * 是否理解段落，0不理解，1按标点符号分隔，2为按文字数量分隔
     */
    private int paraGraph;
    /**
     * 处理类型 0 ，1 ，2
     */
    private int processBid;
    /**
     * 录课类型:0语音版录课，1单PPT讲解
     */

    private int recordType;

    /**
     * 远程音音类型
     */

    private int remoteVoiceType;
    /**
     * 屏幕的偏移位置
     */
    private int screenPosition;
    /**
     * 远程语言语速：0.25-4.0
     */
    private double speechSpeed;
    /**
     * 状态 0待审核可编辑、待发布；1待审核不可编辑；2通过；3拒绝。
     */

    private int status;


    /**
     * 更新人
     */

    private int updateId;
    /**
     * 更新时间
     */

    private String updateTime;
    /**
     * 虚拟座驾类型
     */
    private int virtualSeatBid;


    public int getBid() {
        return bid;
    }

    public int getCreateId() {
        return createId;
    }

    /**
     * The timestamp is kept as text and never parsed here, so its format is whatever the producer
     * wrote; updateTime works the same way.
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returned exactly as stored with no range check, so a threshold that was never set reads
     * 0.0f.
     */
    public float getFaceCompareThreshold() {
        return faceCompareThreshold;
    }

    public int getId() {
        return id;
    }

    /**
     * Like the other isX getters, this returns the raw int rather than a boolean, so a value other
     * than 0 or 1 given to the setter comes back unchanged.
     */
    public int getIsAuditionTest() {
        return isAuditionTest;
    }

    public int getIsBaseCheck() {
        return isBaseCheck;
    }

    public int getIsBroadCast() {
        return isBroadCast;
    }

    public int getIsForceCheck() {
        return isForceCheck;
    }

    public int getIsForceDebug() {
        return isForceDebug;
    }

    public int getIsHead() {
        return isHead;
    }

    public int getIsPersonQuality() {
        return isPersonQuality;
    }

    public int getIsRemote() {
        return isRemote;
    }

    public int getIsScene() {
        return isScene;
    }

    public int getIsSelfSeat() {
        return isSelfSeat;
    }

    /**
     * Returns the same portrait object the setter received, or null if none was set; changes made
     * to it are visible through this rule.
     */
    public MerchantVirtualPortraitBean getMerchantVirtualPortrait() {
        return merchantVirtualPortrait;
    }

    /**
     * Returns one of the codes 0, 1 or 2 from the field comment only if the setter was given one;
     * any other int is stored as is. An unset value reads 0, which that comment lists as no
     * paragraph understanding.
     */
    public int getParaGraph() {
        return paraGraph;
    }

    public int getProcessBid() {
        return processBid;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getRemoteVoiceType() {
        return remoteVoiceType;
    }

    public int getScreenPosition() {
        return screenPosition;
    }

    /**
     * Callers must keep this within the documented 0.25 to 4.0 span themselves. The setter stores
     * any double, and a value never set reads 0.0, below that span.
     */
    public double getSpeechSpeed() {
        return speechSpeed;
    }

    /**
     * Uses the same 0 to 3 audit codes as the portrait's own status, but the two fields are
     * separate and nothing here keeps them in step; an unset status reads 0, listed as awaiting
     * review and editable.
     */
    public int getStatus() {
        return status;
    }

    public int getUpdateId() {
        return updateId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getVirtualSeatBid() {
        return virtualSeatBid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Accepts any float, including negatives or values above 1, since nothing here bounds a
     * similarity threshold.
     */
    public void setFaceCompareThreshold(float faceCompareThreshold) {
        this.faceCompareThreshold = faceCompareThreshold;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAuditionTest(int isAuditionTest) {
        this.isAuditionTest = isAuditionTest;
    }

    public void setIsBaseCheck(int isBaseCheck) {
        this.isBaseCheck = isBaseCheck;
    }

    public void setIsBroadCast(int isBroadCast) {
        this.isBroadCast = isBroadCast;
    }

    public void setIsForceCheck(int isForceCheck) {
        this.isForceCheck = isForceCheck;
    }

    public void setIsForceDebug(int isForceDebug) {
        this.isForceDebug = isForceDebug;
    }

    public void setIsHead(int isHead) {
        this.isHead = isHead;
    }

    public void setIsPersonQuality(int isPersonQuality) {
        this.isPersonQuality = isPersonQuality;
    }

    public void setIsRemote(int isRemote) {
        this.isRemote = isRemote;
    }

    public void setIsScene(int isScene) {
        this.isScene = isScene;
    }

    public void setIsSelfSeat(int isSelfSeat) {
        this.isSelfSeat = isSelfSeat;
    }

    public void setMerchantVirtualPortrait(MerchantVirtualPortraitBean merchantVirtualPortrait) {
        this.merchantVirtualPortrait = merchantVirtualPortrait;
    }

    public void setParaGraph(int paraGraph) {
        this.paraGraph = paraGraph;
    }

    public void setProcessBid(int processBid) {
        this.processBid = processBid;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRemoteVoiceType(int remoteVoiceType) {
        this.remoteVoiceType = remoteVoiceType;
    }

    public void setScreenPosition(int screenPosition) {
        this.screenPosition = screenPosition;
    }

    public void setSpeechSpeed(double speechSpeed) {
        this.speechSpeed = speechSpeed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVirtualSeatBid(int virtualSeatBid) {
        this.virtualSeatBid = virtualSeatBid;
    }

    /**
     * Describes the presenter portrait attached to a rule; being a static nested class, it can be
     * built without a ProductBaseRule instance and attached later through
     * setMerchantVirtualPortrait.
     */
    public static class MerchantVirtualPortraitBean {
        /**
         * 动作名称
         */
        private String anchorType;
        /**
         * 唯一标识
         */
        private int bid;
        /**
         * 形象id
         */
        private int merchantBid;
        /**
         * 形象名
         */
        private String name;
        /**
         * 性别  0男, 1女, 2合成
         */
        private int sex;
        /**
         * 语速0-200
         */
        private int speechRate;
        /**
         * 状态，0待审核可编辑、待发布；1待审核不可编辑；2通过；3拒绝。
         */
        private int status;
        /**
         * 示例语音内容
         */
        private String ttsText;

        /**
         * Resource files behind the portrait; null until set, and held by reference, so the list
         * passed to the setter is the very one later returned.
         */
        private List<VirtualPortraitFilesBean> virtualPortraitFiles;
        /**
         * 发音说明(发音人)id
         */
        private int voice;
        /**
         * 语音音量
         */
        private int volume;

        public String getAnchorType() {
            return anchorType;
        }

        public int getBid() {
            return bid;
        }

        public int getMerchantBid() {
            return merchantBid;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        /**
         * The field is documented as 0 to 200, but the setter accepts any int; an unset rate reads
         * 0, the low end of that span.
         */
        public int getSpeechRate() {
            return speechRate;
        }

        public int getStatus() {
            return status;
        }

        public String getTtsText() {
            return ttsText;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through it
         * changes this portrait; callers must check for null before iterating, as nothing
         * initializes the list.
         */
        public List<VirtualPortraitFilesBean> getVirtualPortraitFiles() {
            return virtualPortraitFiles;
        }

        public int getVoice() {
            return voice;
        }

        public int getVolume() {
            return volume;
        }

        public void setAnchorType(String anchorType) {
            this.anchorType = anchorType;
        }

        public void setBid(int bid) {
            this.bid = bid;
        }

        public void setMerchantBid(int merchantBid) {
            this.merchantBid = merchantBid;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Stored as the raw code 0, 1 or 2 from the field comment; other ints are not rejected,
         * and an unset value reads 0.
         */
        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSpeechRate(int speechRate) {
            this.speechRate = speechRate;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTtsText(String ttsText) {
            this.ttsText = ttsText;
        }

        public void setVirtualPortraitFiles(List<VirtualPortraitFilesBean> virtualPortraitFiles) {
            this.virtualPortraitFiles = virtualPortraitFiles;
        }

        public void setVoice(int voice) {
            this.voice = voice;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        /**
         * One resource entry of a portrait: a string id paired with the source code 0, 1 or 2 from
         * the field comment. An unset fileType reads 0, which that comment lists as preset, while
         * an unset fileId reads null.
         */
        public static class VirtualPortraitFilesBean {
            /**
             * 资源id
             */

            private String fileId;

            /**
             * 形象资源上传来源：0预置，1视频，2图片
             */

            private int fileType;


            public String getFileId() {
                return fileId;
            }

            public int getFileType() {
                return fileType;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }

            public void setFileType(int fileType) {
                this.fileType = fileType;
            }
        }
    }
}
