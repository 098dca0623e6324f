// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): the scopes a login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
	final List<Scope> scopes;

	private LineAuthenticationParams(List<Scope> scopes) {
		this.scopes = scopes;
	}

	public static class Builder {
		private List<Scope> scopes;

		public Builder scopes(List<Scope> scopes) {
			this.scopes = scopes;
			return this;
		}

		public LineAuthenticationParams build() {
			return new LineAuthenticationParams(scopes);
		}
	}
}
