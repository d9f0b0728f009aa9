package com.jallerex.bsyjhnsitd.https;

/**
 * How a request ended: the server answered, or it could not be reached or gave no JSON.
 */
public enum HttpRequestSate {
    SERVER_FINISH,
    NETWORK_ERROR
}
