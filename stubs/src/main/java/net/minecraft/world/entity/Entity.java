// Stand-in for Minecraft's Entity (not the game): a typed object with an id, a position and a name; no physics.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private int id;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean removed;
    private double fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** The id a level gave this entity when it was added (0 before that). */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** The custom name if set, else a name made from the type's id ("entity.minecraft.zombie_villager" gives "Zombie Villager"). */
    public Component getName() {
        if (customName != null) {
            return customName;
        }
        String description = type.getDescriptionId();
        String path = description.substring(description.lastIndexOf('.') + 1);
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void snapTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    /** Marks the entity removed; its level drops it at the next tick and lookups skip it at once. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Plain entities have nobody to read a message; ServerPlayer sends it to its client. */
    public void sendSystemMessage(Component message) {
    }
}
