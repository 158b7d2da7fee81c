/*
 * Registers the /oneblock command tree with Brigadier and implements each subcommand as a static
 * handler. Most player handlers take the caller, load OneBlockState from the overworld, look up
 * the caller's PlayerOneBlockData, and then print progress, teleport, or change the data and mark
 * the state dirty. Event subcommands pass the work to the EventManager singleton and pick a chat
 * color by searching its returned message for key words. Operator-only branches are gated with
 * LEVEL_GAMEMASTERS. Handlers return 1 on success and 0 on refusal, except bedrock, which returns
 * how many players it toggled.
 */
package com.zenreria.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.display.ProgressFormatter;
import com.zenreria.display.SidebarManager;
import com.zenreria.display.TabListManager;
import com.zenreria.event.arena.EventManager;
import com.zenreria.hub.HubGenerator;
import com.zenreria.hub.HubState;
import com.zenreria.hub.ShopManager;
import com.zenreria.phase.Phase;
import com.zenreria.phase.PhaseLoader;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.BiomeShiftManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

public class OneBlockCommand {

    /**
     * Offers tab-completion names only for players who have one-block data and are online right
     * now, because names come from the live player list. Offline UUIDs are skipped. The visit
     * argument is still a free word, so these are hints, not a limit on input.
     */
    private static final SuggestionProvider<CommandSourceStack> PLAYER_SUGGESTIONS = (context, builder) -> {
        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        Map<UUID, PlayerOneBlockData> players = state.getAllPlayers();

        for (UUID uuid : players.keySet()) {
            ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayer(uuid);
            if (target != null) {
                builder.suggest(target.getName().getString());
            }
        }

        return builder.buildFuture();
    };

