/*
 * Holds a shared Context and the result codes for social-network login, logout, invite and share,
 * with SUCCESS as 1. It also declares the static native callbacks that carry those results to
 * native code.
 */
package com.jaltara.rann;

import android.content.Context;

public class PVSNS 
{
	public static final String LOGTAG = "[PVAccount_Java]";

	/**
	 * Static, so the most recent Initialize call on any instance sets it for all of them.
	 */
	public static Context m_Context = null;

	public static final int SUCCESS 			= 1;
	
	public static final int LOGIN_SNS_CANCEL    = 2022;
	public static final int LOGIN_SNS_FAIL      = 2023;
	
	public static final int LOGOUT_SNS_FAIL     = 2024;
	
	public static final int SNS_INVITE_CANCEL   = 8002;
	public static final int SNS_INVITE_FAIL     = 8003;
	
	public static final int SNS_SHARE_CANCEL    = 8005;
	public static final int SNS_SHARE_FAIL      = 8006;
	
	
	public boolean Initialize(Context parent)
	{
		m_Context 	= parent;
		
		return true;
	}
	
	public void Finalize()
	{
		
	}
	
	static native public void onLoginResult(int result, int type, String gamer_id, String nickname, String token_id, String sns_id, String sns_token, String session);
	static native public void onLogoutResult(int result, int type);
	static native public void onInviteResult(int result, int type, String sns_code, String receiver_id, String message);
	static native public void onShareResult(int result, int type, String sns_code, String message);
}
