// Stand-in for Minecraft's NbtIo (host, not available here): gzip-compressed binary NBT files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Data holds only the compound body, without Minecraft's leading type byte and empty name, so
 * formats differ.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return CompoundTag.readBody(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException { tag.write(out); }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException { return CompoundTag.readBody(in); }
}
