/*
 * Copies the two status keys out of the Alipay result map once, at construction; the getters only
 * read them back.
 */
package com.meltavex.zhangfei.data.model;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 answers: "resultStatus" ("9000" is paid) and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers must handle a null status.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
