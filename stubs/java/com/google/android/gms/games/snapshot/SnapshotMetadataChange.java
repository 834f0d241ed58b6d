/* Stand-in for Google Play services' SnapshotMetadataChange (stubs/): only the change that leaves the metadata as it is. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

	private SnapshotMetadataChange()
	{
	}
}