    /**
     * Builds the whole tree in one register call. The buy item index is an integer with a minimum
     * of 0, so Brigadier rejects negative input before executeBuy runs. "event start" with no type
     * falls back to blockhunt. "config" alone shows values, and "config reload" reloads them. Each
     * requires(...) check hides that branch from sources below gamemaster level, so those handlers
     * never see an unprivileged caller.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("oneblock")
            .then(Commands.literal("phase")
                .executes(OneBlockCommand::executePhase))
            .then(Commands.literal("leaderboard")
                .executes(OneBlockCommand::executeLeaderboard))
            .then(Commands.literal("sidebar")
                .executes(OneBlockCommand::executeSidebar))
            .then(Commands.literal("balance")
                .executes(OneBlockCommand::executeBalance))
            .then(Commands.literal("hub")
                .executes(OneBlockCommand::executeHub))
            .then(Commands.literal("buy")
                .then(Commands.argument("shop", StringArgumentType.word())
                    .then(Commands.argument("item", IntegerArgumentType.integer(0))
                        .executes(OneBlockCommand::executeBuy))))
            .then(Commands.literal("home")
                .executes(OneBlockCommand::executeHome))
            .then(Commands.literal("visit")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests(PLAYER_SUGGESTIONS)
                    .executes(OneBlockCommand::executeVisit)))
            .then(Commands.literal("reset")
                .executes(OneBlockCommand::executeReset))
            .then(Commands.literal("bedrock")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                .then(Commands.argument("targets", EntityArgument.players())
                    .executes(OneBlockCommand::executeBedrock)))
            .then(Commands.literal("event")
                .then(Commands.literal("join")
                    .executes(OneBlockCommand::executeEventJoin))
                .then(Commands.literal("leave")
                    .executes(OneBlockCommand::executeEventLeave))
                .then(Commands.literal("info")
                    .executes(OneBlockCommand::executeEventInfo))
                .then(Commands.literal("start")
                    .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                    .then(Commands.literal("blockhunt")
                        .executes(ctx -> executeEventStart(ctx, "blockhunt")))
                    .then(Commands.literal("scavenger")
                        .executes(ctx -> executeEventStart(ctx, "scavenger")))
                    .then(Commands.literal("mining")
                        .executes(ctx -> executeEventStart(ctx, "mining")))
                    .then(Commands.literal("obstaclerace")
                        .executes(ctx -> executeEventStart(ctx, "obstaclerace")))
                    .then(Commands.literal("rally")
                        .executes(ctx -> executeEventStart(ctx, "rally")))
                    .executes(ctx -> executeEventStart(ctx, "blockhunt")))
                .then(Commands.literal("forcestart")
                    .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                    .executes(OneBlockCommand::executeEventForceStart))
                .then(Commands.literal("stop")
                    .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                    .executes(OneBlockCommand::executeEventStop))
                .then(Commands.literal("time")
                    .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                    .then(Commands.argument("amount", StringArgumentType.word())
                        .executes(OneBlockCommand::executeEventTime)))
                .then(Commands.literal("auto")
                    .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                    .executes(OneBlockCommand::executeEventAuto)))
            .then(Commands.literal("config")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                .executes(OneBlockCommand::executeConfigShow)
                .then(Commands.literal("reload")
                    .executes(OneBlockCommand::executeConfigReload))));
    }

    /**
     * Prints six config values, one line each, through configLine. It works for console as well as
     * players because it only writes to the command source. The false flag keeps this output
     * private to the caller.
     */
    private static int executeConfigShow(CommandContext<CommandSourceStack> context) {
        var config = OneBlockConfig.get();
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.literal("--- OneBlock Config (config/oneblock.json) ---")
            .withStyle(ChatFormatting.GOLD), false);
        configLine(source, "island.player_spacing", config.island.playerSpacing);
        configLine(source, "island.claim_radius", config.island.claimRadius);
        configLine(source, "hub.protection_radius", config.hub.protectionRadius);
        configLine(source, "economy.playtime_reward_interval_minutes",
            config.economy.playtimeRewardIntervalMinutes);
        configLine(source, "economy.playtime_reward_amount", config.economy.playtimeRewardAmount);
        configLine(source, "events.auto_schedule_interval_minutes",
            config.events.autoScheduleIntervalMinutes);
        source.sendSuccess(() -> Component.literal(
                "Edit the file and run /oneblock config reload to apply.")
            .withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    /**
     * Formats one line as a gray key followed by a white number. It only takes int values, so
     * every key shown must be an int field.
     */
    private static void configLine(CommandSourceStack source, String key, int value) {
        source.sendSuccess(() -> Component.literal(key + ": ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(String.valueOf(value)).withStyle(ChatFormatting.WHITE)), false);
    }

    private static int executeConfigReload(CommandContext<CommandSourceStack> context) {
        // When reload reports failure, the handler stops with 0 and sends no success lines, so
        // operators are only told about a reload that happened.
        if (!OneBlockConfig.reload()) {
            context.getSource().sendFailure(Component.literal(
                "Failed to reload config — see the server log. Previous values kept."));
            return 0;
        }
        // The true flag also logs this message and echoes it to other operators, so a config
        // change is visible to them. The note that follows is private.
        context.getSource().sendSuccess(() -> Component.literal("OneBlock config reloaded.")
            .withStyle(ChatFormatting.GREEN), true);
        context.getSource().sendSuccess(() -> Component.literal(
                "Note: island spacing only affects islands assigned from now on.")
            .withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    private static int executePhase(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        // getPlayer is null when the source is not a player, such as the console. The handler then
        // returns 0 without a message. Every player-only handler below uses the same guard.
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData data = state.getPlayerData(player.getUUID());

        if (data == null) {
            context.getSource().sendFailure(Component.literal("You don't have a one-block yet!"));
            return 0;
        }

        // The phase comes from the total blocks broken, not from the stored phase id. A null phase
        // means no phases are loaded, and nothing is printed apart from the failure message.
        Phase phase = PhaseLoader.getPhaseForBlockCount(data.getBlocksBroken());
        if (phase == null) {
            context.getSource().sendFailure(Component.literal("No phases loaded!"));
            return 0;
        }

        String phaseName = ProgressFormatter.capitalize(phase.getId());
        int blocksBroken = data.getBlocksBroken();
        int phaseIndex = ProgressFormatter.getPhaseIndex(phase);
        int phaseCount = ProgressFormatter.getPhaseCount();
        // blocksInPhase counts blocks broken since the current phase started. phaseLength is the
        // size of that phase. A phaseLength of zero or less marks an open-ended last phase, and
        // the branch below relies on that.
        int blocksInPhase = ProgressFormatter.getBlocksInPhase(blocksBroken, phase);
        int phaseLength = ProgressFormatter.getPhaseLength(phase);
        ChatFormatting phaseColor = ProgressFormatter.getPhaseColor(phase.getId());

        // Header
        player.sendSystemMessage(Component.literal("--- OneBlock Progress ---")
            .withStyle(ChatFormatting.GOLD));

        // Current phase
        player.sendSystemMessage(Component.literal("Phase: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(phaseName)
                .withStyle(phaseColor, ChatFormatting.BOLD))
            .append(Component.literal(" (" + phaseIndex + " of " + phaseCount + ")")
                .withStyle(ChatFormatting.DARK_GRAY)));

        // Total blocks
        player.sendSystemMessage(Component.literal("Total blocks: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(String.valueOf(blocksBroken))
                .withStyle(ChatFormatting.WHITE)));

        // Progress bar
        if (phaseLength > 0) {
            // Draws a bar 20 characters wide. For example, 120 of 500 gives about a quarter of the
            // bar filled, followed by " 120/500".
            String bar = ProgressFormatter.formatProgressBar(blocksInPhase, phaseLength, 20);
            player.sendSystemMessage(Component.literal("Progress: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(bar).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" " + blocksInPhase + "/" + phaseLength)
                    .withStyle(ChatFormatting.WHITE)));
        } else {
            // With no phase length there is nothing to divide by. The handler shows only the raw
            // count, so it never calls formatProgressBar with a zero total.
            player.sendSystemMessage(Component.literal("Progress: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(blocksInPhase + " blocks into final phase")
                    .withStyle(ChatFormatting.LIGHT_PURPLE)));
        }

        // Next phase preview
        Phase nextPhase = ProgressFormatter.getNextPhase(phase);
        if (nextPhase != null) {
            String nextName = ProgressFormatter.capitalize(nextPhase.getId());
            ChatFormatting nextColor = ProgressFormatter.getPhaseColor(nextPhase.getId());
            // For example, phaseLength 500 and blocksInPhase 120 give 380. When the length is not
            // positive the value is -1. The "blocks away" text is added only for values above 0,
            // so it is also hidden at exactly 0 remaining.
            int blocksRemaining = phaseLength > 0 ? phaseLength - blocksInPhase : -1;

            player.sendSystemMessage(Component.empty());
            player.sendSystemMessage(Component.literal("Next: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(nextName)
                    .withStyle(nextColor, ChatFormatting.BOLD))
                .append(blocksRemaining > 0
                    ? Component.literal(" (" + blocksRemaining + " blocks away)")
                        .withStyle(ChatFormatting.DARK_GRAY)
                    : Component.empty()));

            // Show blocks and mobs preview
            List<String> keyBlocks = ProgressFormatter.getKeyBlockNames(nextPhase, 4);
            // Each preview is capped at four names. A line is sent only when its list is not
            // empty, so a phase with no mobs prints no "Mobs:" line.
            if (!keyBlocks.isEmpty()) {
                player.sendSystemMessage(Component.literal("  Blocks: ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(String.join(", ", keyBlocks))
                        .withStyle(ChatFormatting.GRAY)));
            }

            List<String> keyMobs = ProgressFormatter.getKeyMobNames(nextPhase, 4);
            if (!keyMobs.isEmpty()) {
                player.sendSystemMessage(Component.literal("  Mobs: ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(String.join(", ", keyMobs))
                        .withStyle(ChatFormatting.GRAY)));
            }
        } else {
            // A null next phase means the current one is last, and the player gets the final-phase
            // message instead of a preview.
            player.sendSystemMessage(Component.empty());
            player.sendSystemMessage(Component.literal("You've reached the final phase!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }

        return 1;
    }

    private static int executeBalance(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData data = state.getPlayerData(player.getUUID());

        if (data == null) {
            context.getSource().sendFailure(Component.literal("You don't have a one-block yet!"));
            return 0;
        }

        // Prints the stored currency as-is. No phase lookup is involved, so this works even when
        // no phases are loaded.
        player.sendSystemMessage(Component.literal("Balance: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(data.getCurrency() + " OneCoins")
                .withStyle(ChatFormatting.GOLD)));
        return 1;
    }

    private static int executeBuy(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        String shopId = StringArgumentType.getString(context, "shop");
        int itemIndex = IntegerArgumentType.getInteger(context, "item");

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData data = state.getPlayerData(player.getUUID());

        if (data == null) {
            context.getSource().sendFailure(Component.literal("You don't have a one-block yet!"));
            return 0;
        }

        // ShopManager both checks and applies the purchase and builds the reply. This handler
        // returns 1 even when the purchase is refused, because the refusal is inside the returned
        // component. It does not mark the state dirty itself.
        Component result = ShopManager.processPurchase(player, shopId, itemIndex, data, state);
        player.sendSystemMessage(result);
        return 1;
    }

    private static int executeLeaderboard(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        Map<UUID, PlayerOneBlockData> allPlayers = state.getAllPlayers();

        // With no players there is nothing to rank. The return value is still 1, because an empty
        // board is a valid answer.
        if (allPlayers.isEmpty()) {
            player.sendSystemMessage(Component.literal("No players have started yet!")
                .withStyle(ChatFormatting.GRAY));
            return 1;
        }

        // Sorts a copy of the entries so the shared map is not reordered. The comparator puts b
        // before a, which gives descending blocks broken. List.sort is stable, so ties keep the
        // map's iteration order.
        List<Map.Entry<UUID, PlayerOneBlockData>> sorted = new ArrayList<>(allPlayers.entrySet());
        sorted.sort((a, b) -> Integer.compare(b.getValue().getBlocksBroken(), a.getValue().getBlocksBroken()));

        player.sendSystemMessage(Component.literal("--- OneBlock Leaderboard ---")
            .withStyle(ChatFormatting.GOLD));

        int rank = 0;
        for (var entry : sorted) {
            // Pre-increment makes the first rank 1. The loop breaks when rank reaches 16, so at
            // most 15 rows are printed.
            if (++rank > 15) break;

            UUID uuid = entry.getKey();
            PlayerOneBlockData data = entry.getValue();
            String name = resolvePlayerName(context.getSource(), uuid);
            // The phase name is derived from each player's block count. If no phases are loaded it
            // shows "Unknown" in white instead of failing.
            Phase phase = PhaseLoader.getPhaseForBlockCount(data.getBlocksBroken());
            String phaseName = phase != null ? ProgressFormatter.capitalize(phase.getId()) : "Unknown";
            ChatFormatting phaseColor = phase != null
                ? ProgressFormatter.getPhaseColor(phase.getId()) : ChatFormatting.WHITE;

            // Ranks 1 to 3 get gold, gray and dark red, and are bolded further down. Every other
            // rank is white and uses RESET instead of bold.
            ChatFormatting rankColor = switch (rank) {
                case 1 -> ChatFormatting.GOLD;
                case 2 -> ChatFormatting.GRAY;
                case 3 -> ChatFormatting.DARK_RED;
                default -> ChatFormatting.WHITE;
            };

            // The caller's own row is shown in aqua so they can find themselves among the other
            // names.
            boolean isSelf = uuid.equals(player.getUUID());
            player.sendSystemMessage(Component.literal("#" + rank + " ")
                .withStyle(rankColor, rank <= 3 ? ChatFormatting.BOLD : ChatFormatting.RESET)
                .append(Component.literal(name)
                    .withStyle(isSelf ? ChatFormatting.AQUA : ChatFormatting.WHITE))
                .append(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(phaseName).withStyle(phaseColor))
                .append(Component.literal(" (" + data.getBlocksBroken() + " blocks)")
                    .withStyle(ChatFormatting.DARK_GRAY)));
        }

        // Counts every player with data, not only the 15 shown.
        player.sendSystemMessage(Component.literal("Total players: " + allPlayers.size())
            .withStyle(ChatFormatting.DARK_GRAY));

        return 1;
    }

    private static int executeSidebar(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        // toggle returns the new state, which decides both the message text and its color.
        boolean enabled = SidebarManager.toggle(player);
        player.sendSystemMessage(Component.literal(enabled ? "Sidebar enabled!" : "Sidebar disabled.")
            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return 1;
    }

    private static int executeHub(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        HubState hubState = HubState.get(world);
        // The hub must have been generated before its center position means anything. Until then
        // the handler refuses with 0 and nothing is loaded or cleared.
        if (!hubState.isGenerated()) {
            context.getSource().sendFailure(Component.literal("The hub hasn't been built yet!"));
            return 0;
        }

        // Everything after this depends on the stored center. The ticket, the item clearing and
        // the landing point all use it.
        BlockPos center = hubState.getCenterPos();

        // Ensure hub chunks stay loaded briefly so the landing area exists
        world.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
            ChunkPos.containing(center), 1);

        // Clear any loose dropped items near where we'll land
        HubGenerator.clearLooseItems(world, center);

        // Land a few blocks east of the hub center
        player.teleportTo(world, center.getX() + 5.5, center.getY() + 1, center.getZ() + 0.5,
            Set.of(), player.getYRot(), player.getXRot(), false);
        // Resets accumulated fall distance so a player who was falling when they ran the command
        // takes no fall damage on arrival. Example landing: a center of (0, 64, 0) puts the player
        // at (5.5, 65, 0.5).
        player.resetFallDistance();
        player.sendSystemMessage(Component.literal("Teleported to the Hub!")
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int executeHome(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData data = state.getPlayerData(player.getUUID());

        if (data == null) {
            context.getSource().sendFailure(Component.literal("You don't have a one-block yet!"));
            return 0;
        }

        BlockPos pos = data.getOneBlockPos();
        // Adding 0.5 to X and Z places the player in the middle of the block column, and Y + 1
        // stands them on top of their one-block. For example, (1000, 100, 0) becomes (1000.5, 101,
        // 0.5). Unlike executeHub, no chunk ticket or item clearing is done first.
        player.teleportTo(world, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
            Set.of(), player.getYRot(), player.getXRot(), false);
        player.resetFallDistance();
        player.sendSystemMessage(Component.literal("Teleported to your one-block!")
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int executeVisit(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        String targetName = StringArgumentType.getString(context, "player");

        // Looks up the name among online players only, so offline owners cannot be visited even if
        // they have an island.
        ServerPlayer target = context.getSource().getServer().getPlayerList()
            .getPlayerByName(targetName);
        if (target == null) {
            context.getSource().sendFailure(Component.literal("Player '" + targetName + "' is not online."));
            return 0;
        }

        // Compares UUIDs rather than names and sends the caller to /oneblock home instead.
        if (target.getUUID().equals(player.getUUID())) {
            context.getSource().sendFailure(Component.literal("Use /oneblock home to go to your own one-block."));
            return 0;
        }

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData targetData = state.getPlayerData(target.getUUID());

        if (targetData == null) {
            context.getSource().sendFailure(Component.literal("That player doesn't have a one-block yet!"));
            return 0;
        }

        BlockPos pos = targetData.getOneBlockPos();
        // Uses the same centered landing math as executeHome, but with the target's one-block
        // position. Only the visitor moves.
        player.teleportTo(world, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
            Set.of(), player.getYRot(), player.getXRot(), false);
        player.resetFallDistance();
        player.sendSystemMessage(Component.literal("Visiting ")
            .withStyle(ChatFormatting.GREEN)
            .append(Component.literal(targetName).withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("'s one-block!").withStyle(ChatFormatting.GREEN)));
        return 1;
    }

    private static int executeReset(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        PlayerOneBlockData data = state.getPlayerData(player.getUUID());

        if (data == null) {
            context.getSource().sendFailure(Component.literal("You don't have a one-block yet!"));
            return 0;
        }

        // Reset progress but keep currency
        data.setBlocksBroken(0);
        // The hard-coded "plains" id is used for the phase, the biome shift below and the chat
        // message, so all three must change together.
        data.setCurrentPhaseId("plains");

        // Reset the one-block to grass
        world.setBlockAndUpdate(data.getOneBlockPos(),
            Blocks.GRASS_BLOCK.defaultBlockState());

        // Reset biome to plains
        BiomeShiftManager.shiftBiome(world, data.getOneBlockPos(), "plains");

        // Marks the saved data as changed so the reset survives a restart. Without it the block
        // count could come back after a reload.
        state.setDirty();

        // Update displays if sidebar is on
        if (SidebarManager.isEnabled(player.getUUID())) {
            SidebarManager.update(player);
        }
        TabListManager.updatePlayerDisplayName(player);
        TabListManager.updateHeaderFooter(world);

        player.sendSystemMessage(Component.literal("Your one-block has been reset! Starting from the Plains phase.")
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Targets come from an entity selector, so several players can be toggled at once. Each one is
     * flipped on its own, which means a mixed group ends up swapped, not set to one value.
     */
    private static int executeBedrock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerLevel world = context.getSource().getServer().overworld();
        OneBlockState state = OneBlockState.get(world);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");

        int toggled = 0;
        for (ServerPlayer target : targets) {
            PlayerOneBlockData data = state.getPlayerData(target.getUUID());
            // Targets without one-block data are skipped silently and are not counted in the
            // result.
            if (data == null) continue;

            boolean newValue = !data.hasBedrock();
            data.setHasBedrock(newValue);

            // The foundation is the block directly under the one-block. Enabling places bedrock
            // there, and disabling places air, removing whatever block occupies that spot.
            BlockPos below = data.getOneBlockPos().below();
            if (newValue) {
                world.setBlockAndUpdate(below, Blocks.BEDROCK.defaultBlockState());
            } else {
                world.setBlockAndUpdate(below, Blocks.AIR.defaultBlockState());
            }

            target.sendSystemMessage(Component.literal("Bedrock foundation " + (newValue ? "enabled" : "disabled") + " under your one-block.")
                .withStyle(newValue ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            toggled++;
        }

        // Runs even when no target was changed.
        state.setDirty();
        final int finalToggled = toggled;
        context.getSource().sendSuccess(() -> Component.literal("Toggled bedrock for " + finalToggled + " player(s).")
            .withStyle(ChatFormatting.GREEN), true);

        // Returning the count makes the command result equal to the number of players toggled, and
        // 0 when none were.
        return toggled;
    }

    // ---- Event Commands ----

    private static int executeEventJoin(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        // EventManager returns a ready message. Green is used only when the text contains
        // "joined", so any other reply, including refusals, shows yellow.
        String result = EventManager.getInstance().joinEvent(player);
        ChatFormatting color = result.contains("joined") ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
        player.sendSystemMessage(Component.literal(result).withStyle(color));
        return 1;
    }

    private static int executeEventLeave(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        String result = EventManager.getInstance().leaveEvent(player);
        player.sendSystemMessage(Component.literal(result).withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int executeEventInfo(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        // Sends the info text as one gold component and leaves all layout to EventManager.
        String result = EventManager.getInstance().getInfo();
        player.sendSystemMessage(Component.literal(result).withStyle(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * eventType is one of the five literals bound in register, or "blockhunt" by default. Red is
     * used when the reply mentions "already" or "Unknown", and green otherwise. It returns 1
     * either way.
     */
    private static int executeEventStart(CommandContext<CommandSourceStack> context, String eventType) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        String result = EventManager.getInstance().startEvent(eventType);
        ChatFormatting color = result.contains("already") || result.contains("Unknown")
            ? ChatFormatting.RED : ChatFormatting.GREEN;
        player.sendSystemMessage(Component.literal(result).withStyle(color));
        return 1;
    }

    private static int executeEventForceStart(CommandContext<CommandSourceStack> context) {
        // Needs no player, so it works from the console. The reply goes through sendSuccess with
        // logging on, so other operators also see it.
        String result = EventManager.getInstance().forceStartEvent();
        ChatFormatting color = result.contains("force-started") ? ChatFormatting.GREEN : ChatFormatting.RED;
        context.getSource().sendSuccess(() -> Component.literal(result).withStyle(color), true);
        return 1;
    }

    private static int executeEventStop(CommandContext<CommandSourceStack> context) {
        // As with force-start, the color depends on whether the reply contains "stopped". Any
        // other text is treated as a failure and shown in red.
        String result = EventManager.getInstance().stopEvent();
        ChatFormatting color = result.contains("stopped") ? ChatFormatting.GREEN : ChatFormatting.RED;
        context.getSource().sendSuccess(() -> Component.literal(result).withStyle(color), true);
        return 1;
    }

    private static int executeEventTime(CommandContext<CommandSourceStack> context) {
        String amount = StringArgumentType.getString(context, "amount");
        // parseTimeAmount reports bad input as a negative value. The handler stops there, so
        // EventManager only ever receives a tick count of zero or more.
        int ticks = parseTimeAmount(amount);
        if (ticks < 0) {
            context.getSource().sendFailure(Component.literal("Invalid time format. Use e.g. 10m, 30s, 5m30s"));
            return 0;
        }
        String result = EventManager.getInstance().setEventTime(ticks);
        ChatFormatting color = result.contains("set to") ? ChatFormatting.GREEN : ChatFormatting.RED;
        context.getSource().sendSuccess(() -> Component.literal(result).withStyle(color), true);
        return 1;
    }

    /**
     * Accepts optional minutes followed by optional seconds, in that order and without spaces. For
     * example, "5m30s" is 330 seconds, or 6600 ticks, and "90s" is 1800 ticks. "30s5m" does not
     * match, and a bare number like "10" has no unit, so both give -1.
     */
    private static int parseTimeAmount(String input) {
        try {
            int totalSeconds = 0;
            Matcher m = Pattern.compile("(?:(\\d+)m)?(?:(\\d+)s)?").matcher(input);
            // The pattern also matches an empty string, so at least one group must be present.
            // Otherwise an empty input would be read as zero time.
            if (m.matches() && (m.group(1) != null || m.group(2) != null)) {
                if (m.group(1) != null) totalSeconds += Integer.parseInt(m.group(1)) * 60;
                if (m.group(2) != null) totalSeconds += Integer.parseInt(m.group(2));
            } else {
                return -1;
            }
            // A Minecraft server runs 20 ticks per second, which is why seconds are multiplied by
            // 20.
            return totalSeconds * 20; // convert to ticks
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int executeEventAuto(CommandContext<CommandSourceStack> context) {
        // Even though this branch is operator-only, it needs a player caller: run from the
        // console, it returns 0 with no message.
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;

        String result = EventManager.getInstance().toggleAutoSchedule();
        player.sendSystemMessage(Component.literal(result).withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Uses the live name when the player is online. Otherwise it builds a label from the first
     * four characters of the UUID string, so a UUID beginning "3f2a" gives "Player-3f2a". Two
     * offline players can share such a label.
     */
    private static String resolvePlayerName(CommandSourceStack source, UUID uuid) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getName().getString();
        }
        return "Player-" + uuid.toString().substring(0, 4);
    }
}
