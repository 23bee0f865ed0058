package android.support.v4.media;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import channel.ChannelCall;
import channel.MethodHandler;

import content.ContentBuilder;

import java.util.HashMap;
import java.util.Map;

import results.ResultCallback;

/**
 * Merged class: the messenger that keeps the handler of each channel name, the holder of an IME's
 * input content (b), and, made from a clip and its source, a content builder over the platform's
 * ContentInfo.Builder (API 31 and later).
 */
public final class k_2 implements ContentBuilder {
    public final Map<String, MethodHandler> handlers = new HashMap<>();
    public final Object b;
    private final android.view.ContentInfo.Builder builder;

    public k_2() {
        this(null);
    }

    public k_2(Object b) {
        this.b = b;
        this.builder = null;
    }

    public k_2(ClipData clip, int source) {
        this.b = null;
        this.builder = new android.view.ContentInfo.Builder(clip, source);
    }

    /** Hands a call to the handler registered under the channel name; none answers notImplemented. */
    public void send(String channel, ChannelCall call, ResultCallback result) {
        MethodHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public Object build() {
        return builder.build();
    }
}
