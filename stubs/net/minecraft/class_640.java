// Stand-in for Minecraft's tab list entry (class_640); not the game. The display name may be null.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_2561 displayName;

    public class_640(GameProfile profile, class_2561 displayName) {
        this.profile = profile;
        this.displayName = displayName;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_2561 displayName() {
        return displayName;
    }
}
