/*
 * Picks which one local authenticator the ASM layer may install by rebuilding the shared static
 * ASMProcessor.mAuthPolicy table and marking the first requested policy whose local auth state is
 * 3006 or 3007. getInstance keeps one shared object and rebinds its Context on each call.
 * applyPolicy reads that Context, so getInstance must run before installPolicies. installPolicies
 * maps each policy constant to an authenticator index, and applyPolicy checks that index and sets
 * the flag.
 */
package com.dream.magic.fido.rpsdk.client;

import android.content.Context;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.rpsdk.util.DebugLog;

import java.util.Hashtable;

/**
 * 인증기를 정책으로 설치하게 하는 기능입니다
 */
public class AuthInstallPolicy
{
	private final String tag = getClass().getName();
	private static AuthInstallPolicy instance = null;

	/**
	 * These values are both the keys of mAuthPolicy and the only values installPolicies acts on;
	 * any other value is skipped.
	 */
	public static final int LocalPolicy_FINGERPRINT = 2;
	public static final int LocalPolicy_PASSCODE = 4;
	public static final int LocalPolicy_VOICE = 8;
	public static final int LocalPolicy_PATTERN = 0x80;

	private Context context = null;
	/**
	 * Holds the last policy applyPolicy marked; the starting 0x200 matches none of the four
	 * constants.
	 */
	private int currentPolicy = 0x200;

	public static AuthInstallPolicy getInstance(Context context)
	{
		if (instance == null)
			instance = new AuthInstallPolicy();

		// Rebound on every call, so applyPolicy uses the latest caller's Context.
		instance.context = context;

		return instance;
	}

	/**
	 * 로컬 인증 상태가 잠금(3006, 3007)이면 인증기 인덱스(101 지문, 103 패스코드, 104 패턴, 102 보이스)에 해당하는 정책을 설정한다.
	 */
	private boolean applyPolicy(Hashtable<Integer, Boolean> table, int index)
	{
		boolean result = false;
		int authLock = CommonFunc.getLocalAuthState(context, index);

		if (authLock == 3007 || authLock == 3006)
		{
			result = true;
			if (index == 101)
			{
				table.put(LocalPolicy_FINGERPRINT, true);
				currentPolicy = LocalPolicy_FINGERPRINT;
			}
			else if (index == 103)
			{
				table.put(LocalPolicy_PASSCODE, true);
				currentPolicy = LocalPolicy_PASSCODE;
			}
			else if (index == 104)
			{
				table.put(LocalPolicy_PATTERN, true);
				currentPolicy = LocalPolicy_PATTERN;
			}
			else if (index == 102)
			{
				table.put(LocalPolicy_VOICE, true);
				currentPolicy = LocalPolicy_VOICE;
			}
			else
			{
				// A locked state with an unmapped index marks nothing and reports false.
				return false;
			}
		}

		return result;
	}

	/**
	 * 인증기를 정책으로 설치한다
	 * 
	 * @param policies
	 */
	public final void installPolicies(int... policies)
	{

		try
		{
			// The lookup only checks that the class loads; if it fails, the method returns before
			// mAuthPolicy is touched, leaving any earlier table in place.
			@SuppressWarnings("unused")
			Class<?> cl = Class.forName("com.dream.magic.fido.authenticator.asm.api.ASMProcessorActivity");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		boolean result = false;
		// An empty list also returns without resetting the table.
		if (policies.length <= 0)
		{
			return;
		}

		// A fresh table with all four flags false, so policies not marked in this call read false.
		ASMProcessor.mAuthPolicy = new Hashtable<Integer, Boolean>();
		ASMProcessor.mAuthPolicy.put(LocalPolicy_FINGERPRINT, false);
		ASMProcessor.mAuthPolicy.put(LocalPolicy_PASSCODE, false);
		ASMProcessor.mAuthPolicy.put(LocalPolicy_PATTERN, false);
		ASMProcessor.mAuthPolicy.put(LocalPolicy_VOICE, false);

		for (int i = 0; i < policies.length; i++)
		{

			if (policies[i] == LocalPolicy_FINGERPRINT)
			{
				DebugLog.debug(tag, "=====Install FingerPrint=====");
				result = applyPolicy(ASMProcessor.mAuthPolicy, 101);
			}
			else if (policies[i] == LocalPolicy_PASSCODE)
			{
				DebugLog.debug(tag, "=====Install Passcode=====");
				result = applyPolicy(ASMProcessor.mAuthPolicy, 103);
			}
			else if (policies[i] == LocalPolicy_PATTERN)
			{
				DebugLog.debug(tag, "=====Install Pattern=====");
				result = applyPolicy(ASMProcessor.mAuthPolicy, 104);
			}
			else if (policies[i] == LocalPolicy_VOICE)
			{
				DebugLog.debug(tag, "=====Install Voice=====");
				result = applyPolicy(ASMProcessor.mAuthPolicy, 102);
			}
			else
			{
				result = false;
			}

			// Stops at the first policy applied, so at most one flag ends true; e.g. (2, 4) with
			// the fingerprint state not 3006/3007 falls through to passcode.
			if (result)
			{
				break;
			}
		}

	}
}
