/* Stand-in for Google Play services' Snapshot (stubs/): an opened saved game, its metadata and its contents. */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata m_Metadata;
	private final SnapshotContents m_Contents;

	Snapshot(SnapshotMetadata metadata, SnapshotContents contents)
	{
		m_Metadata = metadata;
		m_Contents = contents;
	}

	public SnapshotContents getSnapshotContents()
	{
		return m_Contents;
	}

	public SnapshotMetadata getMetadata()
	{
		return m_Metadata;
	}
}
