/*
 * Carries an account name, password and country code from a form, plus a separately set flag for
 * remembering the password.
 */
package com.torvidor.login.bean;

/**
 * The account last typed into a login or register form.
 */
public class AccountUser {
    private String account;
    private String password;
    private String countryCode;
    /**
     * False until setSavePassword is called, because the constructor leaves it at its default.
     */
    private boolean savePassword;

    public AccountUser(String account, String password, String countryCode) {
        this.account = account;
        this.password = password;
        this.countryCode = countryCode;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }
}
