// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): CallbackManager. The stand-in answers
// at once, so no activity result is ever waited for.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
