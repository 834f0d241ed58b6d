/*
 * A GL surface view that uses the activity in the static m_Activity as its renderer, so that field
 * must be assigned before any instance is constructed.
 */
package com.jaltara.rann;

import android.content.Context;
import android.opengl.GLSurfaceView;

class CRMGLSurfaceView extends GLSurfaceView
{
	static RMFrameworkActivity m_Activity;
	
	public	CRMGLSurfaceView(Context context)
	{
		super(context);
		
		this.setRenderer(m_Activity);
	}
}
