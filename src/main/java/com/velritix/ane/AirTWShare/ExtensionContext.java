/*
 * Holds the native side of the extension: the function table exposed to the runtime, and the state
 * for recording the screen with microphone audio into an MP4 file. Recording follows a fixed
 * order. basicInitScreenCapture sizes the video and prepares a MediaRecorder with a new
 * timestamped file. CaptureActivity then obtains consent and calls
 * handleMediaProjectionPermission, which mirrors the screen into the recorder's surface and starts
 * it. shareScreenOff stops it, remembers the finished file and prepares a fresh recorder for the
 * next run, while outcomes reach the runtime as status events such as CAPTURE_STARTED and
 * CAPTURE_ERROR.
 */
package com.velritix.ane.AirTWShare;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.functions.AddUserFunction;
import com.velritix.ane.AirTWShare.functions.BaseFunction;
import com.velritix.ane.AirTWShare.functions.FullVolumeFunction;
import com.velritix.ane.AirTWShare.functions.GetAndroidVersionFunction;
import com.velritix.ane.AirTWShare.functions.GetContactsFunction;
import com.velritix.ane.AirTWShare.functions.GetIMEIFunction;
import com.velritix.ane.AirTWShare.functions.GetReferralStatusFunction;
import com.velritix.ane.AirTWShare.functions.GetSignupStatusFunction;
import com.velritix.ane.AirTWShare.functions.GetUniquePsuedoIdFunction;
import com.velritix.ane.AirTWShare.functions.GetVolumeFunction;
import com.velritix.ane.AirTWShare.functions.InitFunction;
import com.velritix.ane.AirTWShare.functions.RestoreVolumeFunction;
import com.velritix.ane.AirTWShare.functions.SelectContactsFunction;
import com.velritix.ane.AirTWShare.functions.SelectSingleContactFunction;
import com.velritix.ane.AirTWShare.functions.SetVolumeFunction;
import com.velritix.ane.AirTWShare.functions.ShareFunction;
import com.velritix.ane.AirTWShare.functions.ShareImageFBFunction;
import com.velritix.ane.AirTWShare.functions.ShareMessageFBFunction;
import com.velritix.ane.AirTWShare.functions.ShareMessageWhatsAppFunction;
import com.velritix.ane.AirTWShare.functions.ShareVideoFBFunction;
import com.velritix.ane.AirTWShare.functions.ShareVideoWhatsAppFunction;
import com.velritix.ane.AirTWShare.functions.ShareWhatsappFunction;
import com.velritix.ane.AirTWShare.functions.StartCaptureFunction;
import com.velritix.ane.AirTWShare.functions.StopCaptureFunction;
import com.velritix.ane.AirTWShare.functions.SuggestMembersFunction;
import com.velritix.ane.AirTWShare.functions.UploadContactsFunction;
import com.velritix.ane.AirTWShare.functions.ViewChatsFunction;
import com.velritix.ane.AirTWShare.functions.ViewForumFunction;
import com.velritix.ane.AirTWShare.functions.ViewMembersFunction;
import com.velritix.ane.AirTWShare.functions.ViewMessagesFunction;
import com.velritix.ane.AirTWShare.functions.ViewReferralsFunction;
import com.velritix.ane.AirTWShare.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExtensionContext extends FREContext {

	/**
	 * Set from prepareRecorder's result at setup and again after each stop, so it tells whether a
	 * prepared recorder is waiting to start.
	 */
	public boolean basicInited = false;

	// Upper bounds for the recorded video size
	public static final int MAX_WIDTH = 720;
	public static final int MAX_HEIGHT = 1280;

	// device specific
	public static int DISPLAY_WIDTH = 480;
	/**
	 * Static and overwritten by basicInitScreenCapture, so every instance shares them; these
	 * defaults stay in effect only for the device model excluded there.
	 */
	public static int DISPLAY_HEIGHT = 640;

	public MediaProjectionManager mProjectionManager;
	public MediaProjection mMediaProjection;
	public VirtualDisplay mVirtualDisplay;
	private MediaProjectionCallback mMediaProjectionCallback;
	public int mScreenDensity;
	public MediaRecorder mMediaRecorder;
	private int bitrate;
	private boolean _isRecording = false;
	/**
	 * Path of the last finished recording, read by getCapturedFilepath; outfilepath instead names
	 * the file the current recorder writes to.
	 */
	private String _videoFilePath = "";
	private String outfilepath  = "";

	@Override
	public void dispose() {
		Extension.context = null;
		// The recorder, display and projection hold the microphone, encoder and file until released.
		stopScreenSharing();
		if ( mMediaRecorder != null ) {
			mMediaRecorder.release();
		}
		if ( mMediaProjection != null ) {
			mMediaProjection.stop();
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put( "init", new InitFunction() );
		functionMap.put( "share", new ShareFunction() );
		functionMap.put( "shareWhatsApp", new ShareWhatsappFunction() );
		functionMap.put( "shareMessageWhatsApp", new ShareMessageWhatsAppFunction() );
		functionMap.put( "shareVideoWhatsApp", new ShareVideoWhatsAppFunction() );
		functionMap.put( "shareImageFB", new ShareImageFBFunction() );
		functionMap.put( "shareMessageFB", new ShareMessageFBFunction());
		functionMap.put( "shareVideoFB", new ShareVideoFBFunction());
		functionMap.put( "getUniquePsuedoId", new GetUniquePsuedoIdFunction() );
		functionMap.put( "uploadContacts", new UploadContactsFunction() );
		functionMap.put( "selectContacts", new SelectContactsFunction() );
		functionMap.put( "selectSingleContact", new SelectSingleContactFunction() );
		functionMap.put( "getIMEI", new GetIMEIFunction() );
		functionMap.put( "startCapture", new StartCaptureFunction() );
		functionMap.put( "stopCapture", new StopCaptureFunction() );
		functionMap.put( "getAndroidVersion", new GetAndroidVersionFunction() );
		functionMap.put( "getCapturedFilepath", new GetCapturedFilepathFunction() );

		functionMap.put( "getVolume", new GetVolumeFunction() );
	    functionMap.put( "setVolume", new SetVolumeFunction() );
		functionMap.put( "fullVolume", new FullVolumeFunction() );
		functionMap.put( "restoreVolume", new RestoreVolumeFunction() );

		functionMap.put( "getContacts", new GetContactsFunction() );
		functionMap.put( "vansh_AddIndividual", new AddUserFunction() );
		functionMap.put( "vansh_ViewMembers", new ViewMembersFunction() );
		functionMap.put( "vansh_SuggestMembers", new SuggestMembersFunction() );
		functionMap.put( "vansh_ViewMessages", new ViewMessagesFunction() );

		functionMap.put( "vansh_ViewReferrals", new ViewReferralsFunction() );
		functionMap.put( "vansh_ViewForum", new ViewForumFunction() );
		functionMap.put( "vansh_getSignupStatus", new GetSignupStatusFunction() );
		functionMap.put( "vansh_getReferralStatus", new GetReferralStatusFunction() );
		functionMap.put( "vansh_ViewChats", new ViewChatsFunction() );

		return functionMap;
	}

	public boolean isCapturing() {
		return _isRecording;
	}

	private void setCapturing( boolean b ) {
		_isRecording = b;
	}

	/**
	 * Empty until the first shareScreenOff reaches its first step, and after a stop that recorded
	 * nothing.
	 */
	public String getCapturedFilepath() {
		return _videoFilePath;
	}

	/**
	 * Must run before startCapture's permission flow. It creates the projection manager and leaves
	 * a prepared recorder ready for start(); basicInited stays false when the recorder fails to
	 * prepare.
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public void basicInitScreenCapture() {
		Extension.log( "basicInitScreenCapture()" );
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics( metrics );
		Point size = new Point();
		display.getRealSize( size );
		mScreenDensity = metrics.densityDpi;
		// Bitrate starts at 1,000,000. For every model except the one named in the check, the size
		// is capped at 720x1280 and the bitrate raised to 4,000,000, so a 1080x1920 screen records
		// at 720x1280 and a 480x854 screen at 480x854. The excluded model keeps 480x640 at the
		// lower rate.
		bitrate = 1000000;
		if ( !Build.MODEL.equalsIgnoreCase( "MotoE2" ) ) {
			DISPLAY_WIDTH = Math.min( size.x, MAX_WIDTH );
			DISPLAY_HEIGHT = Math.min( size.y, MAX_HEIGHT );
			bitrate = 4000000;
		}
		mMediaProjection = null;
		// A new recorder is made on each call and must be configured and prepared before the
		// projection manager is used to request consent.
		mMediaRecorder = new MediaRecorder();
		initRecorder();
		boolean prepared = prepareRecorder();
		mProjectionManager =
			(MediaProjectionManager) getActivity().getSystemService( Context.MEDIA_PROJECTION_SERVICE );
		mMediaProjectionCallback = new MediaProjectionCallback();
		basicInited = prepared;
	}

	/**
	 * Configures mMediaRecorder in the order MediaRecorder requires: sources before the output
	 * format, and the format before frame rate, size, encoders and file. Each call names a new
	 * file from the current local time to the second under getStoragePath and stores it in
	 * outfilepath.
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private void initRecorder() {
		mMediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
		mMediaRecorder.setVideoSource( MediaRecorder.VideoSource.SURFACE );
		mMediaRecorder.setOutputFormat( MediaRecorder.OutputFormat.MPEG_4 );
		mMediaRecorder.setVideoFrameRate( 30 );
		mMediaRecorder.setVideoSize( DISPLAY_WIDTH, DISPLAY_HEIGHT );
		mMediaRecorder.setVideoEncoder( MediaRecorder.VideoEncoder.H264 );
		mMediaRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
		mMediaRecorder.setVideoEncodingBitRate( bitrate );
		String outfilename = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss'.mp4'", Locale.getDefault() ).format( new Date() );
		outfilepath = getStoragePath( Extension.context.getActivity() ) + "/Capture-" + outfilename;
		mMediaRecorder.setOutputFile( outfilepath );
	}

	/**
	 * Answers the app-specific external files directory when external storage is mounted,
	 * otherwise the internal files directory.
	 */
	private String getStoragePath(Context context) {
		String path = null;

        // Prefer external storage when it is mounted
        if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				path = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
				path = context.getFilesDir().getAbsolutePath();
		}

		return path;
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private boolean prepareRecorder() {
		// Answers false on failure: a recorder that failed to prepare cannot be started.
		try {
			mMediaRecorder.prepare();
			return true;
		} catch ( IllegalStateException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Mirrors the screen at the recording size and density straight into the recorder's input
	 * surface, so the recorder must already be prepared when this runs.
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private VirtualDisplay createVirtualDisplay() {
		return mMediaProjection.createVirtualDisplay( "TWCaptureActivity", DISPLAY_WIDTH, DISPLAY_HEIGHT,
			mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null,
			null );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public void handleMediaProjectionPermission( int resultCode, Intent data ) {
		// Turns the consent result into a projection and registers the callback before starting.
		// It depends on basicInitScreenCapture having created the manager, the callback and a
		// prepared recorder.
		mMediaProjection = mProjectionManager.getMediaProjection( resultCode, data );
		mMediaProjection.registerCallback( mMediaProjectionCallback, null );
		shareScreenOn();
	}

	public void onMediaProjectionPermissionDenied() {
		Extension.log( "onMediaProjectionPermissionDenied()" );
		setCapturing( false );
		Extension.context.dispatchStatusEventAsync( "CAPTURE_ERROR", "PERMISSION_DENIED" );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public void shareScreenOn() {
		mVirtualDisplay = createVirtualDisplay();
		// Volume is raised before start and put back by Utils.restoreVolume in shareScreenOff.
		Utils.fullVolume();
		// start() needs the prepared recorder and the display created above; CAPTURE_STARTED is
		// sent only after it returns.
		mMediaRecorder.start();
		setCapturing( true );
		Extension.context.dispatchStatusEventAsync( "CAPTURE_STARTED", "OK" );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private void stopScreenSharing() {
		if ( mVirtualDisplay != null ) {
			mVirtualDisplay.release();
		}
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public void shareScreenOff() {
		Extension.log( "shareScreenOff()" );
		try {
			// Keep the path of the recording being finished; the recorder is re-initialised with a new file below
			_videoFilePath = outfilepath;
			try {
				mMediaRecorder.stop();
			} catch ( RuntimeException e ) {
				// stop() throws when no data was recorded; that file holds no video.
				_videoFilePath = "";
				Extension.log( "Nothing recorded: " + e.getMessage() );
			}
			// reset returns the recorder to its initial state so initRecorder can configure it
			// again with a new output file. The virtual display, which fed the old surface, is
			// released too.
			mMediaRecorder.reset();
			Extension.log( "Recording Stopped!" );
			stopScreenSharing();
			initRecorder();
			// Tells whether the next run can start.
			basicInited = prepareRecorder();
			setCapturing( false );
			Utils.restoreVolume();
		} catch ( Exception e ) {
			e.printStackTrace();
			Extension.log( "Exception in shareScreenOff(): " + e.getMessage() );
		}
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private class MediaProjectionCallback extends MediaProjection.Callback {

		@Override
		public void onStop() {
			Extension.log("MediaProjectionCallback.onStop()!");
		}

	}

	/**
	 * Answers getCapturedFilepath as a runtime string, or null if FREObject.newObject throws
	 * FREWrongThreadException.
	 */
	private class GetCapturedFilepathFunction extends BaseFunction {
		@Override
		public FREObject call( FREContext context, FREObject[] args ) {

			super.call( context, args );

			FREObject path = null;

			try {
				String p = ExtensionContext.this.getCapturedFilepath();
				path = FREObject.newObject( p );
			} catch ( FREWrongThreadException wte ) {
				wte.printStackTrace();
				Extension.log( "Error in GetCapturedFilepath (): " + wte.getMessage() );
			}

			return path;
		}
	}
}
