package com.litesuits.http;

/**
 * Stand-in for the LiteHttp library, which is not served: HttpRequest only names this type.
 */
public class LiteHttp {
}
