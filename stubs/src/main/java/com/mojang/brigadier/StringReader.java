// Stand-in for Brigadier's StringReader (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) skip();
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) skip();
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"' && peek() != '\'') return readUnquotedString();
        char quote = read();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = read();
            // Any character after a backslash is kept as it is, whereas Brigadier accepts only the
            // quote or a backslash there and throws on others.
            if (c == '\\' && canRead()) result.append(read());
            else if (c == quote) return result.toString();
            else result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber("integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber("long");
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid long '" + number + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw new CommandSyntaxException("Expected bool");
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + value + "'");
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) && peek() < 128 || peek() == '-' || peek() == '.')) skip();
        if (start == cursor) throw new CommandSyntaxException("Expected " + kind);
        return string.substring(start, cursor);
    }
}
