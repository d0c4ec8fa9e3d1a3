/*
 * Loads GIF frames one after another through Glide and hands each one to a handler at the time it
 * is due. a() sets the running flag and calls e(), which advances the decoder and issues one Glide
 * request. That request's a_2 target keeps the bitmap and posts message 1 at the frame's due
 * uptime. The handler callback passes the target to a(a_2), which makes it the current frame,
 * reports its index through b_2, queues the old frame for clearing with message 2, clears the
 * loading flag and calls e() for the next frame. Flag e keeps at most one request outstanding, and
 * c() stops loading and releases the current frame.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    /**
     * Advanced by e() before each request; its frame index and next delay describe the frame being
     * requested.
     */
    private final com.bumptech.glide.gifdecoder.GifDecoder b;
    private final b_2 a;
    /**
     * Frame currently on show; d() reads its bitmap and a(a_2) replaces it.
     */
    private a_2 g;
    private final Handler c;
    /**
     * Set by c(); while it is set, arriving frames are released instead of shown. a() clears it.
     */
    private boolean h;
    /**
     * True while one frame request is outstanding, so e() never starts a second one.
     */
    private boolean e = false;
    /**
     * Running flag: a() sets it, b() and c() clear it, and e() issues nothing while it is false.
     */
    private boolean d = false;
    private com.bumptech.glide.GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> f_3;

    public interface b_2 {
        void b(int i);
    }

    // Message 1 delivers a loaded frame, message 2 releases a frame that is no longer needed
    private class c_2 implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            // Only message 1 is reported as handled.
            if (msg.what == 1) {
                f.this.a((a_2) msg.obj);
                handled = true;
            } else if (msg.what == 2) {
                Glide.clear((a_2) msg.obj);
            }
            return handled;
        }
    }

    /**
     * Request signature compared by UUID only; each new d() gets a fresh random UUID, so no two
     * frame requests share a key.
     */
    static class d implements com.bumptech.glide.load.Key {
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof d) {
                return ((d) o).a.equals(this.a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.a.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Target for one frame: it remembers its handler, frame index and due uptime, and holds the
     * bitmap once it is loaded.
     */
    static class a_2 extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        private final Handler a;
        private final int b;
        private Bitmap d;
        private final long c;

        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a() {
            return this.d;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            this.d = resource;
            // Message 1 is delivered at the due uptime c rather than at once, which paces playback
            // to the GIF's frame delays.
            this.a.sendMessageAtTime(this.a.obtainMessage(1, this), this.c);
        }
    }

    public f(Context context, b_2 callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, Glide.get(context).getBitmapPool()));
    }

    f(b_2 callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, Handler handler, com.bumptech.glide.GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
        Handler resolvedHandler;
        // With no handler given, frames are handled on the main looper by c_2.
        if (handler == null) {
            resolvedHandler = new Handler(Looper.getMainLooper(), new c_2());
        } else {
            resolvedHandler = handler;
        }
        this.a = callback;
        this.b = decoder;
        this.c = resolvedHandler;
        this.f_3 = requestBuilder;
    }

    public void a(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The builder is replaced, so the transformation applies only to frames requested
        // afterward.
        this.f_3 = this.f_3.transform(transformation);
    }

    public void a() {
        if (!this.d) {
            this.d = true;
            this.h = false;
            e();
        }
    }

    public void b() {
        this.d = false;
    }

    public void c() {
        b();
        if (this.g != null) {
            Glide.clear(this.g);
            this.g = null;
        }
        this.h = true;
    }

    /**
     * Null before the first frame arrives and after c().
     */
    public Bitmap d() {
        return this.g != null ? this.g.a() : null;
    }

    private void e() {
        if (this.d && !this.e) {
            this.e = true;
            this.b.advance();
            // The due time is in uptime milliseconds. With uptime 10000 and a next delay of 100,
            // the frame is posted for 10100.
            long targetTime = SystemClock.uptimeMillis() + this.b.getNextDelay();
            a_2 target = new a_2(this.c, this.b.getCurrentFrameIndex(), targetTime);
            // A fresh signature on each request makes every frame a separate load.
            this.f_3.signature(new d()).into(target);
        }
    }

    void a(a_2 target) {
        // After c(), a late frame is queued for clearing and not shown, and no further load
        // starts.
        if (this.h) {
            this.c.obtainMessage(2, target).sendToTarget();
            return;
        }
        a_2 oldFrame = this.g;
        // g is set before the callback, so d() called inside b_2.b already returns the new frame.
        this.g = target;
        this.a.b(target.b);
        if (oldFrame != null) {
            // The old frame is cleared through the queue, so its release runs in a later message,
            // after the callback has returned.
            this.c.obtainMessage(2, oldFrame).sendToTarget();
        }
        this.e = false;
        e();
    }

    private static com.bumptech.glide.GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> a(Context context, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool) {
        // Builds the frame request: the decoder is the model, GifFrameModelLoader and
        // GifFrameResourceDecoder turn it into a Bitmap drawn from the pool, NullEncoder stores no
        // source, both caches are skipped, and the output is sized to width by height.
        return Glide.with(context).using(new GifFrameModelLoader(), com.bumptech.glide.gifdecoder.GifDecoder.class).load(gifDecoder).as(Bitmap.class).sourceEncoder(com.bumptech.glide.load.resource.NullEncoder.<com.bumptech.glide.gifdecoder.GifDecoder>get()).decoder(new GifFrameResourceDecoder(pool)).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
    }
}
