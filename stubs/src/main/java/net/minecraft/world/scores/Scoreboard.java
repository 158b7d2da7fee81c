// Stand-in for Minecraft's Scoreboard (not the game): a detached set of objectives, used only to build packets.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {

    private final Map<String, Objective> objectives = new HashMap<>();

    public Scoreboard() {
    }

    /**
     * Makes a new objective. The criteria, render type, auto-update flag and number format are accepted
     * as the game takes them but not kept: the stand-in's clients get number formats per score.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }
}
