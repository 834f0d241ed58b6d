/*
 * Connects Google Play Games sign-in, achievements and cloud saves to native code. Callers run
 * Init once, then forward activity lifecycle calls (onStart, onStop), activity results (onResult)
 * and the account-permission answer (CheckPermissionResult). Sign-in and sign-out both reconnect
 * the client and finish in onConnected or onConnectionFailed, which read m_enState to decide what
 * to report through PVSNS. A login may first fetch an OAuth token in a background task before
 * reporting. Saves are deflated behind a 4-byte length header into the snapshot "Snapshot-0",
 * loads reverse this, and the results go to native methods.
 */
package com.jaltara.rann;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class PVGooglePlay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Progress of the OAuth token fetch, each constant carrying an int code; onConnected fetches
	 * again unless this is TOKEN_SUCCESS and recent.
	 */
	public enum TOKEN_STATE {
		TOKEN_NONE(0), TOKEN_RETRIEVING(1), TOKEN_SUCCESS(2), TOKEN_ERROR(3);

		private final int m_value;

		TOKEN_STATE(int value) {
			this.m_value = value;
		}

		public int getValue() {
			return m_value;
		}
	};

	/**
	 * Fetches an OAuth access token off the UI thread for the signed-in account, then reports the
	 * login from onPostExecute.
	 */
	private class GetIdTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            String email = Plus.AccountApi.getAccountName(m_GoogleApiClient);
            Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // Space-separated scopes after the "oauth2:" prefix, the form GoogleAuthUtil.getToken
            // takes to return an access token for those scopes.
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/games";
            try {
                token = GoogleAuthUtil.getToken(m_MainActivity.getApplicationContext(), account, scopes);
            } catch (IOException e) {
                Log.d(TAG, "Error retrieving ID token." + e);
            } catch (GoogleAuthException e) {
                Log.d(TAG, "Error retrieving ID token." + e);
            } catch (Exception e) {
                Log.d(TAG, "Error retrieving ID token." + e);
            }

            // Stays null when any exception was caught, which onPostExecute treats as failure.
            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the shared fields are written on the same thread as the
            // connection callbacks.
            if(result != null) {
            	m_sAccessToken = result;
            	m_enAccessTokenState = TOKEN_STATE.TOKEN_SUCCESS;
            	PVSNS.onLoginResult(PVSNS.SUCCESS, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, m_sExtra, "success after renewing token");
            }
            else {
            	m_enAccessTokenState = TOKEN_STATE.TOKEN_ERROR;
            	PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", result);
            }
            // The login request ends here, after the token result, not when onConnected started
            // the task.
            m_enState = GP_STATE.NONE;
        }
    }
	
	/**
	 * Marks which request the next connection callback finishes; both callbacks treat LOGOUT
	 * specially, and any other state follows the login path.
	 */
	public enum GP_STATE {
		NONE(0), LOGIN(1), LOGOUT(2);

		private final int m_enState;
		
		private GP_STATE(int iState) {
			m_enState = iState;
		}
		
		public int GetState() {
			return m_enState;
		}
	};
	
	private GoogleApiClient m_GoogleApiClient = null;
	/**
	 * Request codes onResult switches on; the host activity must pass its activity results through
	 * unchanged for these flows to finish.
	 */
	public static final int RC_SIGN_IN = 9001;
	public static final int RC_SELECT_SNAPSHOT = 9002;
	public static final int REQUEST_ACHIEVEMENTS = 9999;
	public static final int REQUEST_PERMISSION_CODE = 22;
	/**
	 * Cap on conflict resolution rounds in processSnapshotOpenResult.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

	/**
	 * Set while a sign-in resolution screen is open so later connection failures don't start
	 * another; cleared when RC_SIGN_IN returns.
	 */
	private boolean m_bResolvingConnectionFailure = false;
	/**
	 * Allows one resolution attempt per sign-in request; failures without it are reported as a
	 * failed login.
	 */
	private boolean m_bNeedSignInflow = false;
	private String m_sID = "";
	private String m_sName = "";
	private String m_sEmail = "";
	private String m_sAccessToken = "";
	private String m_sExtra = "";
	private static final int APP_STATE_KEY = 0;
	/**
	 * Time of the last token request in milliseconds; zero together with TOKEN_NONE forces a
	 * fetch.
	 */
	private long m_iLastAccessTokenRequestT = 0;
    private TOKEN_STATE m_enAccessTokenState = TOKEN_STATE.TOKEN_NONE;
	
	
	private static final String TAG = "RANN";

	private Activity m_MainActivity = null;
	
	private GP_STATE m_enState = GP_STATE.NONE;
	/**
	 * Caller's ID echoed in every login and logout result; each sign-in or sign-out replaces it.
	 */
	private int m_iCallbackID = 0;
	
	/**
	 * Must run before any other method, since every other method uses the client or activity set
	 * here; the client asks for the Games, Plus, app-state and Drive app-folder scopes in one
	 * connection.
	 */
	public void Init(Activity mainActivity) {
		m_MainActivity = mainActivity;
		
		m_GoogleApiClient = new GoogleApiClient.Builder(mainActivity)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Plus.SCOPE_PLUS_PROFILE)
		.addApi(AppStateManager.API).addScope(AppStateManager.SCOPE_APP_STATE)		
		.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
		.build();		
	}
	
	public void onStart() {
		// Skips connecting when already connected.
		if (!m_GoogleApiClient.isConnected()) {
			m_GoogleApiClient.connect();
		}
	}
	
	public void onStop() {
		if (m_GoogleApiClient.isConnected()) {
			m_GoogleApiClient.disconnect();
		}			
	}
	
	/**
	 * Handles results of the sign-in resolution, snapshot picker and achievements screens; other
	 * request codes are ignored.
	 */
	public void onResult(int requestCode, int resultCode, Intent intent) {
		 switch (requestCode) {
	        case RC_SIGN_IN:
	            m_bResolvingConnectionFailure = false;
	            if (resultCode == Activity.RESULT_OK) {
	            	// Retries the connection after the user resolved the problem; the outcome
	            	// comes again through onConnected or onConnectionFailed.
	            	m_GoogleApiClient.connect();
	            } else {
	            	PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
	            }
	            break;
	        case RC_SELECT_SNAPSHOT:
	        	 Log.d(TAG, "onActivityResult: RC_SELECT_SNAPSHOT, resultCode = " + resultCode);
	
	                if (resultCode == Activity.RESULT_OK) {
	                	// A RESULT_OK with a null intent does nothing and reports nothing.
	                	if (intent != null) {
	                		Bundle extras = intent.getExtras();
	                        SnapshotMetadata snapshotMetadata = Games.Snapshots.getSnapshotFromBundle(extras);
	
	                        if (snapshotMetadata == null) {
	                            Log.d(TAG,"saved_games_select_failure");
	                            displaySnapshotMetadata(null);
	                            return;
	                        }
	
	                        // Extract relevant fields from metadata
	                        String filename = snapshotMetadata.getUniqueName();
	
	                        // Loads the picked snapshot by its unique name, which may differ from
	                        // the default "Snapshot-0".
	                        LoadCloudData(filename);
	                	}
	                } else {
	                    Log.d(TAG, "saved_games_select_cancel");
	                    displaySnapshotMetadata(null);
	                }
			 break;
	          case REQUEST_ACHIEVEMENTS :
	        	  Log.d("rann", "achieve end");
	        	  if(resultCode == 10001)	// signed out from the achievements screen
	        	  {
	        		  Log.d("rann", "logout");
	        		  GooglePlayOpenAchievementError(resultCode, "logout google play");
	        	  }
	        	  
		 }
	}
	
	/**
	 * Clears the cached identity and token, then reconnects with LOGOUT set so the connection
	 * callback, success or failure, runs CallSignOut and reports the logout.
	 */
	public void GooglePlaySignOut(int iCallbackID) {
		m_sID = "";
		m_sName = "";
		m_sEmail = "";
		m_sAccessToken = "";
		m_sExtra = "";
		m_iLastAccessTokenRequestT = 0;
		m_enAccessTokenState = TOKEN_STATE.TOKEN_NONE;
		m_iCallbackID = iCallbackID;
		
		// Disconnecting first makes connect() start a new connection, so a callback follows even
		// if the client was already connected.
		if(m_GoogleApiClient.isConnected()) {
			m_GoogleApiClient.disconnect();
		}
		m_GoogleApiClient.connect();
		m_enState = GP_STATE.LOGOUT;
	}
	
	/**
	 * Needs GET_ACCOUNTS, since the token task builds an Account from the account name.
	 */
	public void GooglePlaySignIn(int iCallbackID) {
		m_iCallbackID = iCallbackID;
		int hasPermission = ContextCompat.checkSelfPermission(m_MainActivity, Manifest.permission.GET_ACCOUNTS);

	    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
	        // The flow resumes only when the permission answer is passed to CheckPermissionResult.
	        ActivityCompat.requestPermissions(m_MainActivity, new String[]{Manifest.permission.GET_ACCOUNTS},	REQUEST_PERMISSION_CODE);
	    }
	    else {
	    	CheckPermissionResult(true);
	    }
		
	}
	
	/**
	 * A denial reports a cancelled login with empty fields; a grant restarts the connection in
	 * LOGIN mode with one resolution attempt allowed.
	 */
	public void CheckPermissionResult(boolean bGranted)
	{
		  if (!bGranted) {
				PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, "", "", "", "", "", "");
		  }
		  else {
				if (m_GoogleApiClient.isConnected()) {
					m_GoogleApiClient.disconnect();
				}
					
				m_bNeedSignInflow = true;
				m_GoogleApiClient.connect();
				m_enState = GP_STATE.LOGIN;
		  }
	}
	
	/**
	 * Signs out of Games, clears the default account, revokes access and disconnects, in that
	 * order; it does nothing unless connected, and exceptions are only logged.
	 */
	private void CallSignOut() {
		try {
			if (m_GoogleApiClient != null && m_GoogleApiClient.isConnected()) {
				Games.signOut(m_GoogleApiClient);
				Plus.AccountApi.clearDefaultAccount(m_GoogleApiClient);
				Plus.AccountApi.revokeAccessAndDisconnect(m_GoogleApiClient);
				m_GoogleApiClient.disconnect();
			}
		}
		catch(Exception e) {
			Log.d(TAG, "LogoutAll Exception. " + e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Finishes a logout when LOGOUT is set; otherwise reads the player's profile and reports a
	 * login, possibly after a token fetch.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if(m_enState==GP_STATE.LOGOUT) {
			m_enState = GP_STATE.NONE;
			CallSignOut();
			PVSNS.onLogoutResult(PVSNS.SUCCESS, m_iCallbackID);
			return;
		}
		
		// A null person makes the login fail with a forced sign-out.
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(m_GoogleApiClient);
		if (currentPerson != null) 
		{
		try {
				m_sID = Plus.AccountApi.getAccountName(m_GoogleApiClient);
				// The account name serves as both ID and email.
				m_sEmail = m_sID;
				m_sName = currentPerson.getDisplayName();
				// m_sExtra holds the person's toString() text, passed on as the login's extra
				// data.
				m_sExtra = currentPerson.toString();
	
				// Reuse a fetched token for up to ten minutes, otherwise request a new one.
				long CurrentT = System.currentTimeMillis();
				// Until a fetch has succeeded (none yet, one failed or still running, or after
				// sign-out) a new token is requested. The window is 10 × 60 × 1000 = 600000 ms, so
				// a reconnect 9 minutes after the last request reports the cached m_sAccessToken,
				// while one at 11 minutes fetches a new token.
				if (m_enAccessTokenState != TOKEN_STATE.TOKEN_SUCCESS || CurrentT - m_iLastAccessTokenRequestT > 10.0f * 60.0f * 1000) {
	            	// Stamped when the request starts, so the ten-minute window counts from the
	            	// start of the fetch, not from its success.
	            	m_iLastAccessTokenRequestT = CurrentT;
	            	m_enAccessTokenState = TOKEN_STATE.TOKEN_RETRIEVING;
	            	new GetIdTokenTask().execute();
				}
				else {
					PVSNS.onLoginResult(PVSNS.SUCCESS, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, m_sExtra, "");
				}			
			}
			catch (Exception e) {
				Log.d(TAG, "Retrive Google Play Info. Exception : "	+ e.toString());
				CallSignOut();
				PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "cannot retrieve user info");				
			}
		}
		else {
			Log.d(TAG, "currentPerson is null");		
			CallSignOut();
			PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "currentPerson is null");
		}		
	}

	/**
	 * Reconnects unless a connection attempt is already running.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		if (!m_GoogleApiClient.isConnecting()) {
			m_GoogleApiClient.connect();
		}
	}

	/**
	 * A logout still reports success on failure; a login either starts one resolution screen or
	 * reports a failed login after signing out.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "GooglePlay connection failed : " + connectionResult);

		if(m_enState==GP_STATE.LOGOUT) {
			m_enState = GP_STATE.NONE;
			CallSignOut();
			PVSNS.onLogoutResult(PVSNS.SUCCESS, m_iCallbackID);
			return;
		}
		
		// A resolution is already on screen; its result arrives through onResult.
		if (m_bResolvingConnectionFailure) {
			return;
		}
		if (m_bNeedSignInflow) {
			m_bNeedSignInflow = false;
			m_bResolvingConnectionFailure = true;
			// BaseGameUtils.resolveConnectionFailure returns false when no resolution could be
			// started, in which case the login is reported as failed at once.
			if (!BaseGameUtils.resolveConnectionFailure(m_MainActivity, m_GoogleApiClient, connectionResult, RC_SIGN_IN, m_MainActivity.getApplicationContext().getString(com.jaltara.btba.R.string.signin_other_error))) {
				m_bResolvingConnectionFailure = false;
				CallSignOut();
				PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "google play connect fail");
			}
		} else {
			m_bResolvingConnectionFailure = false;
			CallSignOut();
			PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "google play connect fail");
		}		
	}		
	
	/**
	 * The achievement ID arrives as EUC-KR bytes and is decoded here; nothing happens when not
	 * connected.
	 */
	public void UnlockAchievement(byte[] aucParam) {
		if (m_GoogleApiClient.isConnected()) {
			String strParam = new String(aucParam, Charset.forName("EUC-KR"));
			Games.Achievements.unlock(m_GoogleApiClient, strParam);
		}
	}
	
	/**
	 * Any failure to open the screen goes to native code with code -1 and the exception message.
	 */
	public void OpenAchievement() {
		try {
			m_MainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_GoogleApiClient), REQUEST_ACHIEVEMENTS);
		}
		catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());	
			GooglePlayOpenAchievementError(-1, e.getLocalizedMessage());
		}
		
	}	
	
	/**
	 * Only logs the metadata; null does nothing.
	 */
	private void displaySnapshotMetadata(SnapshotMetadata metadata) {
        if(metadata != null) {
        	String info = "Source: Saved Games\n" + "Description: " + metadata.getDescription() + "\nName: " + metadata.getUniqueName() + "\nLast Modified: " + metadata.getLastModifiedTimestamp() + "\nPlayed Time: "
					+ metadata.getPlayedTime()+ "\nCover Image URL: " + metadata.getCoverImageUrl();
        	Log.d(TAG, info);
        }
	}
	
	/**
	 * Returns the snapshot for OK or contents-unavailable status, resolves conflicts by keeping
	 * the newer one, and returns null otherwise. Called with 0, it resolves at counts 1, 2 and 3;
	 * a result still in conflict after the third resolve gives null. await() blocks, so it belongs
	 * on a background thread.
	 */
	private Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        Snapshot resolvedSnapshot = null;
        retryCount++;
        int status = result.getStatus().getStatusCode();
        if(status == GamesStatusCodes.STATUS_OK) {
           return result.getSnapshot();
        }
        else if(status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
           return result.getSnapshot();
        }
        else if(status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
           Snapshot snapshot = result.getSnapshot();
           Snapshot conflictSnapshot = result.getConflictingSnapshot();

           // Resolve between conflicts by selecting the newest of the conflicting snapshots.
           resolvedSnapshot = snapshot;

           // On equal timestamps the first snapshot is kept.
           if(snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
              resolvedSnapshot = conflictSnapshot;
           }

           Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(m_GoogleApiClient, result.getConflictId(), resolvedSnapshot).await();

           if(retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
              // Recursively attempt again
              return processSnapshotOpenResult(resolveResult, retryCount);
           }
        }
        return null;
	}
	
	/**
	 * makeSnapshotName(0) gives "Snapshot-0", the slot that both SaveToCloud and LoadCloudData()
	 * use.
	 */
	private String makeSnapshotName(int appStateKey) {
        return "Snapshot-" + appStateKey;
	}
	    
    public void PrintByte(byte[] data) {
	}
	
	// Output layout: 4-byte big-endian uncompressed length, then the deflated data.
	byte[] Compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
     
		deflater.finish();  
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		byte[] buffer = new byte[1024];
		// Drains the deflater in 1024-byte chunks until the whole input is compressed.
		while (!deflater.finished()) {      
			int byteCount = deflater.deflate(buffer);       
			baos.write(buffer, 0, byteCount);      
		}
		deflater.end();
		
		// Big-endian header of the original length, which Decompress reads to size its output; a
		// 3000-byte input starts with 00 00 0B B8.
		byte[] sizeBytes = ByteBuffer.allocate(4).putInt(data.length).array();
		byte[] compressedDataBytes = baos.toByteArray();
        byte[] resultBytes = new byte[sizeBytes.length + compressedDataBytes.length];
        System.arraycopy(sizeBytes, 0, resultBytes, 0, sizeBytes.length);
        System.arraycopy(compressedDataBytes, 0, resultBytes, sizeBytes.length, compressedDataBytes.length);
		Log.d("RANN", "compress");
		PrintByte(resultBytes);
		return resultBytes;
	}	
	
	/**
	 * Returns an empty array for null input, input under 4 bytes, or a negative declared length.
	 * Malformed or short streams throw IOException.
	 */
	byte[] Decompress(byte[] data) throws IOException {	
		if (data == null || data.length < 4) {
			Log.d("RANN", "decompress : invalid data");
			return new byte[0];
		}
		 // separate hunk into 1 int object and a byte array
		byte[] sizeBytes = new byte[4];
		// Everything after the 4-byte header is handed to the inflater as compressed data.
		byte[] compressedDataBytes = new byte[data.length-4];
		System.arraycopy(data, 0, sizeBytes, 0, 4);
		System.arraycopy(data, 4, compressedDataBytes, 0, data.length-4);
		ByteBuffer wrapped = ByteBuffer.wrap(sizeBytes); 
		int decompressedByteCount = wrapped.getInt();
		if (decompressedByteCount < 0) {
			Log.d("RANN", "decompress : invalid size");
			return new byte[0];
		}
		
		// decompress content of compressed byte array
		Inflater inflater = new Inflater();
		inflater.setInput(compressedDataBytes, 0, compressedDataBytes.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			// Each inflate is capped at the bytes still missing, so the output never exceeds the
			// declared length and any extra data is left unread.
			while (baos.size() < decompressedByteCount && !inflater.finished()) {
				int byteCount = inflater.inflate(buffer, 0, Math.min(buffer.length, decompressedByteCount - baos.size()));
				// Stops when the stream runs dry: with header 5 and a stream yielding 3 bytes, the
				// loop breaks and the size check below fails.
				if (byteCount == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				baos.write(buffer, 0, byteCount);
			}
			// A size mismatch is raised as AssertionError only so the catch below turns it into an
			// IOException after freeing the inflater.
			if (baos.size() != decompressedByteCount) {
				throw new AssertionError();
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			inflater.end();
			throw new IOException(e);
		} catch (AssertionError e) {
			e.printStackTrace();
			inflater.end();
			throw new IOException("decompress : short data", e);
		}
		
        inflater.end();
		byte[] decompressedBytes = baos.toByteArray();

		Log.d("RANN", "decompress");
		PrintByte(decompressedBytes);
		return decompressedBytes;
	}
	
	/**
	 * Compresses on the caller's thread, then opens, writes and commits "Snapshot-0" on a
	 * background thread; errors and success go to native methods from that thread.
	 */
	public void SaveToCloud(byte[] data) {
		Log.d("RANN", "SaveToCloud");
		PrintByte(data);
		final byte[] saveBytes = Compress(data);
		
        final String snapshotName = makeSnapshotName(0);

        AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
           @Override
           protected void onPreExecute() { Log.d("RANN", "Updating Saved Game"); }

           @Override
           protected Boolean doInBackground(Void... params) {
              // Open the Snapshot.
        	  Snapshots.OpenSnapshotResult open;
        	  try {
        		  // true creates the snapshot when it does not yet exist.
        		  open = Games.Snapshots.open(m_GoogleApiClient, snapshotName, true).await();        		  
        	  }
        	  catch (Exception e) {
        		  Log.d("RANN", "LoadCloudData error : " + e.getLocalizedMessage());
        		  GooglePlayCloudDataSaveError(-1, e.getLocalizedMessage());
        		  return false;
        	  }
              
              if(!open.getStatus().isSuccess()) {
                 Log.w("RANN", String.format("Could not open Snapshot for update. (%s)",open.getStatus().getStatusMessage()));
   				 GooglePlayCloudDataSaveError(open.getStatus().getStatusCode(), open.getStatus().getStatusMessage());
                 return false;
              }

              // Change data but leave existing metadata
              Snapshot snapshot = open.getSnapshot();
              // Replaces the whole contents with the compressed bytes.
              snapshot.getSnapshotContents().writeBytes(saveBytes);

              // Commit the update to cloud
              Snapshots.CommitSnapshotResult commit =
              Games.Snapshots.commitAndClose(m_GoogleApiClient,
              snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();

              if(!commit.getStatus().isSuccess()) {                
                 Log.w("RANN", String.format("Failed to commit Snapshot. (%s)", commit.getStatus().getStatusMessage()));
                 GooglePlayCloudDataSaveError(commit.getStatus().getStatusCode(), commit.getStatus().getStatusMessage());
                 return false;
              }
              
              // Reported from the background thread before onPostExecute runs.
              GooglePlayCloudDataSaved(true);

              return true;
           }

           @Override
           protected void onPostExecute(Boolean result) {
              if(result) {
                  Log.d("RANN", "saved_games_update_success");
              }
              else {
            	  Log.d("RANN", "saved_games_update_failure");
              }
           }
        };
        updateTask.execute();	
	}

    /**
     * Opens without creating, so a missing slot arrives as a failed status, reported with its
     * status code. Thrown errors report -1, read or decompress failures -2.
     */
    private void LoadCloudData(final String snapshotName) {
        // Opens the named snapshot and handles the result asynchronously: contents are read,
        // decompressed and passed to native code, then the snapshot is closed without committing.
        PendingResult<Snapshots.OpenSnapshotResult> pendingResult = null;
        try {
            pendingResult = Games.Snapshots.open(m_GoogleApiClient, snapshotName, false);        	
        }
        catch (Exception e) {
      	  Log.d(TAG, "LoadCloudData error : " + e.getLocalizedMessage());
      	  GooglePlayCloudDataLoadError(-1, e.getLocalizedMessage());
      	  return;
        }
        
        Log.d(TAG, "Loading Saved Game");
        	
        pendingResult.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
	        @Override
	        public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
	        	Status status = openSnapshotResult.getStatus();
	        	
	        	if (status.isSuccess()) {
	            	Log.d(TAG, "saved games load Success");
	            	try {
		                // readFully and Decompress both throw IOException, so read errors and bad
		                // data are both reported as -2.
		                byte[] data = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
		                Log.d(TAG, "Loaded");
		                PrintByte(data);
	                	data = Decompress(data);
	                	GooglePlayCloudDataLoaded(data);
	            	}
	            	catch (IOException e) {
	            		Log.d(TAG, "Exception reading snapshot: " + e.getMessage());
	            		GooglePlayCloudDataLoadError(-2, e.getLocalizedMessage());
	            	}

	            	// Runs even after a read error, so the snapshot is still closed.
	            	SnapshotMetadata metadata = openSnapshotResult.getSnapshot().getMetadata();
	                displaySnapshotMetadata(metadata);
	                Games.Snapshots.discardAndClose(m_GoogleApiClient, openSnapshotResult.getSnapshot());
	            }
	            else {
	            	Log.d(TAG, "saved games load failed");
            		GooglePlayCloudDataLoadError(status.getStatusCode(), status.getStatusMessage());
	            }
	        }
        });
    }	
	
	
    /**
     * Loads the same slot SaveToCloud writes.
     */
    public void LoadCloudData() {
    	LoadCloudData(makeSnapshotName(0));
    }		
	
	public void ViewCloudData() {
		if (m_GoogleApiClient.isConnected()) {
			// Opens the picker with no add button, deletion allowed and no limit on listed
			// snapshots; the pick returns through onResult as RC_SELECT_SNAPSHOT.
			Intent snapShotIntent = Games.Snapshots.getSelectSnapshotIntent(m_GoogleApiClient, "Saved Games", false, true, Snapshots.DISPLAY_LIMIT_NONE);
			Log.d(TAG, "ViewCloudData Loading");
			m_MainActivity.startActivityForResult(snapShotIntent, RC_SELECT_SNAPSHOT);
		}
	}
	
	/**
	 * Implemented in native code; these callbacks carry cloud-save and achievement results out of
	 * Java.
	 */
	private native void GooglePlayCloudDataLoaded(byte[] data);
	private native void GooglePlayCloudDataLoadError(int iErrorCode, String sMsg);
	private native void GooglePlayCloudDataSaved(boolean bOK);
	private native void GooglePlayCloudDataSaveError(int iErrorCode, String sMsg);
	private native void GooglePlayOpenAchievementError(int iErrorCode, String sMsg);	
}
