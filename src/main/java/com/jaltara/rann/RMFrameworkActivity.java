/*
 * Hosts a native engine in an activity and connects it to the device. onCreate sets the storage
 * roots and calls InitApp, then installs a GL view that draws only on request; the first
 * onSurfaceCreated calls StartApp, and after that each onDrawFrame calls RefreshApp and asks for
 * the next frame. Touch and key events go to native input methods, and onPause, onResume and
 * onDestroy pause, resume and destroy the engine. Public methods give the engine device data,
 * assets, blocking dialogs, sensor readings and child activities whose results come back through
 * onActivityResult. Most state is static and is shared by the UI thread, the GL thread and the
 * static sensor methods.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RMFrameworkActivity extends Activity implements  GLSurfaceView.Renderer
{
    /**
     * Set true only on the GL thread, after StartApp succeeds or the engine resumes, and set false
     * in onPause and onDestroy. It decides whether onDrawFrame keeps the frame loop going.
     */
    private static boolean              m_bIsRunning = false;
    /**
     * Separates the first surface creation, which calls StartApp, from later ones, which resume
     * the engine. onDestroy clears it so that DestroyApp runs at most once.
     */
    private static boolean              m_bIsInitialized = false;
    /**
     * Stays null until SetActiveScreen is called. PlayMovie reads all four edges, so
     * SetActiveScreen must run before any movie is played.
     */
    private static Rect                 m_ActualScr = null;

    /**
     * Set in onCreate. The static screen-size getters depend on it and fail if they are called
     * before it is set.
     */
    private static WindowManager        m_WndMgr;
    private static SensorManager        m_SensorMgr;
    private static SensorEventListener  m_SensorEvents;
    /**
     * Latest sensor values, indexed by axis 0 to 2. The listener replaces the acceleration,
     * gravity and rotation arrays with new copies, but fills the orientation array in place.
     */
    private static float[]              m_vAcceleration = {0,0,0};
    private static float[]              m_vOrientation = {0,0,0};
    private static float[]              m_vGravity = {0,0,0};
    private static float[]              m_vRotationRate = {0,0,0};
    /**
     * True while the listener is registered. onPause also uses it to remember, across the pause,
     * that the sensors were on.
     */
    private static boolean              m_bSensorOnStatus;
    private static CRMGLSurfaceView     m_ViewCtrl;

    /**
     * Starts with zero permits. PopMessageBox blocks in acquire until a dialog button, a key on
     * the dialog or onPause releases one permit.
     */
    private final Semaphore             m_dialogSemaphore = new Semaphore(0, true);
    /**
     * The dialog now on screen, if any. onPause dismisses it so that the thread waiting on the
     * semaphore is freed.
     */
    private static AlertDialog          m_MessageBox = null;
    /**
     * Created once in onCreate and reused for every message box, so each setting made for one box
     * carries over to the next unless it is set again.
     */
    private static AlertDialog.Builder  m_MsgBoxBuilder;
    /**
     * PopMessageBox writes these strings on the calling thread, and m_ShowMessageBox reads them
     * later on the UI thread.
     */
    private static String               m_sContent;
    private static String               m_sTrueBtn;
    private static String               m_sFalseBtn;
    /**
     * The answer PopMessageBox returns. It is reset to false before each box, so a dismissal in
     * onPause gives false.
     */
    private static boolean              m_bPopUpRes;
    private static boolean              m_bShowPopup;

    /**
     * Passed to the movie activity as the SKIPPABLE extra.
     */
    private boolean                     m_bMovieSkippable = false;

    // for package check
    @SuppressLint("DefaultLocale")
    protected static boolean hasDuplicatedPackages(Context context, String sPackageName)
    {
        // Counts installed packages whose names start with sPackageName and stops at the second
        // match. For example, with prefix "a.b" and both "a.b" and "a.b.c" installed, the count
        // reaches 2 and the method returns true. A single match, including this app itself,
        // returns false.
        int iCnt=0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean bRc = false;
        for (ApplicationInfo packageInfo : packages)
        {
            if( packageInfo.packageName.startsWith(sPackageName) )
            {
                iCnt++;
                if( iCnt >= 2 )
                {
                    bRc = true;
                    break;
                }
            }
        }
        return bRc;
    }
    // checks whether this application's task is the top running task
    protected static  boolean isTaskForeground(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        String topPackageName = context.getPackageName();
        // getRunningTasks(1) returns at most the top task, and get(0) is that task. Its base
        // activity's package is compared with this app's package, ignoring case.
        return topPackageName.equalsIgnoreCase(tasks.get(0).baseActivity.getPackageName());
    }
    // native function
    private native void SetRootPath(String sCloudRoot, String sLocalRoot);
    /**
     * The touch methods receive pointer ids shifted up by one, and key codes cut down to a 16-bit
     * char.
     */
    private native void EnqueKeyInput(char keyCode, boolean bPushed);
    private native boolean InitApp();
    private native boolean StartApp();
    private native void RefreshApp();
    private native void PauseApp();
    private native void ResumeApp();
    private native void DestroyApp();
    private native void ResumeRenderer();
    private native void touchesBegan(int iTouchID, int x, int y);
    private native void touchesMoved(int iTouchID, int x, int y);
    private native void touchesEnded(int iTouchID, int x, int y);
    private native void SetAnnunciatorHeight(int iHeight);
    private native void SetInputResult(byte [] szResult, boolean bValid);
    private native void SetMovieResult();
    private native void SetWebResult(String sResult);

    @Override
    public void onDrawFrame(GL10 unused)
    {
        // The view renders only when dirty, so each frame requests the next. Once m_bIsRunning
        // turns false, no further frame is requested and the loop stops.
        if ( m_bIsRunning )
        {
            RefreshApp();
            m_ViewCtrl.requestRender();
        }
    }
    /**
     * Left empty: a change in surface size is not passed to the engine here.
     */
    @Override
    public void onSurfaceChanged( GL10 unused, int width, int height)
    {
    }
    /**
     * Runs on the GL thread each time a surface is created. The first time it starts the engine.
     * Later, after a pause, it resumes the renderer first and then the app, and restarts the frame
     * loop.
     */
    @Override
    public void onSurfaceCreated( GL10 unused, EGLConfig config)
    {
        if ( ! m_bIsInitialized )
        {
            if ( StartApp() == false )
            {
                // On failure m_bIsRunning stays false, so onDrawFrame never calls RefreshApp.
                Log.d( "RANN", "[ERR] StartApp Failure" );
            }
            else
            {
                m_bIsInitialized = true;
                m_bIsRunning = true;
                // In RENDERMODE_WHEN_DIRTY nothing is drawn until this request, so this call
                // starts the loop that onDrawFrame keeps going.
                m_ViewCtrl.requestRender();
            }
        }
        else
        {
            ResumeRenderer();
            ResumeApp();
            m_bIsRunning = true;
            m_ViewCtrl.requestRender();
        }
    }
    protected void CreateViewCtrl()
    {
        // Stored statically before the view is built. Sensor_SetSensorOn, a static method, reaches
        // the system services through it.
        CRMGLSurfaceView.m_Activity = this;
        m_ViewCtrl = new CRMGLSurfaceView( this );
        m_ViewCtrl.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setContentView(m_ViewCtrl);
    }
    /**
     * On API 18 and later the byte count comes straight from StatFs. Below that, the block count
     * is cast to long before it is multiplied. For example, 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000, which would overflow an int.
     */
    @SuppressLint("NewApi")
    protected long GetAvailableSize( String sPath )
    {
        long            iResult;
        StatFs          fs;

        fs = new StatFs(sPath);

        if( Build.VERSION.SDK_INT >= 18 )
            iResult = fs.getAvailableBytes();
        else
            iResult = (long)fs.getAvailableBlocks() * fs.getBlockSize();
        return iResult;
    }
    public String GetDiskState()
    {
        // The path is read from this app's private preferences under "external_path". An empty
        // value, the default, means no path has been stored.
        SharedPreferences   prefs = getSharedPreferences( "com.jaltara.rann", Context.MODE_PRIVATE );
        String sExternalPath = prefs.getString("external_path", "");
        if( sExternalPath.isEmpty() )
            return "ExternalPath is not designated";
        long iAvailableSize = GetAvailableSize(sExternalPath);
        // Result example: "ExternalPath:/x/y,AvailableSize:1048576".
        return "ExternalPath:"+sExternalPath+",AvailableSize:"+iAvailableSize;
    }
    /**
     * Returns {cloud root, local root}, each ending in "/". It throws a plain Exception when a
     * directory that already existed, or the local directory after setup, cannot be written, and
     * onCreate then passes empty paths to the engine.
     */
    protected String[] SetDefaultDirectories() throws Exception
    {
        File        RootDirectory;
        File        LocalDirectory;
        String      strCloud;
        String      strLocal;
        // /data/data/package/files/
        strCloud = getFilesDir().getAbsolutePath() + "/";
        RootDirectory = new File(strCloud);
        if( ! RootDirectory.exists() )
            RootDirectory.mkdir();
        else
        {
            if( ! RootDirectory.canWrite() )
                throw new Exception();
        }
        // With external storage mounted, the local root goes under the external files directory.
        // Any files left in an internal local directory are moved there, and then that internal
        // directory is removed.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )                                       //SDCard is available
        {
            // get sdcard ( /mnt/sdcard/Android/data/package/files/)
            strLocal = getExternalFilesDir(null).getAbsolutePath() + "/local/";
            LocalDirectory = new File(strLocal);
            if( ! LocalDirectory.exists() )
                LocalDirectory.mkdir();
            // Move files from the internal path (/data/package/files/local ) to the sdcard
            String strInternal = getFilesDir().getAbsolutePath() + "/local/";
            File   internalPath = new File(strInternal);
            if( internalPath.exists() )
            {
                File[] filelist = internalPath.listFiles();
                for( int i = 0 ; i < filelist.length ; ++i )
                {
                    File NewFile = new File(strLocal+filelist[i].getName());
                    filelist[i].renameTo(NewFile);
                }
                // File.delete removes only an empty directory, so if a file was not moved, the
                // internal directory stays in place.
                internalPath.delete();
            }
        }
        else                                                                    //SDCard is not mounted
        {
            strLocal = getFilesDir().getAbsolutePath() + "/local/";
            LocalDirectory = new File(strLocal);
            if( ! LocalDirectory.exists() )
                LocalDirectory.mkdir();
        }
        if( ! LocalDirectory.canWrite() )
            throw new Exception();
        // The order matches SetRootPath's parameters: cloud first, then local.
        return new String[] {strCloud,strLocal};
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // API 21 and later get the light Material alert theme; older versions use the default
        // dialog theme.
        if( Build.VERSION.SDK_INT >= 21 )
            m_MsgBoxBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            m_MsgBoxBuilder = new AlertDialog.Builder(this);
        m_WndMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Must come before setContentView, which CreateViewCtrl calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try
        {
            // The roots are handed to native code before InitApp, so the engine has them when it
            // initializes.
            String[] astrDirectories = SetDefaultDirectories();
            SetRootPath(astrDirectories[0],astrDirectories[1]);
        }
        catch( Exception e )
        {
            // On any failure while preparing directories, the engine gets two empty roots.
            SetRootPath("","");
        }

        if ( InitApp() == true)
        {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            CreateViewCtrl();
            Log.d( "RANN", "[FW] Activity has been created." );
        }
        else
        {
            Log.d( "RANN", "[FW] [ERR] InitApp Failure" );
            // finish is called from inside onCreate, so onDestroy follows and the process then
            // ends.
            TerminateApp();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d( "RANN", "[FW] Destroying app..." );
        // Cleared first so that any frame still on the GL thread does not request another one.
        m_bIsRunning = false;
        if ( m_bIsInitialized )
        {
            m_bIsInitialized = false;
            DestroyApp();
        }
        super.onDestroy();
        Log.d( "RANN", "[FW] Activity has been destroyed.");

        // Ends the whole process, which also resets every static field before the next launch.
        System.exit(0);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is closed and the semaphore released first, so a thread blocked in
        // PopMessageBox returns false instead of waiting through the pause.
        if( m_MessageBox != null )
        {
            if( m_MessageBox.isShowing() )
            {
                // release semaphore for destroying messagebox
                m_MessageBox.dismiss();
                this.m_dialogSemaphore.release();
            }
            m_MessageBox = null;
        }
        if ( m_bIsInitialized )
        {
            m_bIsRunning = false;
            PauseApp();
        }
        if( m_bSensorOnStatus )
        {
            Sensor_SetSensorOn(false);
            // Sensor_SetSensorOn(false) cleared the flag. Setting it back to true records that the
            // sensors must be registered again in onResume.
            m_bSensorOnStatus = true;
        }
        // Pausing the GL view releases its surface, and the next resume leads to onSurfaceCreated,
        // which resumes the engine.
        m_ViewCtrl.onPause();
    }
    @Override
    public void onResume()
    {
        // The view is resumed first. Its new surface reaches onSurfaceCreated on the GL thread,
        // which calls ResumeApp there.
        m_ViewCtrl.onResume();
        // The flag that onPause kept is cleared, so Sensor_SetSensorOn(true) registers again.
        if( m_bSensorOnStatus )
        {
            m_bSensorOnStatus = false;
            Sensor_SetSensorOn(true);
        }
        super.onResume();
    }
    @Override
    public boolean onTouchEvent( MotionEvent ev )
    {
        // Walks every pointer in the event. For DOWN, UP, CANCEL and MOVE each pointer is
        // reported. Ids are sent plus one, so a second finger with pointer id 1 reaches the engine
        // as touch 2.
        int pointer_count  = ev.getPointerCount();
        int action_code = ev.getActionMasked();
        for ( int i = 0; i < pointer_count; i++ )
        {
            int pointer_id = ev.getPointerId( i );
            // findPointerIndex on the id taken from index i gives i back, so the coordinates
            // belong to that same pointer.
            int pointer_index = ev.findPointerIndex( pointer_id );
            switch( action_code )
            {
                case MotionEvent.ACTION_DOWN:
                    this.touchesBegan( pointer_id + 1, (int) ev.getX( pointer_index ),
                            (int) ev.getY( pointer_index ) );
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // For POINTER_DOWN and POINTER_UP only the pointer at getActionIndex changed,
                    // so it is reported once, at its own turn of the loop.
                    if( i != ev.getActionIndex() ) break;
                    this.touchesBegan( pointer_id + 1, (int) ev.getX( pointer_index ),
                            (int) ev.getY( pointer_index ) );
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if( i != ev.getActionIndex() ) break;
                    this.touchesEnded( pointer_id + 1, (int) ev.getX( pointer_index ),
                            (int) ev.getY( pointer_index ) );
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchesEnded(pointer_id + 1, (int) ev.getX(pointer_index),
                            (int) ev.getY(pointer_index));
                    break;

                // The engine has no separate cancel event, so a cancelled gesture is reported as
                // ended touches.
                case MotionEvent.ACTION_CANCEL:
                    this.touchesEnded(pointer_id + 1, (int) ev.getX(pointer_index),
                            (int) ev.getY(pointer_index));
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchesMoved(pointer_id + 1, (int) ev.getX(pointer_index),
                            (int) ev.getY(pointer_index));
                    break;
                default:
                    break;
            }
        }
        // Whether the event counts as handled is left to the base class; the engine has already
        // been told.
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent ev )
    {
        // Every key press reaches the engine. For Back, super is not called and false is returned,
        // so the activity's default Back handling does not start from this method.
        EnqueKeyInput((char) keyCode, true);
        if( keyCode == KeyEvent.KEYCODE_BACK ) return false;
        return super.onKeyDown(keyCode, ev);
    }
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent ev )
    {
        EnqueKeyInput( (char)keyCode, false );
        if( keyCode == KeyEvent.KEYCODE_BACK ) return false;
        return super.onKeyUp(keyCode, ev);
    }
    public void TerminateApp()
    {
        finish();
    }

    /**
     * Reads the telephony device identifier through TelephonyManager.
     */
    public String GetDeviceID()
    {
        TelephonyManager TelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return TelMgr.getDeviceId();
    }
    public String GetModelName()
    {
        return android.os.Build.MODEL;
    }
    public String GetAppID()
    {
        return getPackageName();
    }
    /**
     * Looks up this package's application label. If the package lookup throws, it returns
     * "(unknown)" instead.
     */
    public String GetAppName()
    {
        final PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try
        {ai = pm.getApplicationInfo( getPackageName(), 0);}
        catch (final PackageManager.NameNotFoundException e)
        {ai = null;}
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
    public String GetIPAddress()
    {
        try
        {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch(SocketException ex){
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }
    public int GetFreeMemSize()
    {
        // getMemoryInfo fills mi in place. availMem is the system's count of available bytes.
        ActivityManager.MemoryInfo  mi = new ActivityManager.MemoryInfo();
        ActivityManager  activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is a long. Above 2,147,483,647 bytes the int that the engine takes reports
        // that largest value.
        return (int)Math.min( mi.availMem, Integer.MAX_VALUE );
    }
    /**
     * Showing the status bar swaps the fullscreen flags and then reports the top of the visible
     * window frame to the engine as the bar height. Hiding it reports a height of 0.
     */
    public void ShowAnnunciator( boolean bShow )
    {
        if( bShow )
        {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            Rect rFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rFrame);
            SetAnnunciatorHeight(rFrame.top);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SetAnnunciatorHeight(0);
        }
    }
    /**
     * Static, so it can be called without an instance, but it needs the window manager that
     * onCreate sets.
     */
    public static int GetScreenWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        m_WndMgr.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    public static int GetScreenHeight()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        m_WndMgr.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
    /**
     * The rectangle is only stored here; PlayMovie passes its edges to the movie activity.
     */
    public void SetActiveScreen( int iLeft, int iTop, int iRight, int iBottom )
    {
        m_ActualScr = new Rect( iLeft, iTop, iRight, iBottom );
    }
    public void SetBackLight( boolean bOn )
    {
        // Ignored until the engine has started once.
        if( m_bIsInitialized == false ) return;
        if ( bOn )
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    public boolean CallPhone (byte [] aucPhoneNum )
    {
        boolean bRc;
        String sPhoneNum = new String( aucPhoneNum, Charset.forName("EUC-KR") );
        try {
            final Intent CallInt = new Intent( Intent.ACTION_CALL, Uri.parse ( "tel://"+sPhoneNum ) );
            startActivity (CallInt);
            bRc = true;
        } catch ( Exception e ) {
            e.printStackTrace ();
            bRc = false;
        }
        return bRc;
    }
    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the viewing activity out of the back stack once the user
     * leaves it.
     */
    public void OpenURL(byte [] aucURL )
    {
        String sURL = new String( aucURL, Charset.forName("EUC-KR") );
        Uri uriUrl = Uri.parse( sURL );
        Intent intent = new Intent( Intent.ACTION_VIEW, uriUrl );
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
    }
    /**
     * Returns the asset's length in bytes, cut down to int. openFd throws for assets stored
     * compressed, and every failure returns 0, so a result of 0 can also mean the asset was not
     * found.
     */
    public int GetResSize ( byte [] aucResName )
    {
        int iSize = 0;
        String sResName = new String( aucResName, Charset.forName("EUC-KR") );
        try
        {
            AssetFileDescriptor AssetDesc = getAssets().openFd( sResName );
            iSize =  (int) AssetDesc.getLength();
            AssetDesc.close();
        }
        catch( Exception e )
        {
            Log.d("RANN", "[ERR] GetResSize : " + sResName + e.getMessage() );
        }
        return iSize;
    }
    /**
     * Decodes the name as EUC-KR and fills the caller's buffer with one read call. The buffer's
     * length limits how many bytes are read. Any exception returns false.
     */
    public boolean GetResData (byte [] aucResName, byte [] aucData )
    {
        boolean     bRes = false;
        String      sResName = new String( aucResName, Charset.forName("EUC-KR") );
        try
        {
            InputStream ResInput = getAssets().open( sResName );
            ResInput.read(aucData);
            ResInput.close();
            bRes = true;
        }
        catch( Exception e )
        {
            Log.d("RANN", "[ERR] GetResData : " + sResName + e.getMessage() );
        }
        return bRes;
    }
    /**
     * Language only, for example "en".
     */
    public String GetLangCode()
    {
        return getResources().getConfiguration().locale.getLanguage();
    }
    /**
     * Language and region, for example "en_US".
     */
    public String GetLocaleCode()
    {
        return getResources().getConfiguration().locale.toString();
    }
    public String GetOSVersion()
    {
        return Build.VERSION.RELEASE;
    }
    /**
     * Returns 1 for Wi-Fi, 2 for mobile, 3 for WiMAX, and 0 for any other type or when there is no
     * connected network.
     */
    public int GetActiveNetType()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
        int iRet;
        if ((activeNet != null) && (activeNet.isConnected()))
        {
            switch( activeNet.getType() )
            {
                case ConnectivityManager.TYPE_MOBILE:
                    iRet = 2;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    iRet = 1;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    iRet = 3;
                    break;
                default:
                    iRet = 0;
                    break;
            }
        }
        else
        {
            iRet = 0;
        }
        return iRet;
    }
    /**
     * enAxis must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException. The same
     * holds for the three getters below.
     */
    public static float Sensor_GetRotationRate( int enAxis )
    {
        return m_vRotationRate[enAxis];
    }
    public static float Sensor_GetGravity( int enAxis )
    {
        return m_vGravity[enAxis];
    }
    public static float Sensor_GetAcceleration( int enAxis )
    {
        return m_vAcceleration[enAxis];
    }
    public static float Sensor_GetGyroscope( int enAxis )
    {
        return m_vOrientation[enAxis];
    }
    /**
     * Each call builds a new listener, but it is used only when sensors go from off to on. Turning
     * them on registers the five sensor types at game rate; turning them off removes the stored
     * listener. A call that matches the current state does nothing and returns true. The method
     * returns false only when SensorManager is unavailable.
     */
    public static boolean Sensor_SetSensorOn( boolean bOn )
    {
        SensorEventListener SensorEvents = new SensorEventListener()
        {
            float mGravity[];
            float mGeomagnetic[];

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
            @Override
            public void onSensorChanged(SensorEvent sensorEvent)
            {
                // Events that arrive after the flag is cleared are ignored.
                if ( m_bSensorOnStatus == false ) return;
                switch (sensorEvent.sensor.getType() )
                {
                    case Sensor.TYPE_ACCELEROMETER:
                        // Raw accelerometer and magnetometer readings are kept in the listener
                        // only, to compute orientation.
                        mGravity = sensorEvent.values.clone();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        mGeomagnetic = sensorEvent.values.clone();
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        m_vAcceleration = sensorEvent.values.clone();
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        m_vRotationRate = sensorEvent.values.clone();
                        // All three axes are negated, so 0.5 rad/s about x is stored as -0.5.
                        // Gravity and orientation below are negated the same way.
                        m_vRotationRate[0] = -m_vRotationRate[0];
                        m_vRotationRate[1] = -m_vRotationRate[1];
                        m_vRotationRate[2] = -m_vRotationRate[2];
                        break;
                    case Sensor.TYPE_GRAVITY:
                        m_vGravity = sensorEvent.values.clone();
                        m_vGravity[0] = -m_vGravity[0];
                        m_vGravity[1] = -m_vGravity[1];
                        m_vGravity[2] = -m_vGravity[2];
                        break;
                    default:
                        break;
                }
                // Orientation needs both an accelerometer and a magnetometer reading. Until both
                // have arrived, m_vOrientation keeps its previous value.
                if ( (mGravity != null) && (mGeomagnetic != null) )
                {
                    float R[] = new float[9];
                    float I[] = new float[9];

                    boolean combine_result = SensorManager.getRotationMatrix( R, I, mGravity, mGeomagnetic );
                    if ( combine_result )
                    {
                        // Fills m_vOrientation with azimuth, pitch and roll in radians.
                        SensorManager.getOrientation( R, m_vOrientation );
                        m_vOrientation[0] = -m_vOrientation[0];
                        m_vOrientation[1] = -m_vOrientation[1];
                        m_vOrientation[2] = -m_vOrientation[2];
                    }
                }
            }
        };

        // Registering runs only on an off-to-on change, so repeated calls cannot add a second
        // listener.
        if( bOn && (!m_bSensorOnStatus) )		//Sensor Start
        {
            m_SensorMgr = (SensorManager) CRMGLSurfaceView.m_Activity.getSystemService(SENSOR_SERVICE);
            if( m_SensorMgr == null )
            {
                Log.d( "RANN", "[ERR] Sendor Service was not found" );
                return false;
            }
            // turn on sensor events
            Sensor DeviceSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            m_SensorMgr.registerListener(SensorEvents, DeviceSensor, SensorManager.SENSOR_DELAY_GAME );
            DeviceSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            m_SensorMgr.registerListener(SensorEvents, DeviceSensor, SensorManager.SENSOR_DELAY_GAME );
            DeviceSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_GRAVITY);
            m_SensorMgr.registerListener(SensorEvents, DeviceSensor, SensorManager.SENSOR_DELAY_GAME );
            DeviceSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            m_SensorMgr.registerListener(SensorEvents, DeviceSensor, SensorManager.SENSOR_DELAY_GAME );
            DeviceSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            m_SensorMgr.registerListener(SensorEvents, DeviceSensor, SensorManager.SENSOR_DELAY_GAME );
            Log.d( "RANN", "[FW] SetSensorOn(" + bOn + ")" );
            m_bSensorOnStatus = bOn;
            // Kept so that turning the sensors off removes this listener.
            m_SensorEvents = SensorEvents;
        }
        else if( (!bOn) && m_bSensorOnStatus  )
        {
            if( m_SensorMgr == null )
            {
                Log.d( "RANN", "[ERR] Sendor Service was not found" );
                return false;
            }
            // Removes the one stored listener from every sensor it was registered for.
            m_SensorMgr.unregisterListener( m_SensorEvents);
            Log.d( "RANN", "[FW] SetSensorOn(" + bOn + ")" );
            m_bSensorOnStatus = bOn;
        }
        return true;
    }
    /**
     * Runs on the UI thread and builds a dialog from the shared strings. Each answer sets the
     * result, clears m_bShowPopup, dismisses the dialog and releases one permit, which wakes the
     * thread in PopMessageBox.
     */
    final Runnable  m_ShowMessageBox =
            new Runnable()
            {
                public void ClickYES()
                {
                    m_bPopUpRes = true;
                    m_bShowPopup = false;
                    m_MessageBox.dismiss();
                    m_dialogSemaphore.release();
                }
                public void ClickNo()
                {
                    m_bPopUpRes = false;
                    m_bShowPopup = false;
                    m_MessageBox.dismiss();
                    m_dialogSemaphore.release();
                }
                public void run()
                {
                    m_MsgBoxBuilder.setMessage(m_sContent);
                    m_MsgBoxBuilder.setPositiveButton( m_sTrueBtn,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int whichButton )
                                {
                                    ClickYES();
                                }
                            }
                    );
                    if( m_sFalseBtn != null )
                    {
                        m_MsgBoxBuilder.setNegativeButton(  m_sFalseBtn,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        ClickNo();
                                    }
                                }
                        );
                    }
                    // The builder is shared, so a No button from an earlier box is cleared.
                    else
                        m_MsgBoxBuilder.setNegativeButton( null, null );
                    // Any key on the dialog counts as an answer: No when a No button exists,
                    // otherwise Yes.
                    m_MsgBoxBuilder.setOnKeyListener(
                            new DialogInterface.OnKeyListener()
                            {
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                {
                                    if( m_sFalseBtn != null )
                                        ClickNo();
                                    else
                                        ClickYES();
                                    return true;
                                }
                            }
                    );
                    // Back and outside touches cannot close the dialog, so it closes only through
                    // the handlers here or through onPause, each of which releases the semaphore.
                    m_MsgBoxBuilder.setCancelable(false);
                    m_MessageBox = m_MsgBoxBuilder.show();
                }
            };

    /**
     * iEncode 2 selects UTF-8; any other value selects EUC-KR. A zero first byte keeps the earlier
     * text or Yes label, and for the No label it sets null, which gives a one-button box. The
     * caller must not be the UI thread; it blocks until the box is answered. On the UI thread the
     * box is not shown and false is returned.
     */
    public boolean PopMessageBox( byte [] sContent, byte [] sTrueBtn, byte [] sFalseBtn, int iEncode )
    {
        String sEncode = "EUC-KR";
        if( iEncode == 2 ) sEncode = "UTF-8";
        if( sContent[0] != 0 ) m_sContent = new String( sContent, Charset.forName(sEncode) );
        if( sTrueBtn[0] != 0 ) m_sTrueBtn = new String( sTrueBtn, Charset.forName(sEncode) );
        if( sFalseBtn[0] != 0 ) m_sFalseBtn = new String( sFalseBtn, Charset.forName(sEncode) );
        else m_sFalseBtn = null;
        m_bPopUpRes = false;
        m_bShowPopup = true;                        // Block until the dialog is answered
        if ( Looper.getMainLooper().equals(Looper.myLooper()) )
            Log.d("RANN", "[FW][Warn] PopMessageBox run in UI thread. skip showing. message : " + m_sContent);
        else
        {
            runOnUiThread(m_ShowMessageBox);               // run Modeless Dialog as modal form from dialog thread
            try
            {
                // Waits for the permit released by a button, a key or onPause. If the wait is
                // interrupted, the current m_bPopUpRes, still false, is returned.
                m_dialogSemaphore.acquire();
            }
            catch(java.lang.InterruptedException e)
            {
                Log.d("RANN", "[FW] PopMessageBox exception occurred " + e);
            }
        }
        return m_bPopUpRes;
    }
    public void SetLocalPushNotification( int iUniqueID, byte [] aucTitle, byte [] aucText,
                                          long uiDelayT, byte [] aucIconFile, byte [] aucSoundFile, int iEncode )
    {
        // A title or text whose first byte is zero means there is nothing to show, so nothing is
        // scheduled.
        if( aucTitle[0] == 0 || aucText[0] == 0 )
            return;
        String sEncode = "EUC-KR";
        if( iEncode == 2 ) sEncode = "UTF-8";
        RMPushInfo  PushInfo = new RMPushInfo();
        PushInfo.m_ActivityClass = getClass();
        // A positive delay in milliseconds gives an absolute time. For example, a delay of 60000
        // becomes the current time plus 60000. Zero or a negative delay stores 0.
        PushInfo.m_uiOccurT = (uiDelayT>0) ? (System.currentTimeMillis()+uiDelayT):(0);
        PushInfo.m_sTitle = new String( aucTitle, Charset.forName(sEncode) );
        PushInfo.m_sText = new String( aucText, Charset.forName(sEncode) );
        // Icon and sound names are optional and are set only when their first byte is not zero.
        if( aucIconFile[0] != 0 )   PushInfo.m_sIconName = new String( aucIconFile, Charset.forName(sEncode) );
        if( aucSoundFile[0] != 0 )   PushInfo.m_sSoundName = new String( aucSoundFile, Charset.forName(sEncode) );
        Intent ServiceIntent = new Intent( this, RMPushService.class );
        ServiceIntent.putExtra( "PushInfo", PushInfo );
        startService(ServiceIntent);
    }
    /**
     * The maximum length is passed as LENGTH. The text comes back through onActivityResult and
     * SetInputResult.
     */
    public void PopEditBox( int iLength )
    {
        Intent intent = new Intent(getApplicationContext(), RMInputActivity.class);
        intent.putExtra("LENGTH",iLength);
        startActivityForResult(intent, RMInputActivity.REQUESTCODE);
    }
    public void SetMovieSkippable( boolean bSkippable )
    {
        m_bMovieSkippable = bSkippable;
    }
    /**
     * The file name is decoded as EUC-KR. The movie is placed in the rectangle from
     * SetActiveScreen, and the end of playback is reported through onActivityResult.
     */
    public void PlayMovie( byte [] aucFilename )
    {
        String sFilename = new String( aucFilename, Charset.forName("EUC-KR") );

        Intent intent = new Intent(getApplicationContext(), RMMovieActivity.class);
        intent.putExtra("FILENAME", sFilename);
        intent.putExtra("LEFT", m_ActualScr.left);
        intent.putExtra("TOP", m_ActualScr.top);
        intent.putExtra("RIGHT", m_ActualScr.right);
        intent.putExtra("BOTTOM", m_ActualScr.bottom);
        intent.putExtra("SKIPPABLE", m_bMovieSkippable);
        startActivityForResult(intent, RMMovieActivity.REQUESTCODE);
    }
    /**
     * sParam must hold twelve integers separated by single spaces: the view's left, top, right and
     * bottom, then the close button's four edges, then red, green, blue and a status-bar flag. For
     * example, "0 0 100 200 90 0 100 10 255 255 255 0". Fewer fields or a field that is not a
     * number throws.
     */
    public void OpenWebView( byte [] aucURL, byte [] aucParam )
    {
        String sURL = new String( aucURL, Charset.forName("EUC-KR") );
        String sParam = new String( aucParam, Charset.forName("EUC-KR") );
        Intent intent = new Intent(getApplicationContext(), RMWebActivity.class);
        intent.putExtra("URL", sURL);
        int iViewLeft, iViewTop, iViewRight, iViewBottom, iBtnLeft, iBtnTop, iBtnRight, iBtnBottom;
        int iRed, iGreen, iBlue, iShowStatusBar;
        String [] aStr = sParam.split(" ");
        iViewLeft = Integer.parseInt(aStr[0]);
        iViewTop = Integer.parseInt(aStr[1]);
        iViewRight = Integer.parseInt(aStr[2]);
        iViewBottom = Integer.parseInt(aStr[3]);
        iBtnLeft = Integer.parseInt(aStr[4]);
        iBtnTop = Integer.parseInt(aStr[5]);
        iBtnRight = Integer.parseInt(aStr[6]);
        iBtnBottom = Integer.parseInt(aStr[7]);
        iRed = Integer.parseInt(aStr[8]);
        iGreen = Integer.parseInt(aStr[9]);
        iBlue = Integer.parseInt(aStr[10]);
        iShowStatusBar = Integer.parseInt(aStr[11]);
        intent.putExtra("LEFT", iViewLeft);
        intent.putExtra("TOP", iViewTop);
        intent.putExtra("RIGHT", iViewRight);
        intent.putExtra("BOTTOM", iViewBottom);
        intent.putExtra("CLOSE_LEFT", iBtnLeft);
        intent.putExtra("CLOSE_TOP", iBtnTop);
        intent.putExtra("CLOSE_RIGHT", iBtnRight);
        intent.putExtra("CLOSE_BOTTOM", iBtnBottom);
        intent.putExtra("RED", iRed);
        intent.putExtra("GREEN", iGreen);
        intent.putExtra("BLUE", iBlue);
        intent.putExtra("STATUSBAR", iShowStatusBar);
        startActivityForResult(intent, RMWebActivity.REQUESTCODE);
    }
    /**
     * Sends each child activity's result to the matching native method, chosen by request code.
     * The position of default among the cases does not change which case matches.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch( requestCode )
        {
            default:                        // just return
                break;
            case RMInputActivity.REQUESTCODE:
                // Input results use data and its RESULT extra directly. The text goes to the
                // engine as UTF-8 bytes, and RESULT_OK marks it as valid.
                String stringExtra = data.getStringExtra("RESULT");
                try
                {
                    byte[] szResult = stringExtra.getBytes("UTF-8");
                    SetInputResult(szResult, (resultCode == Activity.RESULT_OK));
                }
                catch( UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                break;
            case RMMovieActivity.REQUESTCODE:
                // A finished movie is reported without any value.
                SetMovieResult();
                break;
            case RMWebActivity.REQUESTCODE:
                String strResult = "";
                if( data != null )
                    strResult = data.getStringExtra("RESULT");
                // The web result is an empty string when no data came back.
                SetWebResult( strResult );
                break;
        }
    }
}
