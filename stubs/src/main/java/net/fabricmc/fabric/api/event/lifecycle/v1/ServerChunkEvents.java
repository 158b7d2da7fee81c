// Stand-in for Fabric API's ServerChunkEvents: CHUNK_LOAD, fired by the stand-in chunk cache when a chunk is made.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (world, chunk, newChunk) -> {
        for (Load listener : listeners) {
            listener.onChunkLoad(world, chunk, newChunk);
        }
    });

    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel world, LevelChunk chunk, boolean newChunk);
    }
}
