// A plain stand-in for Facebook Login's LoginResult, used because Facebook's SDK can't be had here.
package com.facebook.login;

/**
 * The answer itself is in AccessToken.getCurrentAccessToken() and Profile.getCurrentProfile().
 */
public class LoginResult {
}
