/*
 * Client-only hooks with empty bodies: tick takes the client object, applyNow takes nothing, and
 * neither reads nor changes any state.
 */
package net.dordeza.relations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientRelationTeams {
    private ClientRelationTeams() {
    }

    public static void tick(class_310 client) {
    }

    public static void applyNow() {
    }
}
