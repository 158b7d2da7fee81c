// Stand-in for Minecraft's VillagerData (not the game): a villager's profession, type and level as an immutable value.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

public record VillagerData(Holder<VillagerProfession> profession, Holder<VillagerType> type, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(newProfession, type, level);
    }

    public VillagerData withType(Holder<VillagerType> newType) {
        return new VillagerData(profession, newType, level);
    }
}
