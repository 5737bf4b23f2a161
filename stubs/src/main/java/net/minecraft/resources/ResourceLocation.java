// Stand-in for Minecraft's ResourceLocation (host, not available here): only what this project calls.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    public static ResourceLocation parse(String text) {
        int i = text.indexOf(':');
        return i < 0 ? withDefaultNamespace(text) : new ResourceLocation(i == 0 ? "minecraft" : text.substring(0, i), text.substring(i + 1));
    }

    public static ResourceLocation tryParse(String text) {
        try { return parse(text); } catch (RuntimeException e) { return null; }
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole "namespace:path" text, unlike Minecraft, which compares paths first and
     * namespaces only on a tie, so "b:a" sorts after "a:b" here but before it there.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
