// Stand-in for Minecraft's BlankFormat (not the game): the number format that hides the score number.
package net.minecraft.network.chat.numbers;

public final class BlankFormat implements NumberFormat {

    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {
    }
}
