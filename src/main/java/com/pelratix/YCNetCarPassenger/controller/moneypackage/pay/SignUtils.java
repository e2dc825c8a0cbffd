/*
 * Signs a string with RSA over SHA-1. The private key arrives as Base64 of PKCS#8 bytes and is
 * decoded and rebuilt into a key; the content's UTF-8 bytes are then signed and the signature is
 * returned as Base64.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.pay;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单串的 RSA 签名 (SHA1WithRSA, PKCS8 私钥为 Base64)
 */
public class SignUtils {

    public static String sign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP returns the signature as a single line with no line breaks.
            return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a bad key spec or an unknown algorithm, is rethrown
            // unchecked, so callers never get a null signature.
            throw new IllegalArgumentException(e);
        }
    }
}
