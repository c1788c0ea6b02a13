/*
 * Stand-in for TalkingData's TDGAAccount (game analytics SDK), which cannot be had here: one
 * object per account id, each call logged with its arguments under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.HashMap;

public final class TDGAAccount {
	public enum AccountType { ANONYMOUS, REGISTERED }

	public enum Gender { UNKNOWN, MALE, FEMALE }

	private static final HashMap<String, TDGAAccount> accounts = new HashMap<String, TDGAAccount>();

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "setAccount: " + accountId);
		TDGAAccount account = accounts.get(accountId);
		if (account == null) {
			account = new TDGAAccount(accountId);
			accounts.put(accountId, account);
		}
		return account;
	}

	public void setAccountType(AccountType accountType) {
		Log.i(TalkingDataGA.TAG, accountId + " setAccountType: " + accountType);
	}

	public void setAccountName(String accountName) {
		Log.i(TalkingDataGA.TAG, accountId + " setAccountName: " + accountName);
	}

	public void setLevel(int level) {
		Log.i(TalkingDataGA.TAG, accountId + " setLevel: " + level);
	}

	public void setGender(Gender gender) {
		Log.i(TalkingDataGA.TAG, accountId + " setGender: " + gender);
	}
}
