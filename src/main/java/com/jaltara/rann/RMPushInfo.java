/*
 * Serializable holder for one local notification's parameters, carried in Intent extras to
 * RMPushService; toString lists every field for logging.
 */
package com.jaltara.rann;

import java.io.Serializable;

public class RMPushInfo implements Serializable
{
	private static final long serialVersionUID = -4680088826654801575L;

	// for parameters
	public Class<?> m_ActivityClass = null;
	/**
	 * Alarm time in wall-clock milliseconds, passed to AlarmManager as RTC_WAKEUP; zero or less
	 * makes RMPushService cancel the alarm instead.
	 */
	public long m_uiOccurT = 0;

	public String m_sTitle = null;
	public String m_sText = null;

	public String m_sIconName = null;
	public String m_sSmallIconName = null;

	public String m_sSoundName = null;
	
	public String m_sPushID = null;
	
	@Override
	public String toString()
	{
		String sTemp = "";
		sTemp += "m_ActivityClass : " + m_ActivityClass + ", ";
		sTemp += "m_uiOccurT : " + m_uiOccurT + ", ";
		sTemp += "m_sTitle : " + m_sTitle + ", ";
		sTemp += "m_sText : " + m_sText + ", ";
		sTemp += "m_sIconName : " + m_sIconName + ", ";
		sTemp += "m_sSmallIconName : " + m_sSmallIconName + ", ";
		sTemp += "m_sSoundName : " + m_sSoundName + ", ";
		sTemp += "m_sPushID : " + m_sPushID;
		
		return sTemp;
	}
}
