// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses and runs lines, suggests the last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";

    /** The root is a nameless node that is never matched itself; registered commands are its children. */
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (a leading '/' is allowed; words split by single spaces) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = readerFor(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the single space after the previous word (matchChild checked it is there)
            }
            node = matchChild(node, reader, source, arguments);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private static StringReader readerFor(String input) {
        StringReader reader = new StringReader(input);
        if (reader.canRead() && reader.peek() == '/') {
            reader.skip();
        }
        return reader;
    }

    /**
     * Reads one word at the cursor as one of {@code node}'s visible children (literals first, then arguments,
     * each in registration order) and returns that child; the cursor is left at the end or on a space.
     */
    private CommandNode<S> matchChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
        throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : visibleChildren(node, source)) {
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>();
            try {
                if (child.parse(reader, parsed)) {
                    if (!reader.canRead() || reader.peek() == ' ') {
                        arguments.putAll(parsed);
                        return child;
                    }
                    if (failure == null) {
                        failure = new CommandSyntaxException(INCORRECT);
                    }
                }
            } catch (CommandSyntaxException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        reader.setCursor(start);
        if (failure != null) {
            throw failure;
        }
        throw new CommandSyntaxException(node == root ? UNKNOWN : INCORRECT);
    }

    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                (child instanceof LiteralCommandNode ? literals : others).add(child);
            }
        }
        literals.addAll(others);
        return literals;
    }
}
