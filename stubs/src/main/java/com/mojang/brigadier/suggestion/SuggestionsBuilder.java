// Stand-in for brigadier's SuggestionsBuilder: collects suggestions for the word being typed
// (stand-in simplification: it keeps only texts starting with that word, ignoring case, and sorts them).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    /** {@code start} is where the word being typed begins in {@code input}. */
    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        boolean matches = text.toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT));
        if (matches && !texts.contains(text)) {
            texts.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        List<Suggestion> list = new ArrayList<>();
        texts.stream().sorted(Comparator.comparing((String t) -> t.toLowerCase(Locale.ROOT)))
            .forEach(t -> list.add(new Suggestion(t)));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
