// Stand-in for Minecraft's Component (not the game): a piece of styled chat text with appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The plain text: this component's own text followed by its siblings', without styling. */
    String getString();

    Style getStyle();

    /** The appended components, in order. */
    List<Component> getSiblings();

    /** A new component with the same text, style and siblings, that can be changed without touching this one. */
    MutableComponent copy();
}
