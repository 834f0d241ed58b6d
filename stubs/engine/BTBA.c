/*
 * Stand-in for the game's engine, the native library BTBA (stubs/). It plays no game: it implements every
 * `native` method that the app's Java classes declare and reports each call, with its arguments, through
 * android.util.Log under the tag "BTBA", e.g. "SetRootPath(/data/files/, /data/files/local/)". Byte arrays
 * are shown as text, other bytes as \xNN. InitApp answers false when the last SetRootPath gave empty paths.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

typedef struct
{
	char	s[4096];
	size_t	n;
	int		args;
} Msg;

static int s_bRootSet = 0;

static void Add( Msg *m, const char *fmt, ... )
{
	va_list ap;

	if( m->n >= sizeof( m->s ) - 1 )
		return;
	va_start( ap, fmt );
	int w = vsnprintf( m->s + m->n, sizeof( m->s ) - m->n, fmt, ap );
	va_end( ap );
	if( w > 0 )
		m->n = ( m->n + w < sizeof( m->s ) ) ? m->n + w : sizeof( m->s ) - 1;
}

static Msg *Begin( Msg *m, const char *name )
{
	m->n = 0;
	m->args = 0;
	Add( m, "%s(", name );
	return m;
}

static Msg *Next( Msg *m )
{
	if( m->args++ > 0 )
		Add( m, ", " );
	return m;
}

static Msg *Int( Msg *m, jint v )
{
	Add( Next( m ), "%d", (int)v );
	return m;
}

static Msg *Bool( Msg *m, jboolean v )
{
	Add( Next( m ), "%s", v ? "true" : "false" );
	return m;
}

static Msg *Str( JNIEnv *env, Msg *m, jstring v )
{
	Next( m );
	if( v == NULL )
	{
		Add( m, "null" );
		return m;
	}
	const char *c = (*env)->GetStringUTFChars( env, v, NULL );
	Add( m, "%s", c );
	(*env)->ReleaseStringUTFChars( env, v, c );
	return m;
}

static Msg *Bytes( JNIEnv *env, Msg *m, jbyteArray v )
{
	Next( m );
	if( v == NULL )
	{
		Add( m, "null" );
		return m;
	}
	jsize len = (*env)->GetArrayLength( env, v );
	jbyte *b = (*env)->GetByteArrayElements( env, v, NULL );
	for( jsize i = 0; i < len; i++ )
	{
		unsigned char c = (unsigned char)b[i];
		if( c >= 0x20 && c < 0x7f && c != '\\' )
			Add( m, "%c", c );
		else
			Add( m, "\\x%02x", c );
	}
	(*env)->ReleaseByteArrayElements( env, v, b, JNI_ABORT );
	return m;
}

static Msg *Obj( JNIEnv *env, Msg *m, jobject v )
{
	if( v == NULL )
		return Str( env, m, NULL );
	jclass c = (*env)->GetObjectClass( env, v );
	jmethodID toString = (*env)->GetMethodID( env, c, "toString", "()Ljava/lang/String;" );
	return Str( env, m, (jstring)(*env)->CallObjectMethod( env, v, toString ) );
}

/* Reports through android.util.Log: printing to stdout would break the test runner's channel. */
static void Report( JNIEnv *env, Msg *m )
{
	Add( m, ")" );
	jclass log = (*env)->FindClass( env, "android/util/Log" );
	jmethodID d = (*env)->GetStaticMethodID( env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I" );
	jstring tag = (*env)->NewStringUTF( env, "BTBA" );
	jstring text = (*env)->NewStringUTF( env, m->s );
	(*env)->CallStaticIntMethod( env, log, d, tag, text );
	(*env)->DeleteLocalRef( env, text );
	(*env)->DeleteLocalRef( env, tag );
	(*env)->DeleteLocalRef( env, log );
}

static void Call( JNIEnv *env, const char *name )
{
	Msg m;
	Report( env, Begin( &m, name ) );
}

/* com.jaltara.rann.RMFrameworkActivity */

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_SetRootPath( JNIEnv *env, jobject self, jstring cloud, jstring local )
{
	Msg m;
	Report( env, Str( env, Str( env, Begin( &m, "SetRootPath" ), cloud ), local ) );
	s_bRootSet = cloud != NULL && local != NULL && (*env)->GetStringLength( env, cloud ) > 0 && (*env)->GetStringLength( env, local ) > 0;
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_EnqueKeyInput( JNIEnv *env, jobject self, jchar key, jboolean pushed )
{
	Msg m;
	Report( env, Bool( Int( Begin( &m, "EnqueKeyInput" ), key ), pushed ) );
}

JNIEXPORT jboolean JNICALL Java_com_jaltara_rann_RMFrameworkActivity_InitApp( JNIEnv *env, jobject self )
{
	Call( env, "InitApp" );
	return s_bRootSet ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jaltara_rann_RMFrameworkActivity_StartApp( JNIEnv *env, jobject self )
{
	Call( env, "StartApp" );
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_RefreshApp( JNIEnv *env, jobject self ) { Call( env, "RefreshApp" ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_PauseApp( JNIEnv *env, jobject self ) { Call( env, "PauseApp" ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_ResumeApp( JNIEnv *env, jobject self ) { Call( env, "ResumeApp" ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_DestroyApp( JNIEnv *env, jobject self ) { Call( env, "DestroyApp" ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_ResumeRenderer( JNIEnv *env, jobject self ) { Call( env, "ResumeRenderer" ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_SetMovieResult( JNIEnv *env, jobject self ) { Call( env, "SetMovieResult" ); }

static void Touch( JNIEnv *env, const char *name, jint id, jint x, jint y )
{
	Msg m;
	Report( env, Int( Int( Int( Begin( &m, name ), id ), x ), y ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_touchesBegan( JNIEnv *env, jobject self, jint id, jint x, jint y ) { Touch( env, "touchesBegan", id, x, y ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_touchesMoved( JNIEnv *env, jobject self, jint id, jint x, jint y ) { Touch( env, "touchesMoved", id, x, y ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_touchesEnded( JNIEnv *env, jobject self, jint id, jint x, jint y ) { Touch( env, "touchesEnded", id, x, y ); }

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_SetAnnunciatorHeight( JNIEnv *env, jobject self, jint height )
{
	Msg m;
	Report( env, Int( Begin( &m, "SetAnnunciatorHeight" ), height ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_SetInputResult( JNIEnv *env, jobject self, jbyteArray result, jboolean valid )
{
	Msg m;
	Report( env, Bool( Bytes( env, Begin( &m, "SetInputResult" ), result ), valid ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_RMFrameworkActivity_SetWebResult( JNIEnv *env, jobject self, jstring result )
{
	Msg m;
	Report( env, Str( env, Begin( &m, "SetWebResult" ), result ) );
}

/* com.jaltara.NativeInterface */

JNIEXPORT void JNICALL Java_com_jaltara_NativeInterface_ReturnENV( JNIEnv *env, jclass cls, jint lpnEnv )
{
	Msg m;
	Report( env, Int( Begin( &m, "ReturnENV" ), lpnEnv ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_NativeInterface_ReturnActivity( JNIEnv *env, jclass cls, jint lpnEnv, jint lpnActivity, jobject activity )
{
	Msg m;
	Report( env, Obj( env, Int( Int( Begin( &m, "ReturnActivity" ), lpnEnv ), lpnActivity ), activity ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_NativeInterface_ReturnStr8( JNIEnv *env, jclass cls, jbyteArray text, jint lpnResult )
{
	Msg m;
	Report( env, Int( Bytes( env, Begin( &m, "ReturnStr8" ), text ), lpnResult ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_NativeInterface_ReturnStr16( JNIEnv *env, jclass cls, jbyteArray text, jint lpnResult )
{
	Msg m;
	Report( env, Int( Bytes( env, Begin( &m, "ReturnStr16" ), text ), lpnResult ) );
}

/* com.jaltara.btba.BTBAActivity */

JNIEXPORT void JNICALL Java_com_jaltara_btba_BTBAActivity_OnUncaughtException( JNIEnv *env, jclass cls ) { Call( env, "OnUncaughtException" ); }

JNIEXPORT void JNICALL Java_com_jaltara_btba_BTBAActivity_SetPushMetaID( JNIEnv *env, jobject self, jstring pushId )
{
	Msg m;
	Report( env, Str( env, Begin( &m, "SetPushMetaID" ), pushId ) );
}

/* com.jaltara.rann.PVSNS */

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVSNS_onLoginResult( JNIEnv *env, jclass cls, jint result, jint type, jstring gamerId, jstring nickname, jstring tokenId, jstring snsId, jstring snsToken, jstring session )
{
	Msg m;
	Begin( &m, "onLoginResult" );
	Str( env, Str( env, Str( env, Str( env, Str( env, Str( env, Int( Int( &m, result ), type ), gamerId ), nickname ), tokenId ), snsId ), snsToken ), session );
	Report( env, &m );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVSNS_onLogoutResult( JNIEnv *env, jclass cls, jint result, jint type )
{
	Msg m;
	Report( env, Int( Int( Begin( &m, "onLogoutResult" ), result ), type ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVSNS_onInviteResult( JNIEnv *env, jclass cls, jint result, jint type, jstring snsCode, jstring receiverId, jstring message )
{
	Msg m;
	Report( env, Str( env, Str( env, Str( env, Int( Int( Begin( &m, "onInviteResult" ), result ), type ), snsCode ), receiverId ), message ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVSNS_onShareResult( JNIEnv *env, jclass cls, jint result, jint type, jstring snsCode, jstring message )
{
	Msg m;
	Report( env, Str( env, Str( env, Int( Int( Begin( &m, "onShareResult" ), result ), type ), snsCode ), message ) );
}

/* com.jaltara.rann.PVAccount */

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVAccount_onLoadDeviceID( JNIEnv *env, jclass cls, jstring deviceId )
{
	Msg m;
	Report( env, Str( env, Begin( &m, "onLoadDeviceID" ), deviceId ) );
}

/* com.jaltara.rann.PushMgr */

JNIEXPORT void JNICALL Java_com_jaltara_rann_PushMgr_onGetPushToken( JNIEnv *env, jclass cls, jstring token )
{
	Msg m;
	Report( env, Str( env, Begin( &m, "onGetPushToken" ), token ) );
}

/* com.jaltara.rann.PVGooglePlay */

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVGooglePlay_GooglePlayCloudDataLoaded( JNIEnv *env, jobject self, jbyteArray data )
{
	Msg m;
	Report( env, Bytes( env, Begin( &m, "GooglePlayCloudDataLoaded" ), data ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVGooglePlay_GooglePlayCloudDataSaved( JNIEnv *env, jobject self, jboolean ok )
{
	Msg m;
	Report( env, Bool( Begin( &m, "GooglePlayCloudDataSaved" ), ok ) );
}

static void Error( JNIEnv *env, const char *name, jint code, jstring text )
{
	Msg m;
	Report( env, Str( env, Int( Begin( &m, name ), code ), text ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVGooglePlay_GooglePlayCloudDataLoadError( JNIEnv *env, jobject self, jint code, jstring text ) { Error( env, "GooglePlayCloudDataLoadError", code, text ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_PVGooglePlay_GooglePlayCloudDataSaveError( JNIEnv *env, jobject self, jint code, jstring text ) { Error( env, "GooglePlayCloudDataSaveError", code, text ); }
JNIEXPORT void JNICALL Java_com_jaltara_rann_PVGooglePlay_GooglePlayOpenAchievementError( JNIEnv *env, jobject self, jint code, jstring text ) { Error( env, "GooglePlayOpenAchievementError", code, text ); }

/* com.jaltara.rann.PVPurchase */

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVPurchase_onPurchaseResult( JNIEnv *env, jclass cls, jint result, jstring productCode, jstring transactionInfo )
{
	Msg m;
	Report( env, Str( env, Str( env, Int( Begin( &m, "onPurchaseResult" ), result ), productCode ), transactionInfo ) );
}

JNIEXPORT void JNICALL Java_com_jaltara_rann_PVPurchase_onGetProductInfoResult( JNIEnv *env, jclass cls, jint result, jstring productInfo )
{
	Msg m;
	Report( env, Str( env, Int( Begin( &m, "onGetProductInfoResult" ), result ), productInfo ) );
}
