/* Stand-in for Google Play services' SnapshotContents (stubs/): the bytes of an opened saved game, usable until it is committed. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	private byte[] m_Data;
	private boolean m_bClosed = false;

	SnapshotContents(byte[] data)
	{
		m_Data = data;
	}

	/**
	 * Replaces the whole contents. Answers false once the contents are closed.
	 */
	public synchronized boolean writeBytes(byte[] content)
	{
		if (m_bClosed)
		{
			return false;
		}
		m_Data = content.clone();
		return true;
	}

	public synchronized byte[] readFully() throws IOException
	{
		if (m_bClosed)
		{
			throw new IOException("Snapshot contents are closed");
		}
		return m_Data.clone();
	}

	/**
	 * Used by Snapshots when committing: closes the contents and hands over their bytes.
	 */
	synchronized byte[] close()
	{
		if (m_bClosed)
		{
			throw new IllegalStateException("Snapshot contents are already closed");
		}
		m_bClosed = true;
		return m_Data;
	}
}
