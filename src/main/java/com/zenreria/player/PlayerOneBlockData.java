/*
 * Stores one player's island progress: the fixed island position, the running count of blocks
 * broken, the current phase id, a bedrock flag and a currency balance. The first four fields are
 * required in CODEC. has_bedrock and currency are optional, defaulting to false and 0, so entries
 * without those keys still decode. Everything except the id and position can change after
 * creation.
 */
package com.zenreria.player;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

public class PlayerOneBlockData {

    public static final Codec<PlayerOneBlockData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUIDUtil.CODEC.fieldOf("player_id").forGetter(d -> d.playerId),
            BlockPos.CODEC.fieldOf("one_block_pos").forGetter(d -> d.oneBlockPos),
            Codec.INT.fieldOf("blocks_broken").forGetter(d -> d.blocksBroken),
            Codec.STRING.fieldOf("current_phase_id").forGetter(d -> d.currentPhaseId),
            Codec.BOOL.optionalFieldOf("has_bedrock", false).forGetter(d -> d.hasBedrock),
            Codec.INT.optionalFieldOf("currency", 0).forGetter(d -> d.currency)
    ).apply(inst, PlayerOneBlockData::new));

    private final UUID playerId;
    private final BlockPos oneBlockPos;
    private int blocksBroken;
    /**
     * Stored as a plain string id, separate from any loaded Phase object.
     */
    private String currentPhaseId;
    private boolean hasBedrock;
    private int currency;

    public PlayerOneBlockData(UUID playerId, BlockPos oneBlockPos, int blocksBroken, String currentPhaseId, boolean hasBedrock, int currency) {
        this.playerId = playerId;
        this.oneBlockPos = oneBlockPos;
        this.blocksBroken = blocksBroken;
        this.currentPhaseId = currentPhaseId;
        this.hasBedrock = hasBedrock;
        this.currency = currency;
    }

    public UUID getPlayerId() { return playerId; }
    public BlockPos getOneBlockPos() { return oneBlockPos; }
    public int getBlocksBroken() { return blocksBroken; }
    /**
     * Adds exactly one per call; setBlocksBroken overwrites the count directly.
     */
    public void incrementBlocksBroken() { this.blocksBroken++; }
    public String getCurrentPhaseId() { return currentPhaseId; }
    public void setCurrentPhaseId(String currentPhaseId) { this.currentPhaseId = currentPhaseId; }
    public void setBlocksBroken(int blocksBroken) { this.blocksBroken = blocksBroken; }
    public boolean hasBedrock() { return hasBedrock; }
    public void setHasBedrock(boolean hasBedrock) { this.hasBedrock = hasBedrock; }
    public int getCurrency() { return currency; }
    public void setCurrency(int currency) { this.currency = currency; }
    /**
     * Adds without a balance check, unlike spendCurrency.
     */
    public void addCurrency(int amount) { this.currency += amount; }
    /**
     * Refuses, and leaves the balance as it is, when funds are short. With 30 held, spending 50
     * returns false and keeps 30; spending 20 returns true and leaves 10.
     */
    public boolean spendCurrency(int amount) {
        if (currency < amount) return false;
        currency -= amount;
        return true;
    }
}
