/*
 * Holds a title and a clickable flag for a host screen; the title can be set directly or resolved
 * from a string resource.
 */
package com.example.paysdk.base;

import android.content.Context;
import android.support.annotation.StringRes;

public class ActivityTitle {

    private CharSequence title;
    private boolean isClick = false;

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Needs a non-null context; the string is resolved once and stored, so later resource changes
     * are not picked up.
     */
    public void setTitle(final Context context, @StringRes int tId){
        title = context.getResources().getString(tId);
    }

    public ActivityTitle(){};

    public ActivityTitle(CharSequence title){
        this.title = title;
    };

    public ActivityTitle(boolean isClick){
        this.isClick = isClick;
    }

    public ActivityTitle setTitle(CharSequence s){
        title = s;
        return this;
    }
}
