// Stand-in for brigadier's CommandSyntaxException: a parse or command failure carrying a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
