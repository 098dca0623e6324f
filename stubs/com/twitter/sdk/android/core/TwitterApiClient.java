// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): the API client of a session, no network.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
	private final TwitterSession session;

	public TwitterApiClient(TwitterSession session) {
		this.session = session;
	}

	public AccountService getAccountService() {
		return new AccountService(session);
	}
}
