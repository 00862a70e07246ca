// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions), which is not served
// here. request() asks for the permissions through the activity's result registry and emits one
// Boolean per request: true when every permission asked for is granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final AtomicInteger nextKey = new AtomicInteger();
    private final ComponentActivity activity;

    public RxPermissions(Activity activity) {
        this.activity = (ComponentActivity) activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // With no permissions given, this finds nothing ungranted and emits true; the
                // library throws IllegalArgumentException for a request with no permissions.
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
                launcher[0] = activity.getActivityResultRegistry().register(
                        "RxPermissions#" + nextKey.getAndIncrement(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                launcher[0].unregister();
                                boolean granted = !result.isEmpty();
                                for (Boolean value : result.values()) {
                                    granted &= Boolean.TRUE.equals(value);
                                }
                                emitter.onNext(granted);
                                emitter.onComplete();
                            }
                        });
                launcher[0].launch(permissions);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
