/*
 * Asks the user for screen-capture consent and passes the answer to the shared ExtensionContext,
 * closing itself on every path. onCreate launches the system consent screen at once, so
 * Extension.context and its mProjectionManager must already be set by basicInitScreenCapture.
 */
package com.velritix.ane.AirTWShare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureActivity extends Activity {

    private static final int PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extension.log("MediaProjection is NULL, seeking user permission...");
        startActivityForResult(Extension.context.mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PERMISSION_CODE) {
            finish();
            return;
        }
        // A denial is reported to the context, which raises CAPTURE_ERROR; on success the context
        // starts recording before finish runs.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            Extension.context.onMediaProjectionPermissionDenied();
            finish();
            return;
        }
        Extension.context.handleMediaProjectionPermission(resultCode, data);
        finish();
    }

}
