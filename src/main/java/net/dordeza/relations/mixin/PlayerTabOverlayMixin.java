/*
 * A Fabric client-only mixin that runs when class_355's method_1918 returns. It takes the name
 * from playerInfo.method_2966() and replaces the method's return value with
 * RelationTextFormatter.colorTabName applied to it.
 */
package net.dordeza.relations.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.dordeza.relations.RelationTextFormatter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public abstract class PlayerTabOverlayMixin {
    /**
     * cancellable = true is required for setReturnValue to be allowed on the callback.
     */
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void relations399k$colorTabName(class_640 playerInfo, CallbackInfoReturnable<class_2561> callback) {
        String playerName = playerInfo.method_2966().name();
        // Unlike the nameplate mixin, there is no relation or null check here; every returned
        // value passes through colorTabName.
        callback.setReturnValue(RelationTextFormatter.colorTabName(callback.getReturnValue(), playerName));
    }
}
