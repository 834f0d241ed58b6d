/*
 * Detects the soft keyboard closing by comparing the root view's height with the window's visible
 * frame on each global layout. When the state changes from open to closed, it ends text input
 * through m_InputCtrl with an empty string.
 */
package com.jaltara.rann;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private boolean m_bWasOpened = false;
	
	public View m_RootView = null;
	public RMInputActivity m_InputCtrl = null;
	
	@Override
	public void onGlobalLayout() 
	{
		if( null == m_RootView )
		{
			return;
		}

        final Rect VisibleFrame = new Rect();
        m_RootView.getWindowVisibleDisplayFrame(VisibleFrame);
        
        int Height = m_RootView.getRootView().getHeight();
        // Example: root height 1920 and visible frame 0..1200 give Footer 720, which is above 100
        // and so counts as open; m_InputCtrl must be set before a close is seen.
        int Footer = Height - (VisibleFrame.bottom - VisibleFrame.top);
        
        // IME가 올라오면 100 이상 크다.
		boolean bIsOpened = ( Footer > 100 );
		
        if( m_bWasOpened != bIsOpened ) 
        {
        	m_bWasOpened = bIsOpened;
        	
        	if( false == m_bWasOpened )
        	{
        		m_InputCtrl.finishTextInput("");
        	}	
      }		
	}

};
