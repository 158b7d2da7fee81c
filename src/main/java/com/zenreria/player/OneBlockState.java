/*
 * Holds the world-wide island registry as saved data: per-player records keyed by UUID, plus a
 * counter for the next island slot, both written and read through CODEC. assignPlayer places each
 * new island along the X axis at z 0, spacing it by the configured distance. The claim and owner
 * lookups scan every player linearly.
 */
package com.zenreria.player;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zenreria.config.OneBlockConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class OneBlockState extends SavedData {

    /**
     * Height at which every island's block is placed.
     */
    public static final int ONE_BLOCK_Y = 64;

    /** Read from config at runtime. */
    public static int playerSpacing() { return OneBlockConfig.get().island.playerSpacing; }
    public static int claimRadius()   { return OneBlockConfig.get().island.claimRadius;   }

    private final Map<UUID, PlayerOneBlockData> players;
    /**
     * Incremented on each assignment and never lowered here, so a slot's X position is used once.
     */
    private int nextPlayerIndex;

    public OneBlockState() {
        this.players = new HashMap<>();
        this.nextPlayerIndex = 0;
    }

    /**
     * Copied into a HashMap so the later put calls run on a mutable map whatever map the codec
     * passes in.
     */
    public OneBlockState(Map<UUID, PlayerOneBlockData> players, int nextPlayerIndex) {
        this.players = new HashMap<>(players);
        this.nextPlayerIndex = nextPlayerIndex;
    }

    public static final Codec<OneBlockState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, PlayerOneBlockData.CODEC)
                    .fieldOf("players").forGetter(s -> s.players),
            Codec.INT.fieldOf("next_player_index").forGetter(s -> s.nextPlayerIndex)
    ).apply(inst, OneBlockState::new));

    public static final SavedDataType<OneBlockState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("oneblock", "oneblock_state"),
            OneBlockState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    /**
     * Loads the stored state for this level, or creates an empty one through the no-arg
     * constructor.
     */
    public static OneBlockState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public PlayerOneBlockData getPlayerData(UUID playerId) {
        return players.get(playerId);
    }

    public boolean hasPlayer(UUID playerId) {
        return players.containsKey(playerId);
    }

    public PlayerOneBlockData assignPlayer(UUID playerId) {
        // If firstIslandX() is 0 and spacing is 1000, the third player (index 2) gets x 2000, y
        // 64, z 0.
        BlockPos pos = new BlockPos(OneBlockConfig.get().firstIslandX() + (nextPlayerIndex * playerSpacing()), ONE_BLOCK_Y, 0);
        // A new player starts with 0 blocks broken, phase "plains", no bedrock and 0 currency.
        PlayerOneBlockData data = new PlayerOneBlockData(playerId, pos, 0, "plains", false, 0);
        players.put(playerId, data);
        nextPlayerIndex++;
        // Without setDirty the new entry would not be written when the world saves.
        setDirty();
        return data;
    }

    /**
     * Uses a square that ignores Y. With radius 50, dx 50 is inside and dx 51 is outside. If
     * claims overlap, the first hit in HashMap order wins.
     */
    public PlayerOneBlockData getClaimOwner(BlockPos pos) {
        int claimRadius = claimRadius();
        for (PlayerOneBlockData data : players.values()) {
            BlockPos oneBlockPos = data.getOneBlockPos();
            int dx = Math.abs(pos.getX() - oneBlockPos.getX());
            int dz = Math.abs(pos.getZ() - oneBlockPos.getZ());
            if (dx <= claimRadius && dz <= claimRadius) {
                return data;
            }
        }
        return null;
    }

    /**
     * Needs an exact match of all three coordinates, unlike the square claim test.
     */
    public PlayerOneBlockData getOneBlockOwner(BlockPos pos) {
        for (PlayerOneBlockData data : players.values()) {
            if (data.getOneBlockPos().equals(pos)) {
                return data;
            }
        }
        return null;
    }

    public Map<UUID, PlayerOneBlockData> getAllPlayers() {
        // Returns the live map, not a copy. Changes made through it are saved only after setDirty
        // is called.
        return players;
    }
}
