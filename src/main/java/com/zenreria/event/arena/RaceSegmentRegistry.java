package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registry of all available race course segments organized by difficulty tier.
 */
public class RaceSegmentRegistry {

    /**
     * Filled once by the static block. Registration order is the order of ALL_SEGMENTS.
     */
    private static final List<RaceSegment> ALL_SEGMENTS = new ArrayList<>();
    private static final Map<Integer, List<RaceSegment>> BY_TIER = new HashMap<>();

    static {
        register(new ParkourPlatformsSegment());
        register(new IceSprintSegment());
        register(new WaterSlideSegment());
        register(new ZigzagBridgeSegment());
        register(new StaircaseSprintSegment());
        register(new SlimeBounceSegment());
    }

    private static void register(RaceSegment segment) {
        ALL_SEGMENTS.add(segment);
        BY_TIER.computeIfAbsent(segment.getTier(), k -> new ArrayList<>()).add(segment);
    }

    public static List<RaceSegment> getByTier(int tier) {
        // Unknown tiers give an empty, immutable list. Callers copy it before changing it.
        return BY_TIER.getOrDefault(tier, List.of());
    }

    /**
     * Selects a course of the given segment count from all segments, with no consecutive duplicates.
     */
    public static List<RaceSegment> selectCourse(int segmentCount, Random random) {
        return selectCourse(segmentCount, random, false);
    }

    /**
     * Selects a course of the given segment count with no consecutive duplicates.
     * @param hardOnly If true, only select tier 3 segments
     */
    public static List<RaceSegment> selectCourse(int segmentCount, Random random, boolean hardOnly) {
        List<RaceSegment> available;
        if (hardOnly) {
            List<RaceSegment> tier3 = getByTier(3);
            if (!tier3.isEmpty()) {
                available = new ArrayList<>(tier3);
            } else {
                // Fall back to all segments if no tier 3 registered yet
                available = new ArrayList<>(ALL_SEGMENTS);
            }
        } else {
            available = new ArrayList<>(ALL_SEGMENTS);
        }
        // With no segments registered, the course is empty whatever segmentCount is.
        if (available.isEmpty()) return List.of();

        List<RaceSegment> course = new ArrayList<>();
        RaceSegment lastSegment = null;

        // A segmentCount of zero or less also gives an empty course. Repeats are allowed, just
        // never back to back.
        for (int i = 0; i < segmentCount; i++) {
            // Filter out the last segment to prevent consecutive duplicates
            List<RaceSegment> pool = new ArrayList<>(available);
            // When only one segment is available it is kept, so a single-segment pool repeats it.
            // remove drops the instance picked last round.
            if (lastSegment != null && pool.size() > 1) {
                pool.remove(lastSegment);
            }

            // Pick randomly from pool
            RaceSegment selected = pool.get(random.nextInt(pool.size()));
            course.add(selected);
            lastSegment = selected;
        }

        return course;
    }
}
