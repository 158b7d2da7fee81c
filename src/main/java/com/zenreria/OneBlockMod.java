package com.zenreria;

import com.zenreria.command.OneBlockCommand;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.display.SidebarManager;
import com.zenreria.display.TabListManager;
import com.zenreria.event.BlockBreakHandler;
import com.zenreria.event.ClaimProtectionHandler;
import com.zenreria.event.OneBlockIntegrityHandler;
import com.zenreria.event.PlayerJoinHandler;
import com.zenreria.event.PlayerRespawnHandler;
import com.zenreria.event.arena.EventManager;
import com.zenreria.event.arena.ScavengerItemPool;
import com.zenreria.hub.HubGenerator;
import com.zenreria.hub.HubState;
import com.zenreria.hub.PlaytimeRewarder;
import com.zenreria.hub.ReturnPortalHandler;
import com.zenreria.hub.ShopInteractionHandler;
import com.zenreria.hub.ShopLoader;
import com.zenreria.hub.ShopManager;
import com.zenreria.item.OmniToolItems;
import com.zenreria.phase.PhaseLoader;
import com.zenreria.world.BiomeShiftManager;
import com.zenreria.world.OneBlockChunkGenerator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.gamerules.GameRules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point. It registers all handlers and runs the deferred hub tasks from server ticks.
 */
public class OneBlockMod implements ModInitializer {
    public static final String MOD_ID = "oneblock";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final int HUB_RELOCATION_DELAY_TICKS = 20; // 1 second
    private static final int HUB_ITEM_SWEEP_DELAY_TICKS = 40; // after relocation/placement

    /**
     * Each pending slot holds at most one position, and null means nothing is pending. Scheduling
     * again replaces the earlier position.
     */
    private static BlockPos pendingHubRelocation = null;
    private static int hubRelocationDelay = 0;
    /** A freshly placed hub that still needs its loose-item sweep. */
    private static BlockPos pendingItemSweep = null;
    private static int itemSweepDelay = 0;
    /** A hub whose villagers still need to be spawned. */
    private static BlockPos pendingVillagerSpawn = null;
    private static int villagerSpawnDelay = 0;

    @Override
    public void onInitialize() {
        // Config is loaded before anything is registered, so its values are ready when the
        // handlers run.
        OneBlockConfig.load();

        // Register custom chunk generator
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Identifier.fromNamespaceAndPath(MOD_ID, "void"),
                OneBlockChunkGenerator.CODEC);

        // Register join handler
        ServerPlayConnectionEvents.JOIN.register(new PlayerJoinHandler());

        // Register block break handler
        PlayerBlockBreakEvents.BEFORE.register(new BlockBreakHandler());

        // Register respawn handler
        ServerPlayerEvents.AFTER_RESPAWN.register(new PlayerRespawnHandler());

        // Register claim protection for breaking and block use
        PlayerBlockBreakEvents.BEFORE.register(ClaimProtectionHandler::onBeforeBreak);
        UseBlockCallback.EVENT.register(ClaimProtectionHandler::onUseBlock);

        // Enable keepInventory for OneBlock world + initialize event manager
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // keepInventory is only switched on when the overworld uses the void generator, so
            // other worlds keep their own rule.
            if (server.overworld().getChunkSource().getGenerator() instanceof OneBlockChunkGenerator) {
                server.overworld().getGameRules().set(GameRules.KEEP_INVENTORY, true, server);
                LOGGER.info("Enabled keepInventory for OneBlock world");
            }

            // The event manager is initialised before hub setup and before any tick handler uses
            // it.
            EventManager.getInstance().init(server);

            // Generate (or relocate) the hub. The configured position is the
            // single source of truth — HubState only remembers where the hub
            // is actually built so we know when a config change requires
            // packing up and moving.
            HubState hubState = HubState.get(server.overworld());
            BlockPos configuredHub = HubState.configuredCenter();

            // Refuse to build anything if the configured position overlaps an island.
            BlockPos conflict = HubGenerator.findConflictingIsland(server.overworld(), configuredHub);
            // On a conflict nothing is built or moved. An existing hub stays at its stored center,
            // and its villagers are still scheduled below.
            if (conflict != null) {
                LOGGER.error("Refusing to place the hub at {} — it would land on the island at {}. "
                        + "Move hub.center_x / hub.center_z further away and restart.", configuredHub, conflict);
                if (!hubState.isGenerated()) {
                    LOGGER.error("No hub has been built yet, so /oneblock hub is unavailable until the position is fixed.");
                }
            } else if (!hubState.isGenerated()) {
                // A new hub is built right away at server start. Its loose-item sweep runs 40
                // ticks later.
                HubGenerator.generate(server.overworld(), configuredHub);
                hubState.setCenterPos(configuredHub);
                hubState.markGenerated();
                scheduleItemSweep(configuredHub);
            } else if (!hubState.getCenterPos().equals(configuredHub)) {
                // Deferred until the server is ticking.
                pendingHubRelocation = configuredHub;
                // Relocation also respawns the villagers, so the villager spawn below is skipped
                // while it is pending.
                hubRelocationDelay = HUB_RELOCATION_DELAY_TICKS;
            }

