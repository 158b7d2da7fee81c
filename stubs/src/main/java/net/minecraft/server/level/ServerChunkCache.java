// Stand-in for Minecraft's ServerChunkCache (not the game): which chunks of a level are loaded, and why.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A chunk is loaded when asked for (getChunk, setBlock, tickets, forcing) and, each tick, within the player
 * list's view distance of a player in the level. A tick unloads every chunk that no player is near, that is
 * not forced and that no live ticket covers. Each load makes a new LevelChunk (biomes from the biome source)
 * and fires ServerChunkEvents.CHUNK_LOAD with newChunk = true.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();
    private final Set<ChunkPos> forced = new HashSet<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private long tickCount;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The chunk if loaded, else null; never loads. */
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(new ChunkPos(x, z));
    }

    /** Loads the chunks within radius (a square) of pos and keeps them loaded for the type's timeout. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos) && t.radius() == radius);
        tickets.add(new Ticket(type, pos, radius, tickCount + type.timeout()));
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                getChunk(pos.x() + dx, pos.z() + dz);
            }
        }
    }

    /** The chunk, loaded (and CHUNK_LOAD fired) if it was not. */
    LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null) {
            chunk = new LevelChunk(level, pos);
            chunks.put(pos, chunk);
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, true);
        }
        return chunk;
    }

    /** Returns true if the forced state changed. */
    boolean setChunkForced(int x, int z, boolean force) {
        ChunkPos pos = new ChunkPos(x, z);
        if (force) {
            getChunk(x, z);
            return forced.add(pos);
        }
        return forced.remove(pos);
    }

    /** Expires tickets, loads chunks around players and unloads the unused ones. */
    void tick(int viewDistance) {
        tickCount++;
        tickets.removeIf(t -> t.expiresAt() <= tickCount);
        Set<ChunkPos> wanted = new HashSet<>(forced);
        for (Ticket ticket : tickets) {
            addSquare(wanted, ticket.pos(), ticket.radius());
        }
        for (ServerPlayer player : level.players()) {
            addSquare(wanted, player.chunkPosition(), viewDistance);
        }
        for (ChunkPos pos : wanted) {
            getChunk(pos.x(), pos.z());
        }
        Iterator<ChunkPos> loaded = chunks.keySet().iterator();
        while (loaded.hasNext()) {
            if (!wanted.contains(loaded.next())) {
                loaded.remove();
            }
        }
    }

    private static void addSquare(Set<ChunkPos> into, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                into.add(new ChunkPos(center.x() + dx, center.z() + dz));
            }
        }
    }

    private record Ticket(TicketType type, ChunkPos pos, int radius, long expiresAt) {
    }
}
