/* Stand-in for SocialAuth's Android SDK, a sign-in service that no registry serves. */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
