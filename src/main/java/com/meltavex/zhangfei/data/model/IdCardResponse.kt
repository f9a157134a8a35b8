/*
 * Answer of checkIdCard: a plain object without the status envelope.
 */
package com.meltavex.zhangfei.data.model

/** ID-card OCR answer for one side of the card. */
class IdCardResponse {
    /** "front" or "back" */
    var side: String? = null
    var name: String? = null
    var id_card_number: String? = null
}
