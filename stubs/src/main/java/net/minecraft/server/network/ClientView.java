// Stand-in for what a Minecraft client shows its player (not the game): chat, bars, sidebar, tab list, effects.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.world.BossEvent;
import net.minecraft.world.scores.DisplaySlot;

/**
 * One player's screen as the packets sent to them leave it. Chat and particles keep their last
 * {@value #KEEP} entries. Maps keep the order entries came in.
 */
public final class ClientView {

    private static final int KEEP = 100;
    private static final int RENDERED_CHAT = 10;

    /** A boss bar as shown. */
    public record BossBar(Component name, float progress, BossEvent.BossBarColor color) {
    }

    /** One score line: the number and the text shown instead of the owner (null: the owner is shown). */
    public record Score(int value, Component display) {
    }

    private final Deque<Component> chat = new ArrayDeque<>();
    private Component actionBar;
    private final Map<UUID, BossBar> bossBars = new LinkedHashMap<>();
    private final Map<String, Component> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, String> displaySlots = new LinkedHashMap<>();
    private final Map<String, Map<String, Score>> scores = new LinkedHashMap<>();
    private Component tabHeader;
    private Component tabFooter;
    private final Deque<ClientboundLevelParticlesPacket> particles = new ArrayDeque<>();

    /** The action bar text, or null if none was ever sent. */
    public Component actionBar() {
        return actionBar;
    }

    public List<ClientboundLevelParticlesPacket> particles() {
        return List.copyOf(particles);
    }

    /** Changes what is shown as a client would on receiving the packet; packets it does not show are ignored. */
    void apply(Packet<?> packet) {
        switch (packet) {
            case ClientboundSystemChatPacket p -> {
                if (p.overlay()) {
                    actionBar = p.content();
                } else {
                    keep(chat, p.content(), KEEP);
                }
            }
            case ClientboundSetActionBarTextPacket p -> actionBar = p.text();
            case ClientboundBossEventPacket p -> {
                if (p.operation() == ClientboundBossEventPacket.Operation.REMOVE) {
                    bossBars.remove(p.id());
                } else {
                    bossBars.put(p.id(), new BossBar(p.name(), p.progress(), p.color()));
                }
            }
            case ClientboundSetObjectivePacket p -> {
                String name = p.objective().getName();
                if (p.method() == 1) {
                    objectives.remove(name);
                    scores.remove(name);
                    displaySlots.values().removeIf(name::equals);
                } else {
                    objectives.put(name, p.objective().getDisplayName());
                }
            }
            case ClientboundSetDisplayObjectivePacket p -> {
                if (p.objective() == null) {
                    displaySlots.remove(p.slot());
                } else {
                    displaySlots.put(p.slot(), p.objective().getName());
                }
            }
            case ClientboundSetScorePacket p -> scores.computeIfAbsent(p.objectiveName(), k -> new LinkedHashMap<>())
                    .put(p.owner(), new Score(p.score(), p.display().orElse(null)));
            case ClientboundResetScorePacket p -> {
                if (p.objectiveName() == null) {
                    scores.values().forEach(owners -> owners.remove(p.owner()));
                } else if (scores.containsKey(p.objectiveName())) {
                    scores.get(p.objectiveName()).remove(p.owner());
                }
            }
            case ClientboundTabListPacket p -> {
                tabHeader = p.header();
                tabFooter = p.footer();
            }
            case ClientboundLevelParticlesPacket p -> keep(particles, p, KEEP);
            default -> {
            }
        }
    }

    /**
     * The screen as text: sidebar title and lines (highest score first), tab header, footer and names
     * (given: the game sends every client the players and the server's teams), boss bars, action bar, and
     * the last 10 chat lines. Colour codes are left out; sections with nothing in them are skipped.
     */
    public String render(List<Component> tabNames) {
        List<String> out = new ArrayList<>();
        String sidebar = displaySlots.get(DisplaySlot.SIDEBAR);
        if (sidebar != null && objectives.containsKey(sidebar)) {
            out.add("sidebar: " + text(objectives.get(sidebar)));
            List<Map.Entry<String, Score>> lines = new ArrayList<>(scores.getOrDefault(sidebar, Map.of()).entrySet());
            lines.sort(Comparator.comparingInt((Map.Entry<String, Score> e) -> -e.getValue().value())
                    .thenComparing(Map.Entry::getKey));
            for (Map.Entry<String, Score> line : lines) {
                Component display = line.getValue().display();
                addIndented(out, display != null ? text(display) : plain(line.getKey()));
            }
        }
        if (tabHeader != null && !tabHeader.getString().isEmpty()) {
            out.add("tab header:");
            addIndented(out, text(tabHeader));
        }
        if (tabFooter != null && !tabFooter.getString().isEmpty()) {
            out.add("tab footer:");
            addIndented(out, text(tabFooter));
        }
        if (!tabNames.isEmpty()) {
            out.add("tab names:");
            tabNames.forEach(name -> addIndented(out, text(name)));
        }
        if (!bossBars.isEmpty()) {
            out.add("boss bars:");
            for (BossBar bar : bossBars.values()) {
                addIndented(out, text(bar.name()) + " [" + Math.round(bar.progress() * 100) + "% "
                        + bar.color().name().toLowerCase() + "]");
            }
        }
        if (actionBar != null) {
            out.add("action bar: " + text(actionBar));
        }
        if (!chat.isEmpty()) {
            out.add("chat:");
            List<Component> lines = new ArrayList<>(chat);
            for (Component line : lines.subList(Math.max(0, lines.size() - RENDERED_CHAT), lines.size())) {
                addIndented(out, text(line));
            }
        }
        if (out.isEmpty()) {
            out.add("(nothing shown)");
        }
        return String.join("\n", out);
    }

    /**
     * A component as one line of plain text, without colour codes; a part that runs a command when
     * clicked is followed by {@code <click: /command>}.
     */
    static String text(Component component) {
        StringBuilder out = new StringBuilder();
        appendText(out, component, null);
        return plain(out.toString());
    }

    private static void appendText(StringBuilder out, Component component, ClickEvent inherited) {
        String full = component.getString();
        int siblingsLength = 0;
        for (Component sibling : component.getSiblings()) {
            siblingsLength += sibling.getString().length();
        }
        ClickEvent click = component.getStyle().getClickEvent();
        ClickEvent effective = click != null ? click : inherited;
        int start = out.length();
        out.append(full, 0, full.length() - siblingsLength);
        for (Component sibling : component.getSiblings()) {
            appendText(out, sibling, effective);
        }
        if (click != null && !click.equals(inherited)) {
            String shown = out.substring(start);
            String trimmed = shown.stripTrailing();
            String command = click instanceof ClickEvent.RunCommand run ? run.command() : click.toString();
            out.setLength(start);
            out.append(trimmed).append(" <click: ").append(command).append('>')
                    .append(shown.substring(trimmed.length()));
        }
    }

    /** Drops legacy colour codes ("§" and the character after it). */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    private static void addIndented(List<String> out, String text) {
        for (String line : text.split("\n", -1)) {
            out.add(("  " + line).stripTrailing());
        }
    }

    private static <T> void keep(Deque<T> deque, T item, int limit) {
        deque.addLast(item);
        while (deque.size() > limit) {
            deque.removeFirst();
        }
    }
}
