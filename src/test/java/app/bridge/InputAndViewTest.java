/*
 * Robolectric tests for ChannelHandler's IME content path, class predicate and key reply, for the
 * emoji font loader, for view-state restore and for ProviderFactory. The test class is its own
 * LoaderCallback and shares the got list with listeners and replies, so each test reads its
 * outcomes from that list in arrival order. Font loads run on an executor and are awaited;
 * restores finish before TaskRunner.run returns.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.TaskRunner;

import com.android.internal.inputmethod.IInputContentUriToken;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import fonts.FontInitializer;

import input.InputContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loader.LoaderCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import view.EntryState;
import view.ViewController;
import view.ViewEntry;
import view.ViewHolder;
import view.ViewState;

import widgets.EditTextView;

@RunWith(RobolectricTestRunner.class)
public class InputAndViewTest implements LoaderCallback {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every callback value in arrival order; tests read it by index or compare it whole.
     */
    private final List<Object> got = new ArrayList<>();

    @Override
    public void onLoaded(Object font) {
        got.add(font);
    }

    @Override
    public void onFailed(Throwable error) {
        // Only the message is kept, so tests compare failures as plain strings.
        got.add(error.getMessage());
    }

    @Test
    public void imeContentReachesTheViewUnlessPermissionFails() {
        EditTextView view = new EditTextView(context);
        // From API 31 a plain EditText refuses IME content; a listener takes it.
        view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
            // Records the platform ContentInfo that the view received; returning null tells the
            // platform that all of it was consumed.
            got.add(payload);
            return null;
        });
        Uri uri = Uri.parse("content://x/1");
        InputContentInfo info = new InputContentInfo(uri, new ClipDescription("label", new String[] {"image/png"}));
        ChannelHandler handler = new ChannelHandler(0, view);
        InputContent content = new InputContent(new input.ContentInfo(info));
        Bundle extras = new Bundle();
        // Flag 1 is InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, so permission is
        // requested before the content is passed on; success returns true.
        assertTrue(handler.commitContent(content, 1, extras));
        ContentInfo received = (ContentInfo) got.get(0);
        // The content must arrive marked as coming from an input method, with the URI as the first
        // clip item.
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, received.getSource());
        assertEquals(uri, received.getClip().getItemAt(0).getUri());
        // The same InputContentInfo object travels in the extras under the androidx key.
        assertSame(info, received.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // The caller's Bundle stays empty; the handler adds nothing to it.
        assertTrue(extras.isEmpty());

        // A token whose take throws makes the permission request fail, and commitContent must then
        // return false instead of propagating the error.
        info.setUriToken(new IInputContentUriToken.Default() {
            @Override
            public void take() throws RemoteException {
                throw new RemoteException();
            }
        });
        assertFalse(handler.commitContent(content, 1, null));
    }

    @Test
    public void classPredicateAndKeyReply() throws Exception {
        View view = new EditTextView(context);
        // An EditTextView is a TextView, so a list that contains TextView matches; ImageView alone
        // does not.
        assertTrue(new ChannelHandler(0, new Class[] {ImageView.class, TextView.class}).matchesAnyClass(view));
        assertFalse(new ChannelHandler(0, new Class[] {ImageView.class}).matchesAnyClass(view));

        // A handler wrapping a handler that wraps the callback; got::add records each boolean it
        // reports.
        ChannelHandler reply = new ChannelHandler(0, new ChannelHandler(0, (keys.KeyEventCallback) got::add));
        reply.onMessageReply(new JSONObject("{\"handled\": true}"));
        // A null reply and a reply without handled both report false, giving [true, false, false].
        reply.onMessageReply(null);
        reply.onMessageReply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), got);
    }

    private void loadFont() throws Exception {
        // One worker keeps the load off the test thread; awaitTermination returns true only if the
        // pool was shut down and its work finished within five seconds.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        new TaskRunner(new FontInitializer(context), this, executor, 5).run();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void emojiFontComesOnlyFromASystemProvider() throws Exception {
        loadFont();
        // With no provider registered, the callback receives a failure, recorded here as its
        // message.
        assertEquals(List.of("EmojiCompat font provider not available on this device."), got);

        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "x";
        provider.name = "x.Fonts";
        provider.authority = "x";
        provider.applicationInfo = new ApplicationInfo();
        // Marking the provider's app as a system app is what lets the loader accept it.
        provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        // The provider must also answer the LOAD_EMOJI_FONT action to be found.
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(provider.getComponentName(),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.setupContentProvider(Fonts.class, "x");
        // The file is named 3 to match the first value the fake provider returns, so openFile
        // serves these two bytes.
        Files.write(new File(context.getFilesDir(), "3").toPath(), new byte[] {1, 2});
        got.clear();
        loadFont();
        // Success arrives as a ByteBuffer over the file's bytes; ByteBuffer equality compares the
        // remaining content.
        assertEquals(List.of(ByteBuffer.wrap(new byte[] {1, 2})), got);
    }

    // The loader only queries and opens files.
    static class Fonts extends SearchRecentSuggestionsProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The loader must ask for exactly two columns or addRow throws; the row gives the
            // first column 3 and the second 0.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {3, 0});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment names the file, so a URI ending in 3 opens the file that the
            // test wrote.
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Restores entry 7 under key with the given saved state, then checks that the key was recorded
     * and that the view was asked to redraw.
     */
    private ViewController restore(String key, EntryState saved) {
        View view = new View(context);
        ViewController controller = new ViewController(new ViewState(view));
        new TaskRunner(new ViewHolder(controller), key, new ViewEntry(7, saved), 6).run();
        assertEquals(key, controller.currentKey);
        assertTrue(shadowOf(view).wasInvalidated());
        return controller;
    }

    @Test
    public void restoreStoresSavedStateAndInvalidates() {
        EntryState saved = new EntryState();
        ViewController controller = restore("a", saved);
        // The saved state is stored by reference under the entry's id, and the state is marked
        // dirty.
        assertSame(saved, controller.state.registry.store.entries.get(7));
        assertTrue(controller.state.dirty);

        controller = restore("b", null);
        // A null saved state stores nothing and leaves dirty false, yet the view is still
        // invalidated.
        assertEquals(0, controller.state.registry.store.entries.size());
        assertFalse(controller.state.dirty);
    }

    @Test
    public void providersGiveEachKindItsValue() {
        // Expected kind for each factory type, so type 6 expects 3 and type 8 expects 5; indexes 3
        // and 4 are not checked because those types do not yield dispatchers.
        int[] kinds = {0, 1, 1, 0, 0, 2, 3, 3, 5, 4};
        for (int type : new int[] {0, 1, 2, 5, 6, 7, 8, 9}) {
            assertEquals(kinds[type], ((EventDispatcher) new ProviderFactory(type).create()).kind);
        }
        // Type 3 yields an Integer of at least 65536 instead of a dispatcher.
        assertTrue((Integer) new ProviderFactory(3).create() >= 65536);
        // Type 4 returns the same shared object as the static getDiffDevOAuth call.
        assertSame(DiffDevOAuthFactory.getDiffDevOAuth(), new ProviderFactory(4).create());
    }
}