            // Spawn the villagers now if the hub is already standing and isn't
            // about to be moved. (A pending relocation spawns them once it's done.)
            if (hubState.isGenerated() && pendingHubRelocation == null) {
                // This also covers a hub generated just above, since markGenerated has already
                // run.
                pendingVillagerSpawn = hubState.getCenterPos();
                villagerSpawnDelay = HUB_RELOCATION_DELAY_TICKS;
            }
        });

        // Tick the pending hub relocation once the server is fully running
        ServerTickEvents.END_SERVER_TICK.register(OneBlockMod::tickHubRelocation);
        // Each deferred task counts down on its own ticks, so a sweep and a villager spawn can
        // both be pending at once.
        ServerTickEvents.END_SERVER_TICK.register(OneBlockMod::tickItemSweep);
        ServerTickEvents.END_SERVER_TICK.register(OneBlockMod::tickVillagerSpawn);

        // One-block integrity checker
        ServerTickEvents.END_SERVER_TICK.register(OneBlockIntegrityHandler::onServerTick);

        // Event/arena managers
        ServerTickEvents.END_SERVER_TICK.register(server ->
            EventManager.getInstance().tick(server));

        // Playtime rewards
        ServerTickEvents.END_SERVER_TICK.register(PlaytimeRewarder::onServerTick);

        // Return portals
        ServerTickEvents.END_SERVER_TICK.register(ReturnPortalHandler::onServerTick);

        // Forward player deaths to the event manager
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Only player deaths are forwarded to the event manager.
            if (entity instanceof ServerPlayer serverPlayer) {
                EventManager.getInstance().onPlayerDeath(serverPlayer);
            }
        });

        // Block hunt: attacking a block is handed to the event instead of breaking it
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Events run on both sides. Only the server side acts.
            if (world.isClientSide()) return InteractionResult.PASS;
            if (player instanceof ServerPlayer serverPlayer
                    && EventManager.getInstance().isInBlockHunt(serverPlayer.getUUID())) {
                EventManager.getInstance().onBlockBreak(serverPlayer, pos);
                // FAIL cancels the normal attack, so the event handles the block instead of normal
                // mining.
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // Let the event manager cancel player-vs-player attacks
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (player instanceof ServerPlayer attacker && entity instanceof ServerPlayer victim) {
                // A true result from the event manager cancels the hit.
                if (EventManager.getInstance().onPlayerAttackPlayer(attacker, victim)) {
                    return InteractionResult.FAIL;
                }
            }
            return InteractionResult.PASS;
        });

        // Shop villager interaction
        UseEntityCallback.EVENT.register(ShopInteractionHandler::onUseEntity);

        // Re-apply shifted biomes when a chunk loads
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk, newChunk) ->
            BiomeShiftManager.onChunkLoad(world, chunk));

        // Clean up scoreboard state on disconnect, remove from any event, update tab list
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SidebarManager.remove(handler.getPlayer().getUUID());
            EventManager.getInstance().onPlayerDisconnect(handler.getPlayer().getUUID());
            // Queued on the server thread, so the header update runs after the disconnect handler
            // returns, not during it.
            server.execute(() -> TabListManager.updateHeaderFooter(server.overworld()));
        });

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            OneBlockCommand.register(dispatcher));

        // Register the omni tools
        OmniToolItems.initialize();

        // Register data loaders
        PhaseLoader.register();
        ShopLoader.register();
        // Scavenger item pool
        ScavengerItemPool.register();

        LOGGER.info("OneBlock SMP mod initialized!");
    }

    /**
     * With a delay of 20, the pre-decrement lets this run on the 20th tick. The slot is cleared
     * before the work, so the spawn runs only once.
     */
    private static void tickVillagerSpawn(MinecraftServer server) {
        if (pendingVillagerSpawn == null) return;
        if (--villagerSpawnDelay > 0) return;

        BlockPos center = pendingVillagerSpawn;
        pendingVillagerSpawn = null;

        // Load the hub area before spawning villagers into it.
        HubGenerator.loadArea(server.overworld(), center);
        ShopManager.spawnShopVillagers(server.overworld(), center);
    }

    // ──────────────────── Deferred hub item sweep ────────────────────

    private static void scheduleItemSweep(BlockPos center) {
        // This replaces any sweep already pending, including one for another center.
        pendingItemSweep = center;
        itemSweepDelay = HUB_ITEM_SWEEP_DELAY_TICKS;
    }

    private static void tickItemSweep(MinecraftServer server) {
        if (pendingItemSweep == null) return;
        if (--itemSweepDelay > 0) return;

        BlockPos center = pendingItemSweep;
        pendingItemSweep = null;
        HubGenerator.clearLooseItems(server.overworld(), center);
    }

    // ──────────────────── Deferred hub relocation ────────────────────

    private static void tickHubRelocation(MinecraftServer server) {
        if (pendingHubRelocation == null) return;
        // The countdown works like the villager spawn: with a delay of 20, this runs on the 20th
        // tick.
        if (--hubRelocationDelay > 0) return;

        BlockPos target = pendingHubRelocation;
        pendingHubRelocation = null;

        HubState hubState = HubState.get(server.overworld());
        // The old center is read before the state is overwritten with the target.
        BlockPos oldCenter = hubState.getCenterPos();
        LOGGER.info("Hub position changed in config — relocating from {} to {}", oldCenter, target);

        // Pack up the old hub, loading its area first.
        HubGenerator.loadArea(server.overworld(), oldCenter);
        // Villagers are removed before demolition. Loose items are cleared after it, so drops from
        // demolition are removed too.
        ShopManager.despawnShopVillagers(server.overworld(), oldCenter);
        HubGenerator.demolish(server.overworld(), oldCenter);
        HubGenerator.clearLooseItems(server.overworld(), oldCenter);

        // Build the new one at the target
        HubGenerator.generate(server.overworld(), target);

        // The generated flag is already set, so only the center needs updating.
        hubState.setCenterPos(target);

        // Spawn villagers at the new hub, then schedule a sweep of loose items.
        ShopManager.spawnShopVillagers(server.overworld(), target);
        // The old site was swept right away. The new site is swept 40 ticks later to catch drops
        // from generation.
        scheduleItemSweep(target);
    }
}
