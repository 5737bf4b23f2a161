// Stand-in for NeoForge's ModConfigSpec (host, not available here): values with default, range and current value,
// read from and written to a plain TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Host side: reads the file (missing or invalid entries take their default) and writes it back complete. */
    public void load(Path file) {
        Map<String, String> raw = new LinkedHashMap<>();
        try {
            if (Files.exists(file)) {
                String table = "";
                for (String line : Files.readAllLines(file)) {
                    line = line.strip();
                    // Only single-line key = value entries are read here, whereas a full TOML
                    // reader takes more. A trailing # comment stays in the value, so 'enabled =
                    // true # on' reaches parse as "true # on", fails Double.parseDouble and keeps
                    // the default. An array spread over several lines is not joined either: its
                    // first line gives "[" alone, parse throws on it, and the entry takes the
                    // default.
                    if (line.startsWith("[") && line.endsWith("]")) table = line.substring(1, line.length() - 1) + ".";
                    else if (!line.isEmpty() && !line.startsWith("#") && line.contains("="))
                        raw.put(table + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
            }
            }
            StringBuilder out = new StringBuilder();
            String table = "";
            for (ConfigValue<?> v : values) {
                v.read(raw.get(v.path));
                String t = v.path.contains(".") ? v.path.substring(0, v.path.lastIndexOf('.')) : "";
                if (!t.equals(table)) out.append("\n[").append(table = t).append("]\n");
                // Only the builder's comment lines are written; NeoForge also notes a number's
                // range and an enum's allowed values in the file.
                for (String c : v.comment) out.append("#").append(c).append('\n');
                out.append(v.path.substring(v.path.lastIndexOf('.') + 1)).append(" = ").append(toToml(v.get())).append('\n');
            }
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String toToml(Object o) {
        if (o instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (o instanceof Enum<?> e) return '"' + e.name() + '"';
        if (o instanceof List<?> l) return "[" + String.join(", ", l.stream().map(ModConfigSpec::toToml).toList()) + "]";
        return String.valueOf(o);
    }

    private static Object parse(String text) {
        if (text.startsWith("\"")) return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        if (text.startsWith("[")) {
            List<Object> list = new ArrayList<>();
            String body = text.substring(1, text.length() - 1).strip();
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (char ch : (body + ",").toCharArray()) {
                if (ch == '"' && (cur.isEmpty() || cur.charAt(cur.length() - 1) != '\\')) quoted = !quoted;
                if (ch == ',' && !quoted) {
                    if (!cur.toString().isBlank()) list.add(parse(cur.toString().strip()));
                    cur.setLength(0);
                } else cur.append(ch);
            }
            return list;
        }
        if (text.equals("true") || text.equals("false")) return Boolean.parseBoolean(text);
        if (text.matches("-?\\d+")) return Long.parseLong(text);
        return Double.parseDouble(text);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) { comment = lines; return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V v) {
            v.path = String.join(".", path) + (path.isEmpty() ? "" : ".") + v.path;
            v.comment = comment;
            comment = new String[0];
            values.add(v);
            return v;
        }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(name, def)); }
        public IntValue defineInRange(String name, int def, int min, int max) { return add(new IntValue(name, def, min, max)); }
        public LongValue defineInRange(String name, long def, long min, long max) { return add(new LongValue(name, def, min, max)); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return add(new DoubleValue(name, def, min, max)); }
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) { return add(new EnumValue<>(name, def)); }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def, Predicate<Object> element) {
            return add(new ListValue<>(name, def, element, false));
        }

        /**
         * newElement is ignored here; NeoForge keeps it so its config screen can add a fresh entry
         * to the list.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def, Supplier<T> newElement, Predicate<Object> element) {
            return defineList(name, def, element);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def, Supplier<T> newElement, Predicate<Object> element) {
            return add(new ListValue<>(name, def, element, true));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        String path;
        String[] comment;
        private final T def;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(String path, T def, Predicate<Object> valid) {
            this.path = path;
            this.def = def;
            this.valid = valid;
            this.value = def;
        }

        /**
         * Gives the default until load runs, whereas NeoForge's get throws IllegalStateException
         * before the config is loaded.
         */
        @Override public T get() { return value; }

        public void set(T v) {
            if (!valid.test(v)) throw new IllegalArgumentException("Invalid value " + v + " for " + path);
            value = v;
        }

        /** Converts the TOML value to the default's type; what doesn't fit or isn't valid gives the default. */
        @SuppressWarnings("unchecked")
        void read(String text) {
            value = def;
            if (text == null) return;
            try {
                Object o = convert(parse(text), def);
                if (valid.test(o)) value = (T) o;
            } catch (RuntimeException ignored) {
                // an unreadable entry keeps the default, as the game's config tracker corrects it
            }
        }

        Object convert(Object o, Object like) {
            if (like instanceof Integer && o instanceof Long l && l == l.intValue()) return l.intValue();
            if (like instanceof Double && o instanceof Number n) return n.doubleValue();
            if (like instanceof List<?> l && o instanceof List<?> in && !l.isEmpty()) return in.stream().map(x -> convert(x, l.get(0))).toList();
            return o;
        }
    }

    /** A list: reading drops the entries the element check refuses and keeps the rest, as NeoForge corrects a list;
     *  a list left empty where that is not allowed takes the default. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> element;

        ListValue(String path, List<? extends T> def, Predicate<Object> element, boolean allowEmpty) {
            super(path, def, o -> o instanceof List<?> l && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(element));
            this.element = element;
        }

        @Override
        Object convert(Object o, Object like) {
            Object c = super.convert(o, like);
            return c instanceof List<?> l ? l.stream().filter(element).toList() : c;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max) { super(path, def, o -> o instanceof Integer i && i >= min && i <= max); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, long def, long min, long max) { super(path, def, o -> o instanceof Long i && i >= min && i <= max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) { super(path, def, o -> o instanceof Double d && d >= min && d <= max); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E def) { super(path, def, o -> def.getDeclaringClass().isInstance(o)); }

        @Override
        Object convert(Object o, Object like) {
            return o instanceof String s ? Enum.valueOf(((E) like).getDeclaringClass(), s) : o;
        }
    }
}
