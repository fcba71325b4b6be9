/* Stand-in for Minecraft's AbstractTexture (a texture the game can bind), written from the mod's calls. */
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    private boolean closed;

    @Override
    public void close() {
        closed = true;
    }

    public boolean closed() {
        return closed;
    }
}
