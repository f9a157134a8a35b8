package com.briletro.jrgc.cfinance.data.remote.model.response

/** Face comparison answer (AppRepository.checkVerify). */
class OcrLiveResponse
