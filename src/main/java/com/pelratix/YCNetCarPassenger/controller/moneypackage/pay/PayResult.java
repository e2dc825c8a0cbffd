/*
 * Holds the resultStatus and result values of a payment answer. They are filled either from a map
 * or by parsing a key={value};key={value} string, and other keys such as memo are dropped.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.pay;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * Keys missing from the map leave the matching field null.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /** PayTask.pay's answer: resultStatus={..};memo={..};result={..} */
    public PayResult(String rawResult) {
        // A part counts only if '={' appears after its first character and the part ends with '}';
        // resultStatus={9000} yields the value 9000.
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            if (eq > 0 && part.endsWith("}")) {
                String value = part.substring(eq + 2, part.length() - 1);
                // resultStatus is tested first because it also starts with "result"; the else-if
                // keeps its value out of result.
                if (part.startsWith("resultStatus")) resultStatus = value;
                else if (part.startsWith("result")) result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
