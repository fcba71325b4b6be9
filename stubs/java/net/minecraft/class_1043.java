/* Stand-in for Minecraft's NativeImageBackedTexture (a texture made from pixels in memory), written from the mod's calls. */
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;
    private boolean uploaded;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public void method_4524() {
        uploaded = true;
    }

    /** The pixels, once uploaded. */
    public class_1011 image() {
        return uploaded ? image : null;
    }

    @Override
    public void close() {
        super.close();
        image.close();
    }
}
