package com.jallerex.bsyjhnsitd.entity;

/**
 * Alipay's answer, filled key by key through its setters: "success" is set by setSuccess,
 * "_input_charset" by set_input_charset.
 */
public class PayInfo {

    private String success;
    private String sign;
    private String _input_charset;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String get_input_charset() {
        return _input_charset;
    }

    public void set_input_charset(String _input_charset) {
        this._input_charset = _input_charset;
    }
}
