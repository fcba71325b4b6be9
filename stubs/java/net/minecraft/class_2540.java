/* Stand-in for Minecraft's PacketByteBuf (a packet's bytes), written from the mod's calls. */
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;


/** Real bytes, big-endian, written and read back in order. */
public final class class_2540 {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void ensure(int more) {
        if (writerIndex + more > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + more));
    }

    private ByteBuffer writing(int size) {
        ensure(size);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writerIndex, size);
        writerIndex += size;
        return buffer;
    }

    private ByteBuffer reading(int size) {
        if (readerIndex + size > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size + ") exceeds writerIndex(" + writerIndex + ")");
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, size);
        readerIndex += size;
        return buffer;
    }

    /** An unread copy of what was written, as the other side receives it. */
    public class_2540 copy() {
        class_2540 copy = new class_2540();
        // Copies from index 0, bytes already read included, with a fresh reader index; Netty's
        // copy takes only the bytes between the reader and writer index.
        copy.bytes = Arrays.copyOf(bytes, Math.max(writerIndex, 1));
        copy.writerIndex = writerIndex;
        return copy;
    }

    public class_2540 writeByte(int value) {
        writing(1).put((byte) value);
        return this;
    }

    public byte readByte() {
        return reading(1).get();
    }

    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_2540 writeInt(int value) {
        writing(4).putInt(value);
        return this;
    }

    public int readInt() {
        return reading(4).getInt();
    }

    public class_2540 writeLong(long value) {
        writing(8).putLong(value);
        return this;
    }

    public long readLong() {
        return reading(8).getLong();
    }

    public class_2540 writeFloat(float value) {
        writing(4).putFloat(value);
        return this;
    }

    public float readFloat() {
        return reading(4).getFloat();
    }

    public class_2540 writeDouble(double value) {
        writing(8).putDouble(value);
        return this;
    }

    public double readDouble() {
        return reading(8).getDouble();
    }

    /** A VarInt: seven bits a byte, low bits first, the high bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    /** A UTF-8 string after its VarInt byte length; more than maxLength characters is an error. */
    public class_2540 method_10788(String text, int maxLength) {
        // This stub throws a plain RuntimeException, where the game throws Netty's
        // EncoderException for a string that is too long.
        if (text.length() > maxLength) throw new RuntimeException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        writing(utf8.length).put(utf8);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // These checks throw a plain RuntimeException in this stub, where the game throws Netty's
        // DecoderException.
        if (length > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] utf8 = new byte[length];
        reading(length).get(utf8);
        String text = new String(utf8, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
}
