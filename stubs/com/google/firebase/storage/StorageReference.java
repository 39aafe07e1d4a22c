// Stand-in for Firebase Storage's reference (firebase-storage is not served here): a path among FirebaseStorage's
// files. Its tasks are real play-services Tasks, whose listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return storage.getReference(path + "/" + name);
    }

    /** Stores the bytes read through the app's ContentResolver; fails when the Uri can't be read. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = storage.app.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            return putBytes(in.readAllBytes());
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /** The stored bytes; fails when there is no file here or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) return Tasks.forException(new FileNotFoundException("No file at " + this));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IOException("Larger than allowed: " + this));
        return Tasks.forResult(bytes.clone());
    }

    /** Removes the file; fails when there is none. */
    public Task<Void> delete() {
        if (storage.files.remove(path) == null) return Tasks.forException(new FileNotFoundException("No file at " + this));
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "gs://memory/" + path;
    }
}
