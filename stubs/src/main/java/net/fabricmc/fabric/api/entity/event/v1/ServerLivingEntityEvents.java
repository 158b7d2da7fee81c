// Stand-in for Fabric API's ServerLivingEntityEvents: AFTER_DEATH, fired by the stand-in server when a player dies.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /**
     * Fabric API's class also defines ALLOW_DAMAGE and ALLOW_DEATH; this stub has only this one
     * event.
     */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, listeners -> (entity, damageSource) -> {
        for (AfterDeath listener : listeners) {
            listener.afterDeath(entity, damageSource);
        }
    });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
