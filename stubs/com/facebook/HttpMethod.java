// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): HttpMethod.
package com.facebook;

public enum HttpMethod {GET, POST}
