// Stand-in for the Facebook SDK 4.x (share is not rebuilt here): Sharer and its result.
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
