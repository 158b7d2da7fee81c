package com.zenreria.display;

import com.zenreria.phase.Phase;
import com.zenreria.phase.PhaseLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Turns phases and block counts into the names, numbers and bars that players are shown.
 */
public class ProgressFormatter {

    /**
     * "plains" becomes "Plains" and "deep_dark" becomes "Deep Dark".
     */
    public static String capitalize(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /** 1-based position of the phase in start order. */
    public static int getPhaseIndex(Phase phase) {
        List<Phase> phases = PhaseLoader.getPhases();
        for (int i = 0; i < phases.size(); i++) {
            if (phases.get(i).getId().equals(phase.getId())) return i + 1;
        }
        return 0;
    }

    public static int getPhaseCount() {
        return PhaseLoader.getPhases().size();
    }

    public static int getBlocksInPhase(int blocksBroken, Phase phase) {
        return blocksBroken - phase.getStartBlock();
    }

    /**
     * Blocks from the phase's start to the next phase's start, so that the length less the blocks
     * into the phase is the distance to the next phase. An open-ended phase has length 0.
     */
    public static int getPhaseLength(Phase phase) {
        if (phase.getEndBlock() == -1) return 0;
        Phase next = getNextPhase(phase);
        int nextStart = next != null ? next.getStartBlock() : phase.getEndBlock() + 1;
        return nextStart - phase.getStartBlock();
    }

    public static ChatFormatting getPhaseColor(String phaseId) {
        return switch (phaseId) {
            case "plains" -> ChatFormatting.GREEN;
            case "forest" -> ChatFormatting.DARK_GREEN;
            case "underground" -> ChatFormatting.GRAY;
            case "nether" -> ChatFormatting.RED;
            default -> ChatFormatting.WHITE;
        };
    }

    /**
     * A bar of the given width, filled in proportion to current out of total.
     */
    public static String formatProgressBar(int current, int total, int width) {
        int filled = total <= 0 ? 0 : Math.max(0, Math.min(width, current * width / total));
        return "\u2588".repeat(filled) + "\u2591".repeat(width - filled);
    }

    /** The phase after this one in start order, or null after the last. */
    public static Phase getNextPhase(Phase phase) {
        List<Phase> phases = PhaseLoader.getPhases();
        int index = getPhaseIndex(phase);
        return index > 0 && index < phases.size() ? phases.get(index) : null;
    }

    /** The names of the phase's most likely blocks, heaviest weight first. */
    public static List<String> getKeyBlockNames(Phase phase, int max) {
        List<Phase.WeightedBlock> blocks = new ArrayList<>(phase.getBlocks());
        blocks.sort(Comparator.comparingInt(Phase.WeightedBlock::weight).reversed());
        List<String> names = new ArrayList<>();
        for (Phase.WeightedBlock block : blocks) {
            addName(names, BuiltInRegistries.BLOCK.getKey(block.block()), max);
        }
        return names;
    }

    /** The names of the phase's most likely mobs, heaviest weight first. */
    public static List<String> getKeyMobNames(Phase phase, int max) {
        List<Phase.WeightedMob> mobs = new ArrayList<>(phase.getMobs());
        mobs.sort(Comparator.comparingInt(Phase.WeightedMob::weight).reversed());
        List<String> names = new ArrayList<>();
        for (Phase.WeightedMob mob : mobs) {
            addName(names, BuiltInRegistries.ENTITY_TYPE.getKey(mob.entityType()), max);
        }
        return names;
    }

    private static void addName(List<String> names, Identifier id, int max) {
        String name = capitalize(id.getPath());
        if (names.size() < max && !names.contains(name)) names.add(name);
    }
}
