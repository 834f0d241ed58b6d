/* Stand-in for Google Play services' Snapshots (stubs/): saved games kept as named slots in memory. */
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots
{
	public static final int DISPLAY_LIMIT_NONE = -1;
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

	private static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";
	private static final String EXTRA_TITLE = "com.google.android.gms.games.TITLE";
	private static final String EXTRA_ALLOW_ADD = "com.google.android.gms.games.ALLOW_ADD";
	private static final String EXTRA_ALLOW_DELETE = "com.google.android.gms.games.ALLOW_DELETE";
	private static final String EXTRA_MAX_SNAPSHOTS = "com.google.android.gms.games.MAX_SNAPSHOTS";

	public interface OpenSnapshotResult
	{
		Status getStatus();

		Snapshot getSnapshot();

		Snapshot getConflictingSnapshot();

		String getConflictId();
	}

	public interface CommitSnapshotResult
	{
		Status getStatus();
	}

	/**
	 * The stand-in keeps a single copy of each slot, so there is never a conflict.
	 */
	private static class Result implements OpenSnapshotResult, CommitSnapshotResult
	{
		private final Status m_Status;
		private final Snapshot m_Snapshot;

		Result(Status status, Snapshot snapshot)
		{
			m_Status = status;
			m_Snapshot = snapshot;
		}

		@Override
		public Status getStatus()
		{
			return m_Status;
		}

		@Override
		public Snapshot getSnapshot()
		{
			return m_Snapshot;
		}

		@Override
		public Snapshot getConflictingSnapshot()
		{
			return null;
		}

		@Override
		public String getConflictId()
		{
			return null;
		}
	}

	/**
	 * One saved game: its last stored bytes and when they were stored.
	 */
	private static class Slot
	{
		final String m_sName;
		byte[] m_Data = new byte[0];
		long m_lModified = System.currentTimeMillis();

		Slot(String name)
		{
			m_sName = name;
		}
	}

	// Slots by unique name. Every use locks the map.
	private static final Map<String, Slot> s_Slots = new HashMap<String, Slot>();

	/**
	 * An existing slot opens with a copy of its bytes. A missing one is created empty when asked,
	 * otherwise the result is STATUS_SNAPSHOT_NOT_FOUND with no snapshot.
	 */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing)
	{
		client.getConnectedAccount();
		Result result;
		synchronized (s_Slots)
		{
			Slot slot = s_Slots.get(name);
			if (slot == null && createIfMissing)
			{
				slot = new Slot(name);
				s_Slots.put(name, slot);
			}
			if (slot == null)
			{
				result = new Result(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name), null);
			}
			else
			{
				result = new Result(new Status(GamesStatusCodes.STATUS_OK, null), openSlot(slot));
			}
		}
		return new PendingResult<OpenSnapshotResult>(result);
	}

	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
	{
		client.getConnectedAccount();
		synchronized (s_Slots)
		{
			store(snapshot);
		}
		return new PendingResult<CommitSnapshotResult>(new Result(new Status(GamesStatusCodes.STATUS_OK, null), null));
	}

	/**
	 * Closes the snapshot and leaves its slot as it was.
	 */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
	{
		client.getConnectedAccount();
		snapshot.getSnapshotContents().close();
	}

	/**
	 * Stores the chosen snapshot, like commitAndClose, and answers the slot opened afresh.
	 */
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		client.getConnectedAccount();
		Result result;
		synchronized (s_Slots)
		{
			result = new Result(new Status(GamesStatusCodes.STATUS_OK, null), openSlot(store(snapshot)));
		}
		return new PendingResult<OpenSnapshotResult>(result);
	}

	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots)
	{
		client.getConnectedAccount();
		Intent intent = new Intent(ACTION_SELECT_SNAPSHOT);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_ALLOW_ADD, allowAdd);
		intent.putExtra(EXTRA_ALLOW_DELETE, allowDelete);
		intent.putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots);
		return intent;
	}

	/**
	 * The bundle names the chosen slot by its unique name under EXTRA_SNAPSHOT_METADATA.
	 */
	public SnapshotMetadata getSnapshotFromBundle(Bundle extras)
	{
		if (extras == null)
		{
			return null;
		}
		String name = extras.getString(EXTRA_SNAPSHOT_METADATA);
		if (name == null)
		{
			return null;
		}
		synchronized (s_Slots)
		{
			Slot slot = s_Slots.get(name);
			return slot == null ? null : metadataOf(slot);
		}
	}

	// The caller holds the s_Slots lock for the three helpers below.

	private static SnapshotMetadata metadataOf(Slot slot)
	{
		return new SnapshotMetadata(slot.m_sName, slot.m_lModified);
	}

	private static Snapshot openSlot(Slot slot)
	{
		return new Snapshot(metadataOf(slot), new SnapshotContents(slot.m_Data.clone()));
	}

	/**
	 * Closes the snapshot's contents and puts their bytes in its slot, stamped with the current
	 * time.
	 */
	private static Slot store(Snapshot snapshot)
	{
		String name = snapshot.getMetadata().getUniqueName();
		Slot slot = s_Slots.get(name);
		if (slot == null)
		{
			slot = new Slot(name);
			s_Slots.put(name, slot);
		}
		slot.m_Data = snapshot.getSnapshotContents().close();
		slot.m_lModified = System.currentTimeMillis();
		return slot;
	}
}
