// Stand-in for Minecraft's EntityType (not the game): an entity kind with its id and factory, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> PIG = register("pig", Mob::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<Mob> COW = register("cow", Mob::new);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new);
    public static final EntityType<Mob> CHICKEN = register("chicken", Mob::new);
    public static final EntityType<Mob> RABBIT = register("rabbit", Mob::new);
    public static final EntityType<Mob> WOLF = register("wolf", Mob::new);
    public static final EntityType<Mob> FOX = register("fox", Mob::new);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new);
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", Mob::new);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", Mob::new);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", Mob::new);
    public static final EntityType<Mob> BLAZE = register("blaze", Mob::new);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", Mob::new);

    private final Identifier id;
    private final EntityFactory<T> factory;

    private EntityType(Identifier id, EntityFactory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(id, factory));
    }

    /** A new entity of this type in the level (not yet added to it), or null for types made elsewhere (players). */
    public T create(Level level, EntitySpawnReason reason) {
        // The game also returns null for a type its level's feature flags do not enable; no such
        // check is made here.
        return factory == null ? null : factory.create(this, level);
    }

    /** "entity.minecraft.pig". */
    public String getDescriptionId() {
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
