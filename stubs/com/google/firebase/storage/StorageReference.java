/*
 * A small replacement for the Firebase Storage server library, written for this app; not the real
 * SDK. putFile copies the bytes behind a file: or content: uri into files/firebase-storage/<path>;
 * getDownloadUrl answers a file: uri of that copy. Both complete later on the main thread.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * The name is joined as given, unlike the real SDK, which rejects an empty child name and
     * normalizes slashes.
     */
    public StorageReference child(String path) {
        return new StorageReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public UploadTask putFile(final Uri uri) {
        return new UploadTask(later(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws Exception {
                Application app = ActivityThread.currentApplication();
                File file = file(app);
                file.getParentFile().mkdirs();
                try (InputStream in = app.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return new UploadTask.TaskSnapshot();
            }
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return later(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                File file = file(ActivityThread.currentApplication());
                if (!file.isFile()) {
                    // A missing object fails with a plain FileNotFoundException here, where the
                    // real SDK fails with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
                    throw new FileNotFoundException("Object does not exist at location: " + path);
                }
                return Uri.fromFile(file);
            }
        });
    }

    private File file(Application app) {
        return new File(new File(app.getFilesDir(), "firebase-storage"), path);
    }

    private static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
