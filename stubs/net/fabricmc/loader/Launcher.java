// Stand-in host: the part of Fabric Loader, Mixin and the Minecraft client that this mod needs,
// driven by lines a player types on standard input. Not the real loader or game.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_10017;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_897;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Launcher {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = message -> System.out.println("[chat] " + message);
    private static final Map<Class<?>, List<Object>> MIXINS = new HashMap<>();

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Ready. Type /relation help, look [name], key <code>, tick [n], click <x> <y> [button], "
                + "render [<x> <y>], tab <name> [display name], nameplate <name> or clipboard.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                handle(line.trim());
            } catch (Exception exception) {
                System.out.println("[error] " + exception);
            }
        }
    }

    /**
     * Does what the loader and the client do at start: the mixins and client entrypoints named in
     * fabric.mod.json, a client with a world, a local player and the working directory as game
     * folder, then the client command registration.
     */
    public static void start() throws Exception {
        JsonObject mod = readJson("fabric.mod.json");
        // Each mixins entry is read as a config file name; Fabric Loader also accepts an object
        // with config and environment keys.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            loadMixins(readJson(config.getAsString()));
        }
        class_310 client = new class_310(new File(System.getProperty("user.dir")));
        client.field_1724 = new class_1657("Player");
        client.field_1687 = new class_638();
        // Only client entrypoints run, each given as a class name; Fabric Loader runs main
        // entrypoints first and also accepts an object with adapter and value.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new class_7157());
    }

    public static void handle(String line) throws Exception {
        class_310 client = class_310.method_1551();
        String[] words = line.split(" +");
        switch (words[0]) {
            case "look" -> client.field_1692 = words.length > 1 ? new class_1657(words[1]) : null;
            case "key" -> {
                int code = Integer.parseInt(words[1]);
                if (client.field_1755 == null) {
                    KeyBindingHelper.REGISTERED.forEach(binding -> binding.press(code));
                } else if (!client.field_1755.method_25404(new class_11908(code))) {
                    System.out.println("[screen] key not handled");
                }
            }
            case "tick" -> {
                // Only end-of-tick listeners run; no other part of a client tick happens.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "click" -> {
                class_11909 click = new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0);
                if (!openScreen(client).method_25402(click, false)) {
                    System.out.println("[screen] click not handled");
                }
            }
            case "render" -> openScreen(client).method_25394(new class_332(),
                    words.length > 2 ? Integer.parseInt(words[1]) : 0, words.length > 2 ? Integer.parseInt(words[2]) : 0, 0f);
            case "tab" -> {
                class_355 tabList = new class_355();
                String[] parts = line.split(" +", 3);
                class_640 entry = new class_640(new GameProfile(words[1]), parts.length > 2 ? class_2561.method_43470(parts[2]) : null);
                System.out.println("[tab] " + inject(tabList, "method_1918", "RETURN", tabList.method_1918(entry), entry));
            }
            case "nameplate" -> {
                class_897 renderer = new class_897();
                class_1657 player = new class_1657(words[1]);
                class_10017 state = new class_10017();
                renderer.method_62354(player, state, 0f);
                inject(renderer, "method_62354", "TAIL", null, player, state, 0f);
                System.out.println("[nameplate] " + state.field_53337);
            }
            case "clipboard" -> System.out.println("[clipboard]\n" + client.field_1774.clipboard);
            default -> {
                if (line.startsWith("/")) {
                    try {
                        DISPATCHER.execute(line.substring(1), SOURCE);
                    } catch (CommandSyntaxException exception) {
                        System.out.println("[error] " + exception.getMessage());
                    }
                } else if (!line.isEmpty()) {
                    System.out.println("[error] unknown input: " + line);
                }
            }
        }
    }

    private static class_437 openScreen(class_310 client) {
        if (client.field_1755 == null) {
            throw new IllegalStateException("no screen is open");
        }
        return client.field_1755;
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(Launcher.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Mixin's part: each client mixin of the config gets an instance of a concrete subclass, filed
     * under the target classes of its @Mixin.
     */
    private static void loadMixins(JsonObject config) throws Exception {
        // Only the config's client list is read; Mixin also applies the mixins list on every side.
        for (JsonElement name : config.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
            ClassNode node = new ClassNode();
            new ClassReader(mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class"))
                    .accept(node, ClassReader.SKIP_CODE);

            ClassWriter writer = new ClassWriter(0);
            // Mixin never instantiates a mixin class; this host defines a public subclass with a
            // no-argument constructor in the mixin's package, so even an abstract mixin gets an
            // instance.
            writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, node.name + "$Applied", null, node.name, null);
            MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
            constructor.visitVarInsn(Opcodes.ALOAD, 0);
            constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, node.name, "<init>", "()V", false);
            constructor.visitInsn(Opcodes.RETURN);
            constructor.visitMaxs(1, 1);
            Object instance = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup())
                    .defineClass(writer.toByteArray()).getDeclaredConstructor().newInstance();

            for (AnnotationNode annotation : node.invisibleAnnotations) {
                if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                    // Targets come only from @Mixin's value attribute; string targets are not
                    // read.
                    for (Object target : (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1)) {
                        MIXINS.computeIfAbsent(Class.forName(((Type) target).getClassName()), key -> new ArrayList<>()).add(instance);
                    }
                }
            }
        }
    }

    /**
     * Calls the handlers that the mixins inject at the given point of the target's method, with
     * Mixin's own callback objects, and gives back the return value they leave.
     */
    private static <R> R inject(Object target, String method, String at, R value, Object... args) throws Exception {
        for (Object mixin : MIXINS.getOrDefault(target.getClass(), List.of())) {
            for (Method handler : mixin.getClass().getSuperclass().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only the first @At of each @Inject is matched.
                if (inject == null || !List.of(inject.method()).contains(method) || !inject.at()[0].value().equals(at)) {
                    continue;
                }
                CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, inject.cancellable(), value);
                Object[] arguments = Arrays.copyOf(args, args.length + 1);
                arguments[args.length] = handler.getParameterTypes()[args.length] == CallbackInfo.class
                        ? new CallbackInfo(method, inject.cancellable()) : callback;
                handler.setAccessible(true);
                // The handler runs on the mixin instance, so inside it "this" is not the target
                // object, unlike real Mixin.
                handler.invoke(mixin, arguments);
                value = callback.getReturnValue();
            }
        }
        return value;
    }
}
