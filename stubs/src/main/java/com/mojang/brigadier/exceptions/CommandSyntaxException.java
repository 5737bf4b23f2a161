// Stand-in for Brigadier's CommandSyntaxException (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
