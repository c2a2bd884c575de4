// Stand-in for authlib's GameProfile; not the real library.
package com.mojang.authlib;

public record GameProfile(String name) {
}
