// A plain stand-in for TalkingData's TDGAAccount, used because TalkingData's SDK can't be had here.
package com.tendcloud.tenddata;

import android.content.Context;

public class TDGAAccount {

    private static TDGAAccount current;
    private final String accountId;

    public enum AccountType {
        ANONYMOUS
    }

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        current = new TDGAAccount(accountId);
        return current;
    }

    /**
     * The account last set, or null.
     */
    public static TDGAAccount getTDGAccount(Context context) {
        return current;
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.record("setAccountType " + accountId + " " + type);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("setLevel " + accountId + " " + level);
    }
}
