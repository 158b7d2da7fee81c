// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket (not the game): a chunk resent to a client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Keeps the chunk itself rather than a copy of its data; the light arguments are only carried. */
public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine,
        BitSet skyChangedLightSectionFilter, BitSet blockChangedLightSectionFilter)
        implements Packet<ClientGamePacketListener> {
}
