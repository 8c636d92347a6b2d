package io.flutter.embedding.engine.renderer;

/** Stand-in for the host engine's texture registry: e() gives a new texture with the next id. */
public final class k_2 {
    private long nextId;

    public i_2 e() {
        return new i_2(nextId++);
    }
}
