/*
 * Refreshes two account-binding labels on the account screen. For each of two account types it
 * asks the SnsManager for a valid account and marks the matching label bound or unbound. Only a
 * valid type-2 account also starts a friend fetch, with the listener passed as its callback.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.sns.SnsManager;

class AccountBindStateRunnable implements Runnable{
    final AccountManagerActivity.SnsBindListener accountActivity;
    final SnsManager bindManager;
    AccountBindStateRunnable(AccountManagerActivity.SnsBindListener accountActivity, SnsManager bindManager) {
        this.accountActivity = accountActivity;
        this.bindManager = bindManager;
    }

    @Override
    public void run() {
        // A non-null account counts as bound. Each branch sets the label, so a stale state is
        // overwritten on every run.
        if (null != bindManager.getValidAccount(accountActivity.activity, 7)) {
            accountActivity.activity.setBindState(accountActivity.activity.mQQbindText, true);
        } else {
            accountActivity.activity.setBindState(accountActivity.activity.mQQbindText, false);
        }
        if (null != bindManager.getValidAccount(accountActivity.activity,2)) {
            accountActivity.activity.setBindState(accountActivity.activity.mSinabindText, true);
            bindManager.fetchDmFriends(accountActivity.activity, 2, 0, accountActivity);
        } else {
            accountActivity.activity.setBindState(accountActivity.activity.mSinabindText, false);
        }
    }
}
