// Stand-in for Firebase Storage's reference (firebase-storage is not served here): a path among FirebaseStorage's
// files. Its tasks are real play-services Tasks, whose listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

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
            TaskCompletionSource<UploadTask.TaskSnapshot> failed = new TaskCompletionSource<>();
            failed.setException(e);
            return new UploadTask(failed.getTask());
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        TaskCompletionSource<UploadTask.TaskSnapshot> done = new TaskCompletionSource<>();
        done.setResult(new UploadTask.TaskSnapshot());
        return new UploadTask(done.getTask());
    }

    /** The stored bytes; fails when there is no file here or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        byte[] bytes = storage.files.get(path);
        if (bytes == null) source.setException(new FileNotFoundException("No file at " + this));
        else if (bytes.length > maxDownloadSizeBytes) source.setException(new IOException("Larger than allowed: " + this));
        else source.setResult(bytes.clone());
        return source.getTask();
    }

    /** Removes the file; fails when there is none. */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (storage.files.remove(path) == null) source.setException(new FileNotFoundException("No file at " + this));
        else source.setResult(null);
        return source.getTask();
    }

    @Override
    public String toString() {
        return "gs://memory/" + path;
    }
}
