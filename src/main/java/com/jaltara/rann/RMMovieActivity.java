/*
 * Plays one movie full-screen on black, in a centred view whose height comes from the TOP and
 * BOTTOM extras. onCreate resolves the FILENAME extra to a raw-resource or file URI. onResume
 * calls Play, which seeks to the saved position and starts playback, and onPause saves that
 * position and stops. When the SKIPPABLE extra is true, a finger lift or Back opens a confirm
 * dialog that pauses the movie. YES, or reaching the end, runs Stop, which finishes the activity
 * without a transition, and m_bPopupPresent keeps a second dialog from opening.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.jaltara.btba.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class RMMovieActivity extends Activity
{
	public static final int REQUESTCODE = 12342;
	
	public static final int m_iStandardW = 400;
	public static final int m_iStandardH = 720; 

	private Uri m_MovieUri = null;
	private String m_sFilename = null;
	private String m_sFullpath = null;
	private RMVideoView m_VideoView = null;
	
	/**
	 * True from Play until Stop; onPause saves a resume position only while it is set.
	 */
	private boolean m_bIsPlaying = false;
	/**
	 * Milliseconds to seek to on the next Play; Stop and onDestroy reset it to 0.
	 */
	private int m_iCurPos = 0;
	
	private boolean m_bSkippable = false;
	/**
	 * Set while the skip dialog is showing, so touches and Back don't open another one.
	 */
	boolean m_bPopupPresent = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);

      m_VideoView = new RMVideoView(this);

      Rect rcView = new Rect();
      rcView.left = getIntent().getIntExtra("LEFT", 0);
      rcView.top = getIntent().getIntExtra("TOP", 0);
      rcView.right = getIntent().getIntExtra("RIGHT", 10);
      rcView.bottom = getIntent().getIntExtra("BOTTOM", 10);
      m_bSkippable = getIntent().getBooleanExtra("SKIPPABLE", false);
      
      float fAspect = 1.8f;
      // Width follows height at 1:1.8, e.g. TOP 0 and BOTTOM 720 give a view 720 high and 400
      // wide; LEFT and RIGHT don't affect the size, and with no extras the view is 10 high and 5
      // wide.
      float fWidth = rcView.height() / fAspect;
      RelativeLayout.LayoutParams LParamA = new RelativeLayout.LayoutParams((int) fWidth, rcView.height());
      LParamA.alignWithParent = true;
      LParamA.addRule(RelativeLayout.CENTER_IN_PARENT);

      RelativeLayout layout = new RelativeLayout(this);
      
      layout.setBackgroundColor(Color.BLACK);
      layout.addView(m_VideoView, LParamA);
      
      setContentView(layout);
      m_VideoView.requestFocus();
      
      m_sFilename = getIntent().getStringExtra("FILENAME");
      // The URI is null when the name matches neither a raw resource nor an existing file; Play
      // then does nothing.
      m_MovieUri = GetResourceUri(m_sFilename);
   }
	
	private void AskSkip()
	{
		AlertDialog alertDialog;
		
		// The Material alert theme is only used from Lollipop on; older systems get the default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			alertDialog = new AlertDialog.Builder(
		            this, android.R.style.Theme_Material_Light_Dialog_Alert).create();
		}
		else
		{
			alertDialog = new AlertDialog.Builder(this).create();
		}
		
    	alertDialog.setTitle("Confirm");
		alertDialog.setMessage(getString(R.string.movie_skip_confirm));
    	alertDialog.setCancelable(false);
        
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            	Stop();
            	m_bPopupPresent = false;
            }
        });
        
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	m_VideoView.start();
            	dialog.dismiss();
            	m_bPopupPresent = false;
            }
        });
        
        // Returning true for every key keeps the dialog from handling keys itself; only a Back
        // release acts, resuming playback as NO does.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
                {
                    m_VideoView.start();
                    dialog.dismiss();
                    m_bPopupPresent = false;
                }
                return true;
            }
        });
        
        alertDialog.show();
        
        // Pausing right after show freezes the movie while the user decides.
        m_VideoView.pause();
        m_bPopupPresent = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean bRet = true;
		
		int iAction = ev.getActionMasked();
		  
		// Only the finger lift opens the dialog, so one tap asks once instead of on both down and
		// up.
		if (m_bSkippable == true && iAction == MotionEvent.ACTION_UP && m_bPopupPresent == false)
		{
			AskSkip();
		}
		else
		{
			bRet = super.onTouchEvent(ev);
		}
		
		return bRet;
	}
 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent ev) 
	{
		boolean bRet = true;
		
		// Back is always consumed and never reaches the default handling, so when skipping isn't
		// allowed or the dialog is already open it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (m_bSkippable == true && m_bPopupPresent == false) 
			{
				AskSkip();
			}
		}
		else
		{
			bRet = super.onKeyUp(keyCode, ev);
		}
		
		return bRet;
	}
	
	@Override
	  public void onPause()
	  {
		  super.onPause();
		  
		  if (m_bIsPlaying == true)
		  {
			  // The resume point backs up one second, e.g. 4500 ms is saved as 3500, and 600 ms
			  // gives -400, which is clamped to 0.
			  m_iCurPos = m_VideoView.getCurrentPosition() - 1000;
			  
			  if (m_iCurPos < 0) 
			  {
				  m_iCurPos = 0;
			  }
			  
			  Log.d("RANN", "[FW] Movie player is paused on " + m_iCurPos);
			  m_VideoView.stopPlayback();
		  }
	  }
	  
	  @Override
	  public void onResume() 
	  {
		  super.onResume();
		  
		  Log.d("RANN", "[FW] Movie player is resumed on " + m_iCurPos);
		  // This also runs on the first start, since onResume follows onCreate.
		  Play();
	  }
	  
	  @Override
	  public void onDestroy()
	  {
		  m_bIsPlaying = false;
		  m_iCurPos = 0;
		  
		  super.onDestroy();
	  }

	private Uri GetResourceUri(String sFilename)
	{
		Uri MovieUri = null;
		
		String sFullPath = FilenameUtils.getFullPath(sFilename);
		String sBaseName = FilenameUtils.getBaseName(sFilename);
		
		if (sFullPath.isEmpty() == true)
		{
			int videoId = getResources().getIdentifier(sBaseName, "raw", getPackageName());
			
			if (videoId != 0)
			{
				m_sFullpath = "android.resource://" + getPackageName() + "/raw/" + sBaseName;
				MovieUri = Uri.parse(m_sFullpath);
			}
			else
			{
				MovieUri = null;
			}
		}
		else
		{
			File file = new File(sFilename);
			
			if (file.exists() == true)
			{
				m_sFullpath = file.getAbsolutePath();
				MovieUri = Uri.fromFile(file);
			}
			else
			{
				MovieUri = null;
			}
		}
		
		return MovieUri;
	}

	public void Play()
	{
		if (m_MovieUri != null)
		{
		  if (m_VideoView.isPlaying() == true)
		  {
			  m_VideoView.stopPlayback();
		  }
		  
		  m_VideoView.setVideoURI(m_MovieUri);
		  // Seeking before start lets a resumed movie continue near where onPause left it; a fresh
		  // start seeks to 0.
		  m_VideoView.seekTo(m_iCurPos);
		  
		  
		  m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		  {
	            public void onCompletion(MediaPlayer mp) 
	            {
					// Reaching the end finishes the activity through Stop.
					Stop();
	            }
	      });
		  
    	  m_VideoView.start();
    	  m_VideoView.requestFocus();
    	  
    	  m_bIsPlaying = true;
		}
	}
	
	public void Stop()
	{
		if (m_bIsPlaying == true)
		{
			m_bIsPlaying = false;
			m_iCurPos = 0;
			
			m_VideoView.stopPlayback();
			m_VideoView.clearFocus();
		}
		
		// Finishing happens even when nothing was playing; zero transition animations make the
		// screen close at once.
		finish();
		overridePendingTransition(0, 0);
	}
	
	private class RMVideoView extends VideoView
	{
		public RMVideoView(Context context)
		{
			super(context);
		}
	}

}
