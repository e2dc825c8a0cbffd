/*
 * Data holder for a successful journey-request reply: code and msg plus one JourSuccessInfo,
 * filled by the full constructor or by setters.
 */
package com.pelratix.YCNetCarPassenger.bean;

public class JourneyReqSucess {

    private String code;
    private String msg; //操作成功
    private JourSuccessInfo response;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JourSuccessInfo getResponse() {
        return response;
    }

    public void setResponse(JourSuccessInfo response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // Embeds response through its own toString, or "null" when unset.
        return "JourneyReqSucess [code=" + code + ", msg=" + msg + ", response=" + response + "]";
    }

    /**
     * Leaves all three fields null until setters run.
     */
    public JourneyReqSucess() {
        super();
    }

    public JourneyReqSucess(String code, String msg, JourSuccessInfo response) {
        super();
        this.code = code;
        this.msg = msg;
        this.response = response;
    }
}
