/*
 * Loads the emoji font file from a font content provider as a ByteBuffer. load reads the executor
 * under lock, runs fetch on it, and reports the bytes or any failure to the callback; executor
 * must be set before load is called. fetch queries the provider for the font's file id, then reads
 * that file whole.
 */
package emoji;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/** Loads the emoji font's bytes from a font provider, on the executor set under lock. */
public final class FontLoader {
    public final Object lock = new Object();
    public Executor executor;
    public final Context context;
    public final String authority;

    public FontLoader(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void load(LoadCallback callback) {
        Executor target;
        synchronized (lock) {
            // Only the read is locked; a later change to executor does not affect a load already
            // started.
            target = executor;
        }
        target.execute(() -> {
            ByteBuffer font;
            try {
                font = fetch();
            } catch (Throwable e) {
                callback.onFailed(e);
                return;
            }
            callback.onLoaded(font);
        });
    }

    // Asks the provider for the font's file id, then reads content://<authority>/file/<id>.
    private ByteBuffer fetch() throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri base = new Uri.Builder().scheme("content").authority(authority).build();
        long fileId;
        // The projection order fixes the columns: index 0 is FILE_ID and index 1 is RESULT_CODE,
        // as read below.
        try (Cursor cursor = resolver.query(base,
                new String[] {FontsContract.Columns.FILE_ID, FontsContract.Columns.RESULT_CODE},
                "query = ?", new String[] {"emojicompat-emoji-font"}, null)) {
            // No cursor, no row or a result code other than OK all throw IOException, which load
            // passes to onFailed.
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(1) != FontsContract.Columns.RESULT_CODE_OK) {
                throw new IOException("No emoji font from " + authority);
            }
            fileId = cursor.getLong(0);
        }
        Uri file = ContentUris.withAppendedId(Uri.withAppendedPath(base, "file"), fileId);
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(file, "r");
                FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            // The whole font is read into memory and wrapped without copying.
            return ByteBuffer.wrap(in.readAllBytes());
        }
    }
}
