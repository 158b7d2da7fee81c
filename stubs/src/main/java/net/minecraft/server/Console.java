// Stand-in for Minecraft's server console (not the game): one line at a time, commands and scripted player actions.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * {@link #run} takes one line as typed at the stand-in server's console and returns what it printed
 * (including what players were shown meanwhile). Blank lines and lines starting with '#' do nothing.
 */
public class Console {
    private static final PacketSender SENDER = new PacketSender() {
    };
    private static final String USAGE = String.join("\n",
            "Console lines:",
            "  /cmd ...                      run a command as the console (operator)",
            "  as NAME /cmd ...              run a command as that player",
            "  join NAME | leave NAME | op NAME",
            "  break NAME x y z | attack NAME x y z | use NAME x y z",
            "  hit NAME OTHER (a player name or an entity id) | interact NAME ENTITY_ID",
            "  move NAME x y z | kill NAME | give NAME ITEM_ID [COUNT] | hold NAME SLOT",
            "  tick N | reload | stop",
            "  player NAME | screen NAME",
            "  block x y z [DIM] | blocks x1 y1 z1 x2 y2 z2 [DIM] | biome x y z [DIM] | entities x y z R [DIM]");

    private final MinecraftServer server;

    public Console(MinecraftServer server) {
        this.server = server;
    }

    /** Runs one console line on the calling (server) thread and returns the lines it printed. */
    public List<String> run(String line) {
        server.beginCapture();
        try {
            dispatch(line.strip());
        } catch (ConsoleError e) {
            for (String message : e.getMessage().split("\n")) {
                server.print(message);
            }
        } catch (RuntimeException e) {
            server.print("[error] " + e);
            e.printStackTrace();
        }
        return server.endCapture();
    }

