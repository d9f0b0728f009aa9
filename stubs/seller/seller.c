/*
 * Stand-in for the native library "seller" behind com.jallerex.config.PayCommonAttribute: the
 * merchant's Alipay partner id and RSA keys are not here, so it gives a stand-in partner id and
 * an RSA key pair made for this stand-in (PKCS#8 private key, X.509 public key, both base64).
 */
#include <jni.h>

static const char *PARTNER = "2088000000000000";

static const char *RSA_PRIVATE =
        "MIICdAIBADANBgkqhkiG9w0BAQEFAASCAl4wggJaAgEAAoGBAM4sZ8sllGuckBun"
        "gaWg4u5hjKcwpgDJGfh6sXwmUDoMPB/zEcvVdEfPtke7H3VyUnh2DjYlFbtSxXUo"
        "pOU3iuyYkpKfc/LgJPe7VlTujaTp3bU+L+2e7GonI6BPPaYuqYC2Z9W9+3KzzYv2"
        "U7LXFNzozxzn5v+ftP7APfBKLaKFAgMBAAECfyUL1ZqrJgAwIbTWZHVec2hiHuPr"
        "2ehKOmBrq3ijaccEa8lR4+C8eihtKlO5S+3OnQMIM4WHJGCEfvaOVxLY6B1IS2JS"
        "ljUNH4ImYmVpBRYueHwBmprIfNV1GVbkFScZAH/RiPzmSnUm6U5esP6naDcgck7G"
        "y3wq1UIRZzvSQ4ECQQD+04cIDZATUdgz634cNNpWqCvVXpPDE6Yk9+PYCv2cSEWH"
        "/lx4NwyQ1sR75bodA0L3GSMHn/Ap4TgWf1ekoxP1AkEAzx+Cl4/1gqN8nkZoqRM+"
        "UuPq7eQ2UDPw1gXpCxwnkYTdkmT8aywmdGOIshh2zhfk4uWlKA3z2Dsl0pX2AWHK"
        "UQJAW5alatSNGxSIk6ipa/PnIcxR7N+QVkYCqjjakHTq0Df9nbJjg+WtQ4WdmzZn"
        "XTQl5nAHch8fD75eDV/5nTfr3QJBAKkTNc13LJi50C57l0/9b3DGsK4FDvkljUGI"
        "jZYOI5a8eQrZ+NubrMBxx9Jp+gF+q880Wz95NEac8eEXnTu/kiECQCyhLF054Fpq"
        "lKpLIMjIGBx9HUAMogsn4/stjhGvAIG6jOB4BQJDCDKk7vafZ/obB9JVKYvtG4jK"
        "0RkB0oRQPNM=";

static const char *RSA_PUBLIC =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOLGfLJZRrnJAbp4GloOLuYYyn"
        "MKYAyRn4erF8JlA6DDwf8xHL1XRHz7ZHux91clJ4dg42JRW7UsV1KKTlN4rsmJKS"
        "n3Py4CT3u1ZU7o2k6d21Pi/tnuxqJyOgTz2mLqmAtmfVvftys82L9lOy1xTc6M8c"
        "5+b/n7T+wD3wSi2ihQIDAQAB";

JNIEXPORT jstring JNICALL
Java_com_jallerex_config_PayCommonAttribute_partner(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, PARTNER);
}

JNIEXPORT jstring JNICALL
Java_com_jallerex_config_PayCommonAttribute_rsaPrivate(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, RSA_PRIVATE);
}

JNIEXPORT jstring JNICALL
Java_com_jallerex_config_PayCommonAttribute_rsaPublic(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, RSA_PUBLIC);
}
