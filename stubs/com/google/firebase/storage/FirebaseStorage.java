// Stand-in for Firebase Storage: a small working replacement of the storage server. A bucket is a
// folder named after it in the app's files folder, and its objects are files there.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Takes gs://bucket or gs://bucket/path. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("not a gs:// URL: " + url);
        }
        File bucket = new File(application().getFilesDir(), uri.getAuthority());
        return new StorageReference(bucket, "").child(uri.getPath() == null ? "" : uri.getPath());
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