    /** A line that cannot be carried out: its message is printed. */
    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }

    private void dispatch(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Only a line starting with a slash reaches the command dispatcher. Minecraft's dedicated
        // server console runs any line as a command, with the slash optional, so a bare "say hi"
        // gives the usage text here.
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(
                    new CommandSourceStack(server, null, PermissionSet.ALL_PERMISSIONS), line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "as" -> runAs(line, words);
            case "join" -> join(arg(words, 1, 2));
            case "leave" -> leave(online(arg(words, 1, 2)));
            case "op" -> op(arg(words, 1, 2));
            case "break" -> breakBlock(online(arg(words, 1, 5)), pos(words, 2));
            case "attack" -> attack(online(arg(words, 1, 5)), pos(words, 2));
            case "use" -> use(online(arg(words, 1, 5)), pos(words, 2));
            case "hit" -> hit(online(arg(words, 1, 3)), words[2]);
            case "interact" -> interact(online(arg(words, 1, 3)), integer(words[2]));
            case "move" -> move(online(arg(words, 1, 5)), number(words[2]), number(words[3]), number(words[4]));
            case "kill" -> kill(online(arg(words, 1, 2)));
            case "give" -> give(online(arg(words, 1, 3, 4)), words[2], words.length > 3 ? integer(words[3]) : 1);
            case "hold" -> hold(online(arg(words, 1, 3)), integer(words[2]));
            case "tick" -> tick(integer(arg(words, 1, 2)));
            case "reload" -> reload();
            case "stop" -> stop();
            case "player" -> showPlayer(online(arg(words, 1, 2)));
            case "screen" -> showScreen(online(arg(words, 1, 2)));
            case "block" -> showBlock(level(words, 4), pos(words, 1));
            case "blocks" -> showBlocks(level(words, 7), pos(words, 1), pos(words, 4));
            case "biome" -> showBiome(level(words, 4), pos(words, 1));
            case "entities" -> showEntities(level(words, 5), number(words[1]), number(words[2]), number(words[3]),
                    number(arg(words, 4, 5, 6)));
            default -> throw new ConsoleError(USAGE);
        }
    }

    // ---- commands ----

    private void runAs(String line, String[] words) {
        ServerPlayer player = online(arg(words, 1, 3, Integer.MAX_VALUE));
        String rest = line.substring(2).strip().substring(words[1].length()).strip();
        if (!rest.startsWith("/")) {
            throw new ConsoleError("Usage: as NAME /cmd ...");
        }
        boolean op = server.getPlayerList().isOp(new NameAndId(player.getGameProfile()));
        CommandSourceStack source = new CommandSourceStack(server, player,
                op ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS);
        server.getCommands().performPrefixedCommand(source, rest);
    }

    // ---- connections ----

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new ConsoleError(name + " is already online");
        }
        GameProfile profile = new GameProfile(offlineId(name), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        if (!PlayerData.load(server, player)) {
            player.snapTo(MinecraftServer.SPAWN_X, MinecraftServer.SPAWN_Y, MinecraftServer.SPAWN_Z, 0, 0);
        }
        server.getPlayerList().addPlayer(player);
        player.level().addPlayer(player);
        server.print("[all] " + name + " joined the game");
        // Only JOIN is fired here. Fabric also fires INIT for the new connection before JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, SENDER, server);
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        PlayerData.save(server, player);
        player.level().removePlayer(player);
        server.getPlayerList().removePlayer(player);
        server.print("[all] " + name(player) + " left the game");
    }

    private void op(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        NameAndId id = player != null ? new NameAndId(player.getGameProfile()) : new NameAndId(offlineId(name), name);
        server.getPlayerList().op(id);
        server.print("Made " + id.name() + " a server operator");
    }

    /** The id an offline-mode server gives a name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- player actions ----

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            throw new ConsoleError("There is no block at " + xyz(pos));
        }
        InteractionResult attack = AttackBlockCallback.EVENT.invoker()
                .interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP);
        if (attack != InteractionResult.PASS) {
            server.print(name(player) + "'s break at " + xyz(pos) + " was stopped by an attack listener (" + attack
                    + "); block now " + level.getBlockState(pos));
            return;
        }
        if (player.getGameMode() == GameType.ADVENTURE || player.getGameMode() == GameType.SPECTATOR) {
            server.print(name(player) + " can't break blocks in " + mode(player) + " mode");
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Only BEFORE is fired. Fabric also fires CANCELED when a break is cancelled and AFTER
        // when it completes, and this method invokes neither.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            server.print(name(player) + "'s break of " + state + " at " + xyz(pos)
                    + " was cancelled by a listener; block now " + level.getBlockState(pos));
            return;
        }
        // The tool is read for the drops but is not worn down here. In the game, breaking a block
        // with a tool can cost it durability.
        ItemStack tool = player.getMainHandItem();
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        if (!player.isCreative() && player.hasCorrectToolForDrops(state)) {
            // All drops appear at the block's centre. The game scatters them with a small random
            // offset.
            for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
            state.spawnAfterBreak(level, pos, tool, true);
        }
        server.print(name(player) + " broke " + state + " at " + xyz(pos));
    }

    private void attack(ServerPlayer player, BlockPos pos) {
        InteractionResult result = AttackBlockCallback.EVENT.invoker()
                .interact(player, player.level(), InteractionHand.MAIN_HAND, pos, Direction.UP);
        server.print(name(player) + " attacked " + player.level().getBlockState(pos) + " at " + xyz(pos) + ": " + result);
    }

    private void use(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5),
                Direction.UP, pos, false);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
        if (result != InteractionResult.PASS) {
            server.print(name(player) + "'s use of " + level.getBlockState(pos) + " at " + xyz(pos)
                    + " was stopped by a listener (" + result + ")");
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem blockItem)) {
            server.print(name(player) + " used " + level.getBlockState(pos) + " at " + xyz(pos) + ": nothing happened");
            return;
        }
        // The block always goes on top of the clicked block, and the clicked block's own use
        // action is never run. In the game the clicked block can react first (a door opens), and
        // the item is placed against the clicked face.
        BlockPos target = pos.relative(Direction.UP);
        if (player.getGameMode() == GameType.ADVENTURE || player.getGameMode() == GameType.SPECTATOR) {
            server.print(name(player) + " can't place blocks in " + mode(player) + " mode");
            return;
        }
        if (!level.getBlockState(target).isAir()) {
            server.print(name(player) + " can't place " + held.getItem() + " at " + xyz(target) + ": "
                    + level.getBlockState(target) + " is there");
            return;
        }
        level.setBlockAndUpdate(target, blockItem.getBlock().defaultBlockState());
        if (!player.isCreative()) {
            held.shrink(1);
            if (held.isEmpty()) {
                player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
            }
        }
        server.print(name(player) + " placed " + level.getBlockState(target) + " at " + xyz(target));
    }

    private void hit(ServerPlayer player, String other) {
        Entity target = other.matches("-?\\d+") ? player.level().getEntity(Integer.parseInt(other))
                : server.getPlayerList().getPlayerByName(other);
        if (target == null || target.isRemoved()) {
            throw new ConsoleError("No entity or online player " + other);
        }
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
                .interact(player, player.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (result != InteractionResult.PASS) {
            server.print(name(player) + "'s hit on " + target.getName().getString() + " was stopped by a listener ("
                    + result + ")");
            return;
        }
        if (!(target instanceof LivingEntity living)) {
            server.print(name(player) + " hit " + target.getName().getString() + ": nothing happened");
            return;
        }
        // Every hit takes exactly 1 health, whatever is held, with no armour, knockback or attack
        // cooldown. In the game the damage comes from the weapon and attributes.
        living.setHealth(living.getHealth() - 1.0f);
        server.print(name(player) + " hit " + target.getName().getString() + " (" + living.getHealth() + " health left)");
        if (living.getHealth() <= 0.0f) {
            if (living instanceof ServerPlayer victim) {
                die(victim);
            } else {
                // Only AFTER_DEATH is fired, and the entity leaves no loot. Fabric also fires
                // ALLOW_DEATH first, and a listener there can cancel the death.
                ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(living, new DamageSource());
                living.discard();
                server.print(target.getName().getString() + " died");
            }
        }
    }

    private void interact(ServerPlayer player, int entityId) {
        Entity target = player.level().getEntity(entityId);
        if (target == null || target.isRemoved()) {
            throw new ConsoleError("No entity " + entityId + " in " + player.level().dimension().identifier());
        }
        InteractionResult result = UseEntityCallback.EVENT.invoker()
                .interact(player, player.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        server.print(name(player) + " interacted with " + target.getName().getString() + " (" + entityId + "): " + result);
    }

    private void move(ServerPlayer player, double x, double y, double z) {
        player.teleportTo(player.level(), x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
        server.print(name(player) + " moved to " + position(player));
    }

    private void kill(ServerPlayer player) {
        player.setHealth(0.0f);
        die(player);
    }

    /**
     * Death, then the respawn: AFTER_DEATH, the inventory dropped unless keepInventory is on, then a new
     * player object copying the old one (the same connection and profile), at its respawn point or the
     * overworld spawn, then AFTER_RESPAWN(old, new, false).
     */
    private void die(ServerPlayer player) {
        server.print("[all] " + name(player) + " died");
        // Fabric's ALLOW_DEATH is not fired before this, so no listener can prevent a player's
        // death here.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, new DamageSource());
        boolean keepInventory = server.gameRules().get(GameRules.KEEP_INVENTORY);
        if (!keepInventory) {
            Inventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!stack.isEmpty()) {
                    inventory.setItem(slot, ItemStack.EMPTY);
                    player.drop(stack, true);
                }
            }
        }

        ServerLevel level = server.overworld();
        double x = MinecraftServer.SPAWN_X;
        double y = MinecraftServer.SPAWN_Y;
        double z = MinecraftServer.SPAWN_Z;
        float yRot = 0;
        float xRot = 0;
        ServerPlayer.RespawnConfig respawn = player.getRespawnConfig();
        // This only checks that the dimension still exists. The game also checks that the bed or
        // anchor is still there before using the respawn point.
        if (respawn != null && server.getLevel(respawn.respawnData().dimension()) != null) {
            LevelData.RespawnData data = respawn.respawnData();
            level = server.getLevel(data.dimension());
            x = data.pos().getX() + 0.5;
            y = data.pos().getY();
            z = data.pos().getZ() + 0.5;
            yRot = data.yaw();
            xRot = data.pitch();
        }

        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.connection = player.connection;
        fresh.setId(player.getId());
        fresh.setGameMode(player.getGameMode());
        fresh.setRespawnPosition(respawn, false);
        fresh.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        // Experience is carried over only with keepInventory. When it is off, no experience orbs
        // are dropped for it, unlike in the game.
        if (keepInventory) {
            Inventory from = player.getInventory();
            for (int slot = 0; slot < from.getContainerSize(); slot++) {
                fresh.getInventory().setItem(slot, from.getItem(slot));
            }
            fresh.experienceLevel = player.experienceLevel;
            fresh.totalExperience = player.totalExperience;
            fresh.experienceProgress = player.experienceProgress;
        }
        fresh.snapTo(x, y, z, yRot, xRot);

        player.level().removePlayer(player);
        server.getPlayerList().removePlayer(player);
        player.discard();
        level.addPlayer(fresh);
        server.getPlayerList().addPlayer(fresh);
        // Fabric fires COPY_FROM(old, new, alive) before AFTER_RESPAWN, but only AFTER_RESPAWN is
        // fired here, so listeners that copy data through COPY_FROM see nothing.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, false);
        server.print(name(fresh) + " respawned at " + position(fresh) + " in " + fresh.level().dimension().identifier());
    }

    private void give(ServerPlayer player, String itemId, int count) {
        Identifier id = Identifier.parse(itemId);
        if (!BuiltInRegistries.ITEM.containsKey(id) || count < 1) {
            throw new ConsoleError("Unknown item " + itemId + " (or a count below 1)");
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        int left = count;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.getMaxStackSize()));
            left -= stack.getCount();
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        server.print("Gave " + count + " " + id + " to " + name(player));
    }

    private void hold(ServerPlayer player, int slot) {
        if (slot < 0 || slot > 8) {
            throw new ConsoleError("A hotbar slot is 0 to 8");
        }
        player.getInventory().setSelectedSlot(slot);
        server.print(name(player) + " holds slot " + slot + ": " + describe(player.getMainHandItem()));
    }

    // ---- the server ----

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
        }
        server.print("Ran " + count + " tick" + (count == 1 ? "" : "s"));
    }

    private void reload() {
        server.reloadResources();
        server.print("Reloaded the data packs");
    }

    private void stop() {
        server.print("Saving and stopping the server");
        server.stop();
    }

    // ---- looking ----

    private void showPlayer(ServerPlayer player) {
        server.print(name(player) + " (" + player.getUUID() + ") in " + player.level().dimension().identifier()
                + " at " + position(player) + ", " + mode(player) + ", health " + player.getHealth()
                + ", food " + player.getFoodData().getFoodLevel() + ", xp level " + player.experienceLevel
                + (server.getPlayerList().isOp(new NameAndId(player.getGameProfile())) ? ", operator" : ""));
        Inventory inventory = player.getInventory();
        server.print("held: slot " + inventory.getSelectedSlot() + ": " + describe(player.getMainHandItem()));
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                server.print("slot " + slot + ": " + stack);
            }
        }
    }

    private void showScreen(ServerPlayer player) {
        List<Component> tabNames = new ArrayList<>();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            String name = online.getScoreboardName();
            PlayerTeam team = server.getScoreboard().getPlayersTeam(name);
            tabNames.add(team != null ? team.formatName(name) : Component.literal(name));
        }
        for (String line : player.connection.view().render(tabNames).split("\n")) {
            server.print(line);
        }
    }

    private void showBlock(ServerLevel level, BlockPos pos) {
        server.print(level.getBlockState(pos).toString());
    }

    private void showBlocks(ServerLevel level, BlockPos a, BlockPos b) {
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                    Block block = level.getBlockState(new BlockPos(x, y, z)).getBlock();
                    counts.merge(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)), 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> lines = new ArrayList<>(counts.entrySet());
        lines.sort((p, q) -> Integer.compare(q.getValue(), p.getValue()));
        for (Map.Entry<String, Integer> line : lines) {
            server.print(line.getKey() + " " + line.getValue());
        }
    }

    private void showBiome(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4)
                .getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        if (biome instanceof Holder.Reference<Biome> reference) {
            server.print(reference.key().identifier().toString());
        } else {
            server.print(String.valueOf(server.registryAccess().lookupOrThrow(Registries.BIOME).getKey(biome.value())));
        }
    }

    private void showEntities(ServerLevel level, double x, double y, double z, double radius) {
        int found = 0;
        for (Entity entity : level.getAllEntities()) {
            double dx = entity.getX() - x;
            double dy = entity.getY() - y;
            double dz = entity.getZ() - z;
            if (entity.isRemoved() || dx * dx + dy * dy + dz * dz > radius * radius) {
                continue;
            }
            found++;
            String name = entity instanceof ServerPlayer player ? name(player)
                    : entity.getCustomName() != null ? entity.getCustomName().getString().replaceAll("\u00a7.", "") : null;
            String item = entity instanceof ItemEntity itemEntity ? " " + itemEntity.getItem() : "";
            server.print(entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " at "
                    + position(entity) + item + (name != null ? " \"" + name + "\"" : ""));
        }
        if (found == 0) {
            server.print("No entities within " + radius + " blocks");
        }
    }

    // ---- parsing and formatting ----

    /** words[index], after checking that the line has between min and max words. */
    private static String arg(String[] words, int index, int min, int max) {
        if (words.length < min || words.length > max) {
            throw new ConsoleError(USAGE);
        }
        return words[index];
    }

    private static String arg(String[] words, int index, int count) {
        return arg(words, index, count, count);
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new ConsoleError("No player named " + name + " is online");
        }
        return player;
    }

    /** The level named by the optional word at {@code index} (a dimension id), else the overworld. */
    private ServerLevel level(String[] words, int index) {
        if (words.length > index + 1) {
            throw new ConsoleError(USAGE);
        }
        if (words.length <= index) {
            if (words.length < index) {
                throw new ConsoleError(USAGE);
            }
            return server.overworld();
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[index]));
        ServerLevel level = server.getLevel(key);
        if (level == null) {
            throw new ConsoleError("No dimension " + words[index]);
        }
        return level;
    }

    private static BlockPos pos(String[] words, int from) {
        if (words.length < from + 3) {
            throw new ConsoleError(USAGE);
        }
        return new BlockPos(integer(words[from]), integer(words[from + 1]), integer(words[from + 2]));
    }

    private static int integer(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new ConsoleError("Not a whole number: " + word);
        }
    }

    private static double number(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new ConsoleError("Not a number: " + word);
        }
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    private static String mode(ServerPlayer player) {
        return player.getGameMode().name().toLowerCase(Locale.ROOT);
    }

    private static String xyz(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String position(Entity entity) {
        return format(entity.getX()) + " " + format(entity.getY()) + " " + format(entity.getZ());
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) + ".0" : String.valueOf(Math.round(value * 100) / 100.0);
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.toString();
    }
}
