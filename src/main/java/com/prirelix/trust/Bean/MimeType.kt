/*
 * Groups common MIME type strings as constructor properties with defaults, so MimeType() gives
 * every value and a named argument can replace any one. IMAGE, VIDEO and AUDIO are wildcard types
 * that match any subtype.
 */
package com.prirelix.trust.Bean

data class MimeType(
    val DOC: String = "application/msword",
    val DOCX: String = "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    val XLS: String = "application/vnd.ms-excel",
    val XLSX: String = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    val PPT: String = "application/vnd.ms-powerpoint",
    val PPTX: String = "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    val PDF: String = "application/pdf",
    val IMAGE: String = "image/*",
    val VIDEO: String = "video/*",
    val AUDIO: String = "audio/*",
    val TEXT: String = "text/plain"
) {
    /**
     * Wraps each value in single quotes. A property added to the constructor must also be added
     * here to appear.
     */
    override fun toString(): String {
        return "MimeType(DOC='$DOC', DOCX='$DOCX', XLS='$XLS', XLSX='$XLSX', PPT='$PPT', PPTX='$PPTX', " +
                "PDF='$PDF', IMAGE='$IMAGE', VIDEO='$VIDEO', AUDIO='$AUDIO', TEXT='$TEXT')"
    }
}
