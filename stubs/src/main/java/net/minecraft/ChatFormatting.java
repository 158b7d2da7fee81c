// Stand-in for Minecraft's ChatFormatting (not the game): colours and formats with their legacy "§" codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN('2', true),
    DARK_AQUA('3', true),
    DARK_RED('4', true),
    DARK_PURPLE('5', true),
    GOLD('6', true),
    GRAY('7', true),
    DARK_GRAY('8', true),
    BLUE('9', true),
    GREEN('a', true),
    AQUA('b', true),
    RED('c', true),
    LIGHT_PURPLE('d', true),
    YELLOW('e', true),
    WHITE('f', true),
    BOLD('l', false),
    STRIKETHROUGH('m', false),
    UNDERLINE('n', false),
    RESET('r', false);

    private final char code;
    private final boolean color;

    ChatFormatting(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    /** True for the sixteen colours, false for the formats and RESET. */
    public boolean isColor() {
        return color;
    }

    /** The legacy form, e.g. "§a" for GREEN. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
