// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): ApprovalType.
package com.kakao.auth;

public enum ApprovalType {INDIVIDUAL}
