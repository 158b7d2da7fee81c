// Stand-in for Minecraft's Scoreboard (not the game): objectives, used only to build packets, and teams (the server's
// scoreboard, whose teams the game sends to every client).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {

    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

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

    /** The team of that name, or null. */
    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam();
        teams.put(name, team);
        return team;
    }

    /** Puts the player (by scoreboard name) on the team, taking them off any other. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        teamsByPlayer.put(playerName, team);
        return true;
    }

    /** The player's team, or null. */
    public PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }
}
