/*
 * Requests and abandons permanent music-stream audio focus for an activity, and declares native
 * methods that hand values back to native code. ResumeAudioFocus and DestroyAudioFocus share the
 * m_bFocusGained flag. The flag turns true only on a granted request and false only on a granted
 * abandon, so a repeated call of either does nothing while the state already matches. The same
 * listener object is used for request and abandon, and a permanent focus loss runs
 * DestroyAudioFocus, clearing the flag so the next ResumeAudioFocus asks again.
 */
package com.jaltara;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class NativeInterface
{
	/**
	 * Stays false after a failed request, so the next ResumeAudioFocus call tries again.
	 */
	private boolean																						m_bFocusGained = false;
	private Activity																					m_Activity;

	
	/**
	 * Implemented by BTBAActivity, whose two NI methods forward straight to ResumeAudioFocus and
	 * DestroyAudioFocus.
	 */
	public interface NativeInterfaceWrapper
	{
		public void NIResumeAudioFocus();
		public void NIDestroyAudioFocus();
	}

	public NativeInterface( Activity activity )
	{
		m_Activity = activity;
	}

	/**
	 * abandonAudioFocus identifies the request by its listener, so both calls must pass this one
	 * field.
	 */
	private AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange( int focusChange )
		{
			switch( focusChange )
			{
				case AudioManager.AUDIOFOCUS_GAIN:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_GAIN" );
				}
				break;

				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_GAIN_TRANSIENT" );
					//	이때는 별 처리를 하지 않는다.
				}
				break;

				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK" );
					//	이때도 별 처리를 하지 않는다.
				}
				break;

				case AudioManager.AUDIOFOCUS_LOSS:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_LOSS" );
					//	Lost Audio Focus -> abandon focus
					DestroyAudioFocus();
				}
				break;

				// Transient losses only log: the flag still says focus is held and nothing is
				// abandoned.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_LOSS_TRANSIENT" );
				}
				break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				{
					Log.d( "RANN", "[onAudioFocusChange] AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK" );
				}
				break;

				default:
					break;
			}
		}
	};
	
	public void ResumeAudioFocus()
	{
		Log.d( "RANN", "[ResumeAudioFocus] called" );
		
		if( !m_bFocusGained )
		{
			AudioManager am = (AudioManager)m_Activity.getSystemService( Context.AUDIO_SERVICE );
			
			// request( Listener, STREAM_MUSIC, permanent gain ) 
			int result = am.requestAudioFocus( audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
	
			Log.d( "RANN", "[ResumeAudioFocus] requested" );
			if( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
			{
				Log.d( "RANN", "[ResumeAudioFocus] AudioFocus requesting success" );
				m_bFocusGained = true;
			}
			else if( result == AudioManager.AUDIOFOCUS_REQUEST_FAILED )
			{
				Log.d( "RANN", "[ResumeAudioFocus] AudioFocus requesting failed" );
			}
		}
	}
	
	public void DestroyAudioFocus()
	{
		Log.d( "RANN", "[DestroyAudioFocus] called" );
		
		if( m_bFocusGained )
		{	
			AudioManager am = (AudioManager)m_Activity.getSystemService( Context.AUDIO_SERVICE );
			int result = am.abandonAudioFocus( audioListener );
	
			Log.d( "RANN", "[DestroyAudioFocus] requested" );
			if( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
			{
				Log.d( "RANN", "[DestroyAudioFocus] AudioFocus abandoning success" );
				m_bFocusGained = false;
			}
			else if( result == AudioManager.AUDIOFOCUS_REQUEST_FAILED )
			{
				Log.d( "RANN", "[DestroyAudioFocus] AudioFocus abandoning failed" );
			}
		}
	}
	
	/**
	 * Implemented in the native library that BTBAActivity loads. GetENV and GetActivity pass their
	 * int arguments back unchanged, and the converters pass the buffer address native code gave
	 * them.
	 */
	public static native void ReturnENV( int lpnEnv );
	public static native void ReturnActivity( int lpnEnv, int lpnActivity, Activity activity );

	public static native void ReturnStr8( byte[] text, int lpnResult );
	public static native void ReturnStr16( byte[] text, int lpnResult );
}
