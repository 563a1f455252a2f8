package com.example.haiyou_analysis;

public final class R {

    public static final class string {
        public static final int sfd = 0x7f06007d;
    }
}
