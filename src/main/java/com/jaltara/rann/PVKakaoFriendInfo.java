/*
 * Plain holder for one friend's data: ID, name as raw bytes, thumbnail URL and three status flags,
 * all unset by default.
 */
package com.jaltara.rann;

public class PVKakaoFriendInfo {
	
	public String m_sID;
	public byte[] m_pszName;
	public String m_sThumbnailUrl;
	public boolean m_bActiveUser;
	public boolean m_bMessageBlock;
	public boolean m_bSupportedDevice;
	
	public PVKakaoFriendInfo() {
		m_sID = null;
		m_pszName = null;
		m_sThumbnailUrl = null;
		m_bActiveUser = false;
		m_bMessageBlock = false;
		m_bSupportedDevice = false;
	}

}
