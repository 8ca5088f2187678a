/*
 * Immutable record of a customer, their identity documents, a chosen product and term, and a room
 * number. Every property is required, so a caller must supply all eighteen values, including an
 * empty string where a value is unknown.
 */
package com.prirelix.trust.Bean

/**
 * Equality and hashCode compare all eighteen properties, including uuid, so two records that
 * differ only in uuid are not equal.
 */
data class LocalRecordBean(
    val certificateNo: String,// 证件号码
    val customerType: String,
    val expectedRate: String,// 预期收益率
    val idCardBack: String,
    val idCardFront: String,
    val isExclusive: String,// 是否是专属产品
    val prodPeriodName: String,// 产品期限
    val prodPeriodNo: String,// 投资期限编号
    val productName: String,// 产品名称
    val productNo: String,// 产品编号
    val sceneCode: String,// 场景码
    val userName: String,// 客户姓名
    val uuid: String,
    val roomId: Int,// 房间ID
    val phoneNumber: String,
    val address: String,
    val sex: String,
    val validEnd: String
) {
    /**
     * Replaces the generated toString and lists the same eighteen properties in declaration order,
     * quoting strings but not roomId. A property added to the constructor must also be added here,
     * or it will not print.
     */
    override fun toString(): String {
        return "LocalRecordBean(certificateNo='$certificateNo', customerType='$customerType', " +
                "expectedRate='$expectedRate', idCardBack='$idCardBack', idCardFront='$idCardFront', " +
                "isExclusive='$isExclusive', prodPeriodName='$prodPeriodName', prodPeriodNo='$prodPeriodNo', " +
                "productName='$productName', productNo='$productNo', sceneCode='$sceneCode', " +
                "userName='$userName', uuid='$uuid', roomId=$roomId, phoneNumber='$phoneNumber', " +
                "address='$address', sex='$sex', validEnd='$validEnd')"
    }
}
