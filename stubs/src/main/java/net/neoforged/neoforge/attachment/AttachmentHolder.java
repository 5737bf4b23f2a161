// Stand-in for NeoForge's AttachmentHolder (host, not available here): the attachments of one holder, saved by their codecs.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return (T) attachments.put(type.get(), data); }

    /** Host side: the serializable attachments by id, as the holder is saved. */
    public CompoundTag saveAttachments(boolean death) {
        CompoundTag out = new CompoundTag();
        attachments.forEach((type, value) -> save(out, type, value, death));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> void save(CompoundTag out, AttachmentType<T> type, Object value, boolean death) {
        if (type.codec != null && (!death || type.copyOnDeath))
            out.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), type.codec.toTag((T) value));
    }

    /** Host side: reads back what saveAttachments wrote. */
    public void loadAttachments(CompoundTag tag) {
        for (String id : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(id));
            if (type != null && type.codec != null) attachments.put(type, type.codec.fromTag(tag.get(id)));
        }
    }
}
