/*
 * Immutable portrait-side result: every field is final and set once in the constructor, so a built
 * model cannot change.
 */
package com.pelnerex.ai.selfai.entity.ocr;

/**
 * Description : 身份证人像面结果对象
 */
public class MSIDCardPortraitModel {

    private final String name;
    private final String sex;
    private final String cardNo;
    private final String address;
    private final String cardPortraitImg;//身份证人像面图片

    /**
     * Stores the arguments as given, in the order name, sex, card number, address, image path,
     * with no null or format checks.
     */
    public MSIDCardPortraitModel(String name, String sex, String cardNo, String address, String cardPortraitImg) {
        this.name = name;
        this.sex = sex;
        this.cardNo = cardNo;
        this.address = address;
        this.cardPortraitImg = cardPortraitImg;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getAddress() {
        return address;
    }

    public String getCardPortraitImg() {
        return cardPortraitImg;
    }

    @Override
    public String toString() {
        // Wraps each string in quotes, so a null field shows as 'null'.
        return "MSIDCardPortraitModel{name='" + name + "', sex='" + sex + "', cardNo='" + cardNo
                + "', address='" + address + "', cardPortraitImg='" + cardPortraitImg + "'}";
    }
}
