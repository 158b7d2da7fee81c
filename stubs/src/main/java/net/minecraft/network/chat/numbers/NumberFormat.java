// Stand-in for Minecraft's NumberFormat (not the game): how a score's number is shown next to its line.
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
}
