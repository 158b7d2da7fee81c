// Stand-in for Minecraft's Style (not the game): colour, bold, other formats and a click event; immutable.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {

    public static final Style EMPTY = new Style(null, null, null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Boolean bold;
    private final ClickEvent clickEvent;
    /** Formats other than colour and bold (italic, underline, strikethrough, obfuscated). */
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent, Set<ChatFormatting> formats) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.formats = formats;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, clickEvent, formats);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, clickEvent, formats);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, clickEvent, formats);
    }

    /** Null when clicking does nothing. */
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    /** One colour or format applied on top of this style; RESET gives the empty style. */
    Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return withColor(format);
        }
        if (format == ChatFormatting.BOLD) {
            return withBold(true);
        }
        Set<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, bold, clickEvent, more);
    }

    /** This style laid over {@code base}: what this one sets wins, the rest comes from base. */
    Style applyTo(Style base) {
        Set<ChatFormatting> merged = EnumSet.noneOf(ChatFormatting.class);
        merged.addAll(base.formats);
        merged.addAll(formats);
        return new Style(
                color != null ? color : base.color,
                bold != null ? bold : base.bold,
                clickEvent != null ? clickEvent : base.clickEvent,
                merged);
    }
}
