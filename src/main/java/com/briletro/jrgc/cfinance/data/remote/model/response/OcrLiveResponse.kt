/*
 * Gson fills both numbers from the face-compare JSON; a key that is absent leaves 0.0.
 */
package com.briletro.jrgc.cfinance.data.remote.model.response

/** Face comparison answer (AppRepository.checkVerify): the same face when confidence reaches threshold. */
class OcrLiveResponse {
    var confidence: Double = 0.0
    var threshold: Double = 0.0
}
