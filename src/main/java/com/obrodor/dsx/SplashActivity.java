/*
 * Splash screen that collects any launch link or extras, waits for both a delay and the permission
 * request, then opens the home screen and closes. Link data found in onCreate or onNewIntent is
 * kept in pendingExtras and handed over once by jumpToMain. Two flags form a gate: the delayed
 * runnable sets delayElapsed, the permission callback sets permissionsGranted, and whichever of
 * the two comes second performs the jump. The delay is posted again on every resume and cancelled
 * on pause.
 */
package com.obrodor.dsx;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.PermissionUtils;

import java.util.Set;

public class SplashActivity extends BaseActivity {

    /**
     * This field is static, so a delay shortened to 1500 ms stays in effect for later splash
     * instances in the same process.
     */
    private static int splashDelay = 3000;
    private Handler handler2 = new Handler();

    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean handledUri = handleUriIntent();
        boolean handledOpenType = handleOpenTypeIntent();
        boolean viewIntent = isViewIntent();
        // Nothing to open and the task was only brought to front: close the splash
        if ((!handledOpenType && !handledUri && !viewIntent) && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        if (handledUri || handledOpenType || viewIntent) {
            splashDelay = 1500;
        }
        // A splash already ran in this process, so go home at once with the extras collected
        // above, skipping the delay and the permissions.
        if (((DsxApp) getApplication()).isReady()) {
            jumpToMain();
            return;
        } else {
            ((DsxApp) getApplication()).setReady();
        }
        // A true result is treated as a request in flight, so the jump waits for
        // onRequestPermissionsResult; a false result opens the permission gate at once.
        if (PermissionUtils.requestPermissions(this, requiredPermissions, 8192)) {
            permissionsGranted = false;
            splashDelay = 1500;
        } else {
            permissionsGranted = true;
        }
    }

    private Bundle pendingExtras;
    private boolean permissionsGranted = false;
    private boolean delayElapsed = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result opens the gate, whatever grantResults holds; if the delay has already passed,
        // the jump happens now.
        permissionsGranted = true;
        if (delayElapsed) {
            jumpToMain();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because the handlers and jumpToMain read getIntent(). The new
        // intent is opened at once, without waiting for the delay.
        setIntent(intent);
        handleUriIntent();
        handleOpenTypeIntent();
        jumpToMain();
    }

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
            if (permissionsGranted) {
                jumpToMain();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        scheduleJumpToMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback here and posting it again in onResume means the full delay starts
        // over after each return to the foreground.
        handler2.removeCallbacks(jumpRunnable);
    }


    private void scheduleJumpToMain() {
        handler2.postDelayed(jumpRunnable, splashDelay);
    }

    private void jumpToMain() {
        // The extras are copied into a fresh Bundle and pendingExtras is cleared, so a second call
        // passes null extras. The data and MIME type always come from the current intent.
        Bundle extras = null;
        if (pendingExtras != null) {
            extras = new Bundle();
            extras.putAll(pendingExtras);
            pendingExtras = null;
        }
        AppNavigator.openHome(this, extras, getIntent().getData(), getIntent().getType());
        finish();
    }

    private boolean handleUriIntent() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        Logger.log("uri: " + uri);
        // Each query parameter becomes a string extra: for ?a=1&b=2 the bundle holds a="1" and
        // b="2", and a repeated key keeps its first value. Other schemes return false, though
        // isViewIntent may still count the intent.
        if ("dashixiong".equals(uri.getScheme())) {
            Set<String> keys = uri.getQueryParameterNames();
            Bundle extras = new Bundle();
            for (String key : keys) {
                extras.putString(key, uri.getQueryParameter(key));
            }
            pendingExtras = extras;
            return true;
        }
        return false;
    }

    private boolean handleOpenTypeIntent() {
        Intent intent = getIntent();
        // This runs after handleUriIntent in both callers, so these extras replace any that were
        // built from the link.
        if (!TextUtils.isEmpty(intent.getStringExtra("open_type"))) {
            pendingExtras = intent.getExtras();
            return true;
        }
        return false;
    }

    private boolean isViewIntent() {
        Intent intent = getIntent();
        return "android.intent.action.VIEW".equals(intent.getAction()) &&
                intent.getData() != null;
    }
}
