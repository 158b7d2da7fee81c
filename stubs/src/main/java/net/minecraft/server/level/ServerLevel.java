// Stand-in for Minecraft's ServerLevel (not the game): blocks kept per position (unset ones come from the generator),
// entities in a list, chunks loaded around players; blocks and saved data are saved in the level's folder.
package net.minecraft.server.level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

/**
 * Blocks: a map from packed position to state, holding only positions whose state differs from the
 * generator's base block; saved as gzipped text lines "x y z state" in {@code <saveDir>/blocks.txt.gz}.
 * Saved data: {@code <saveDir>/data/}. Both are read back in the constructor.
 */
public class ServerLevel extends Level {
    private static final String BLOCKS_FILE = "blocks.txt.gz";
    private static final double PICKUP_RANGE = 1.5;
    private static final double SOUND_RANGE = 32.0;
    private static final AtomicInteger NEXT_ENTITY_ID = new AtomicInteger(1);

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final ChunkGenerator generator;
    private final int minY;
    private final int height;
    private final Path saveDir;
    private final ServerChunkCache chunkSource;
    private final GameRules gameRules;
    private final DimensionDataStorage dataStorage;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * Reads the level's blocks and makes its saved-data storage over {@code <saveDir>/data}. gameRules is the
     * server's one GameRules, shared by all its levels.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY,
                       int height, Path saveDir, GameRules gameRules) {
        this.server = server;
        this.dimension = dimension;
        this.generator = generator;
        this.minY = minY;
        this.height = height;
        this.saveDir = saveDir;
        this.gameRules = gameRules;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(saveDir.resolve("data"));
        loadBlocks();
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (y < minY || y >= minY + height) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pack(pos.getX(), y, pos.getZ()));
        return state != null ? state : baseBlock(pos.getX(), y, pos.getZ());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * Sets the state (loading the chunk); false outside the height range or if nothing changed. A block
     * with a block entity (chest) gets a new one; replacing it by another block removes it.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (y < minY || y >= minY + height) {
            return false;
        }
        getChunk(x >> 4, z >> 4);
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        long key = pack(x, y, z);
        putState(key, x, y, z, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
        }
        if (state.getBlock().hasBlockEntity() && !blockEntities.containsKey(key)) {
            blockEntities.put(key, state.getBlock().newBlockEntity(new BlockPos(x, y, z)));
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pack(pos.getX(), pos.getY(), pos.getZ()));
    }

    private void putState(long key, int x, int y, int z, BlockState state) {
        if (state.equals(baseBlock(x, y, z))) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
    }

    /** The block the generator gives a position never set: the game's base column, read at y. */
    private BlockState baseBlock(int x, int y, int z) {
        return generator.getBaseColumn(x, z, this, chunkSource.randomState()).getBlock(y);
    }

    // ---- chunks ----

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The chunk, loaded if it was not. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** True if the position's chunk is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    /** A forced chunk is loaded now and stays loaded until unforced; true if that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        return chunkSource.setChunkForced(chunkX, chunkZ, forced);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    // ---- entities ----

    /** Gives the entity an id (if it has none) and adds it; false if it is removed or already here. A player goes through addPlayer. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
            return true;
        }
        if (entity.getId() == 0) {
            entity.setId(NEXT_ENTITY_ID.getAndIncrement());
        }
        entities.add(entity);
        return true;
    }

    /** Host: a player now in this level (joined, respawned or arrived by teleport). */
    public void addPlayer(ServerPlayer player) {
        if (player.level() != this) {
            player.setServerLevel(this);
        }
        if (!players.contains(player)) {
            if (player.getId() == 0) {
                player.setId(NEXT_ENTITY_ID.getAndIncrement());
            }
            players.add(player);
            entities.add(player);
        }
    }

    /** Host: a player no longer in this level (left, died or teleported away). */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    /** The players in this level (a snapshot). */
    public List<ServerPlayer> players() {
        return List.copyOf(players);
    }

    /** Every entity in this level, players included, removed ones not yet dropped too (a snapshot). */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The entity with that id, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /** The entities of the class (players included) whose box touches the area, skipping removed ones. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && touches(entity, area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Living entities are 0.6 wide and 1.8 high, other entities 0.25 by 0.25, standing on their position. */
    private static boolean touches(Entity entity, AABB area) {
        double halfWidth = entity instanceof LivingEntity ? 0.3 : 0.125;
        double entityHeight = entity instanceof LivingEntity ? 1.8 : 0.25;
        return entity.getX() + halfWidth > area.minX && entity.getX() - halfWidth < area.maxX
                && entity.getY() + entityHeight > area.minY && entity.getY() < area.maxY
                && entity.getZ() + halfWidth > area.minZ && entity.getZ() - halfWidth < area.maxZ;
    }

    // ---- sounds ----

    /** Sends the sound to the players within 32 blocks, except the one given (the mod passes null). */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch);
        for (ServerPlayer player : players) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            if (player != except && player.connection != null && dx * dx + dy * dy + dz * dz <= SOUND_RANGE * SOUND_RANGE) {
                player.connection.send(packet);
            }
        }
    }

    /** The sound at the centre of the block. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    // ---- the rest of the level ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public int getMinY() {
        return minY;
    }

    public int getHeight() {
        return height;
    }

    // ---- tick and save ----

    /**
     * One tick: chunk tickets expire, chunks load within the player list's view distance of each player
     * and unused ones unload, players pick up items within 1.5 blocks, removed entities are dropped.
     */
    public void tick() {
        chunkSource.tick(server.getPlayerList().getViewDistance());
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof ItemEntity item && !item.isRemoved()) {
                pickUp(item);
            }
        }
        entities.removeIf(entity -> entity.isRemoved() && !(entity instanceof ServerPlayer));
    }

    private void pickUp(ItemEntity item) {
        for (ServerPlayer player : players) {
            if (item.getItem().isEmpty()) {
                break;
            }
            if (player.gameMode() == GameType.SPECTATOR || player.isRemoved()) {
                continue;
            }
            double dx = player.getX() - item.getX();
            double dy = player.getY() - item.getY();
            double dz = player.getZ() - item.getZ();
            if (dx * dx + dy * dy + dz * dz <= PICKUP_RANGE * PICKUP_RANGE) {
                player.getInventory().add(item.getItem());
            }
        }
        if (item.getItem().isEmpty()) {
            item.discard();
        }
    }

    /** Writes the blocks file and the dirty saved data. */
    public void save() {
        try {
            Files.createDirectories(saveDir);
            Path file = saveDir.resolve(BLOCKS_FILE);
            Path temp = saveDir.resolve(BLOCKS_FILE + ".tmp");
            try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(temp)), StandardCharsets.UTF_8)) {
                for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
                    long key = entry.getKey();
                    writer.write(unpackX(key) + " " + unpackY(key) + " " + unpackZ(key) + " " + entry.getValue() + "\n");
                }
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the blocks of " + dimension, e);
        }
        dataStorage.save();
    }

    private void loadBlocks() {
        Path file = saveDir.resolve(BLOCKS_FILE);
        if (!Files.exists(file)) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(Files.newInputStream(file)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) {
                    continue;
                }
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                int z = Integer.parseInt(parts[2]);
                BlockState state = parseState(parts[3]);
                long key = pack(x, y, z);
                putState(key, x, y, z, state);
                if (state.getBlock().hasBlockEntity()) {
                    blockEntities.put(key, state.getBlock().newBlockEntity(new BlockPos(x, y, z)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the blocks of " + dimension + " from " + file, e);
        }
    }

    /** "minecraft:stone" or "minecraft:stone_brick_stairs[facing=south]"; facing is the only property known. */
    private static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState();
        if (bracket >= 0 && text.endsWith("]")) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(StairBlock.FACING.getName())
                        && state.getBlock() instanceof StairBlock) {
                    state = state.setValue(StairBlock.FACING, Direction.valueOf(nameValue[1].toUpperCase(Locale.ROOT)));
                }
            }
        }
        return state;
    }

    // Packed positions: x and z in 26 bits each, y in 12 bits (as the game packs them).
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static int unpackX(long key) {
        return (int) (key >> 38);
    }

    private static int unpackY(long key) {
        return (int) (key << 52 >> 52);
    }

    private static int unpackZ(long key) {
        return (int) (key << 26 >> 38);
    }
}
