/*
 * Derives a user id from the device's accounts: names of accounts of type "com.google" are sorted
 * and the first is returned, so the result stays the same while the same accounts exist. With no
 * such account, a fresh random UUID is returned on every call.
 */
package com.quasatia.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UserIdGenerator {

    public static String generateUserId(Context context) {
        final Account[] accounts = AccountManager.get(context).getAccounts();
        List<String> possibleEmails = new ArrayList<>();

        for (Account account : accounts) {
            if ("com.google".equals(account.type)) {
                possibleEmails.add(account.name);
            }
        }

        // Sorting fixes the choice, so names "beta" and "alpha" give "alpha".
        Collections.sort(possibleEmails);

        if (possibleEmails.isEmpty()) {
            return UUID.randomUUID().toString();
        }

        return possibleEmails.get(0);
    }

}
