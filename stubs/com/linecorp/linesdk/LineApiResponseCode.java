// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): how a login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {SUCCESS, CANCEL, INTERNAL_ERROR}
