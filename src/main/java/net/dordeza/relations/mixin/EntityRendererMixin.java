/*
 * A Fabric client-only mixin into class_897 that runs at the end of its method_62354. For entities
 * that are class_1657, it reads method_5820() as the player name and looks up its relation in
 * RelationsStore. Only for marked players with a non-null field_53337 on the render state does it
 * swap that text for the result of RelationTextFormatter.colorTabName.
 */
package net.dordeza.relations.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_897;
import net.dordeza.relations.Relation;
import net.dordeza.relations.RelationTextFormatter;
import net.dordeza.relations.RelationsStore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    @Inject(method = "method_62354", at = @At("TAIL"))
    private void relations399k$colorNameplate(class_1297 entity, class_10017 renderState, float tickProgress, CallbackInfo callback) {
        if (!(entity instanceof class_1657)) {
            return;
        }

        String playerName = entity.method_5820();
        Relation relation = RelationsStore.get(playerName);
        // Unmarked players and a null field_53337 leave the render state exactly as the target
        // method left it.
        if (!relation.isMarked() || renderState.field_53337 == null) {
            return;
        }

        renderState.field_53337 = RelationTextFormatter.colorTabName(renderState.field_53337, playerName);
    }
}
