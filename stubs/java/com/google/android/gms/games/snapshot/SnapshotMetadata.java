/* Stand-in for Google Play services' SnapshotMetadata (stubs/): a saved game's unique name and last-modified time. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String m_sUniqueName;
	private final long m_lLastModified;

	SnapshotMetadata(String uniqueName, long lastModified)
	{
		m_sUniqueName = uniqueName;
		m_lLastModified = lastModified;
	}

	public String getUniqueName()
	{
		return m_sUniqueName;
	}

	public long getLastModifiedTimestamp()
	{
		return m_lLastModified;
	}

	// SnapshotMetadataChange only offers EMPTY_CHANGE, so description, played time and cover
	// image are never set: they stay null, -1 (unknown) and null.

	public String getDescription()
	{
		return null;
	}

	public long getPlayedTime()
	{
		return -1;
	}

	public String getCoverImageUrl()
	{
		return null;
	}
}
