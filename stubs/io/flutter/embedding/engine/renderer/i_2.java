package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

/** Stand-in for one texture of the host engine: its id, and the SurfaceTexture the camera draws into. */
public final class i_2 {
    public final long a;
    public final SurfaceTexture surfaceTexture = new SurfaceTexture(false);

    i_2(long a) {
        this.a = a;
    }
}
