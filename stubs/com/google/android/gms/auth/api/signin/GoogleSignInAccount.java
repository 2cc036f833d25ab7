/*
 * Stand-in for Google Sign-In: there is no account service here, so nobody is signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public String getEmail() {
        return account.name;
    }

    public Account getAccount() {
        return account;
    }
}
