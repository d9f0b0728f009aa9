/*
 * Stand-in for the LiteHttp library, which is not served: HttpRequest only names this type.
 */
package com.litesuits.http;

public class LiteHttp {
}
