// A plain stand-in for Facebook Login's FacebookException, used because Facebook's SDK can't be had here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
