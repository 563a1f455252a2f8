/*
 * Activity title that also carries an image URL; update replaces both the title and the URL in one
 * call.
 */
package com.example.paysdk.base;

public class PayActivityTitle extends ActivityTitle {

    /**
     * Null unless set by the two-argument constructor or by update.
     */
    public String imgUrl;

    public PayActivityTitle(CharSequence title, String imgUrl){
        super(title);
        this.imgUrl = imgUrl;
    }

    public void update(CharSequence title, String imgUrl){
        setTitle(title);
        this.imgUrl = imgUrl;
    }

    public PayActivityTitle(String title){
        super(title);
    };

    public PayActivityTitle(boolean isClick){
        super(isClick);
    }

    public PayActivityTitle() {
        super();
    }
}
