// A plain stand-in for Facebook Login's FacebookCallback, used because Facebook's SDK can't be had here.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
