/*
 * Wires up the client side of a player-relations feature around a shared RelationsStore. It
 * registers four key bindings, a /relation client command tree and an end-of-tick handler. Keys
 * and commands mark, unmark, recolor, list, export and import named players, and every change to
 * the store is followed by ClientRelationTeams.applyNow() so the shown colors follow at once. Each
 * tick, the handler drains key presses, then either marks the player under the crosshair or opens
 * a radial menu for them. It then lets ClientRelationTeams tick and shows a throttled action-bar
 * hint naming that player's relation. Initialization loads the store before anything registers,
 * and the keys must exist before the tick callback runs.
 */
package net.dordeza.relations;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Runs only in the client environment. All state is static, so the command lambdas and the tick
 * callback reach it without holding an instance.
 */
@Environment(EnvType.CLIENT)
public class RelationsClient implements ClientModInitializer {
    /**
     * Bindings are assigned once in registerKeys and polled every tick. They stay null until then,
     * so the tick handler depends on registerKeys having run first.
     */
    private static class_304 markAllyKey;
    private static class_304 markEnemyKey;
    private static class_304 markNeutralKey;
    private static class_304 openRadialKey;
    /**
     * Ticks left before the looked-at overlay is checked again. It counts down only on ticks where
     * a player and world exist and field_1755 is unset.
     */
    private static int overlayCooldownTicks = 0;

    @Override
    public void onInitializeClient() {
        // Loading first means commands and key handlers see the saved relations from the start.
        // Registering the tick handler after the keys keeps its callback from polling null
        // bindings.
        RelationsStore.load();
        registerKeys();
        registerCommands();
        registerTickHandler();
    }

    private static void registerKeys() {
        // Each binding is built from a translation key plus fixed default values. The instance
        // returned by KeyBindingHelper is the one stored and later polled, not the one passed in.
        markAllyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.playerrelations.mark_ally", class_3675.class_307.field_1668, 93, class_304.class_11900.field_62556));

        markEnemyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.playerrelations.mark_enemy", class_3675.class_307.field_1668, 91, class_304.class_11900.field_62556));

        markNeutralKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.playerrelations.mark_neutral", class_3675.class_307.field_1668, 92, class_304.class_11900.field_62556));

        openRadialKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.playerrelations.open_radial", class_3675.class_307.field_1668, 82, class_304.class_11900.field_62556));
    }

    private static void registerCommands() {
        // Builds one /relation literal with a subcommand per action. Player and relation arguments
        // use StringArgumentType.word(), so each must be a single unquoted word and a name with
        // spaces cannot be entered. Every branch that changes the store calls
        // ClientRelationTeams.applyNow() right after the change.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("relation")
                        .then(ClientCommandManager.literal("ally")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> setRelation(
                                                StringArgumentType.getString(context, "player"),
                                                Relation.ALLY))))
                        .then(ClientCommandManager.literal("enemy")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> setRelation(
                                                StringArgumentType.getString(context, "player"),
                                                Relation.ENEMY))))
                        .then(ClientCommandManager.literal("neutral")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> setRelation(
                                                StringArgumentType.getString(context, "player"),
                                                Relation.NEUTRAL))))
                        .then(ClientCommandManager.literal("remove")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> removeRelation(
                                                StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("color")
                                .then(ClientCommandManager.argument("relation", StringArgumentType.word())
                                        .then(ClientCommandManager.argument("hex", StringArgumentType.word())
                                                .executes(context -> {
                                                    // parseRelation accepts aliases, so "grey" or
                                                    // "Friend" work too. Anything else yields null and
                                                    // is reported before the hex argument is looked at.
                                                    Relation relation = parseRelation(StringArgumentType.getString(context, "relation"));
                                                    String hex = StringArgumentType.getString(context, "hex");

                                                    if (relation == null) {
                                                        context.getSource().sendFeedback(class_2561.method_43470("Use ally, enemy, or neutral.")
                                                                .method_27692(class_124.field_1080));
                                                        return 0;
                                                    }

                                                    // setColor signals a rejected hex by returning
                                                    // false. Returning 0 then marks the command as
                                                    // unsuccessful to Brigadier, and colors are not
                                                    // reapplied.
                                                    if (!RelationsStore.setColor(relation, hex)) {
                                                        context.getSource().sendFeedback(class_2561.method_43470("Invalid hex color. Use something like #FF3B30 or FF3B30.")
                                                                .method_27692(class_124.field_1080));
                                                        return 0;
                                                    }

                                                    // Colors are reapplied before replying. The reply
                                                    // reads the hex back through hexFor rather than
                                                    // echoing the raw argument, so the user sees the
                                                    // value the store actually kept.
                                                    ClientRelationTeams.applyNow();
                                                    context.getSource().sendFeedback(class_2561.method_43470(relation.label + " color set to " + RelationsStore.hexFor(relation))
                                                            .method_54663(RelationsStore.colorFor(relation)));
                                                    return 1;
                                                })))
                        )
                        .then(ClientCommandManager.literal("colors")
                                .executes(context -> {
                                    // Prints one line per relation, each showing its current hex
                                    // in its own color via colorLine.
                                    context.getSource().sendFeedback(class_2561.method_43470("399k Relations colors:"));
                                    context.getSource().sendFeedback(colorLine(Relation.ALLY));
                                    context.getSource().sendFeedback(colorLine(Relation.ENEMY));
                                    context.getSource().sendFeedback(colorLine(Relation.NEUTRAL));
                                    return 1;
                                })
                        )
                        .then(ClientCommandManager.literal("get")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String playerName = StringArgumentType.getString(context, "player");
                                            // The label is read straight from the result, so this
                                            // relies on RelationsStore.get returning a Relation
                                            // even for names never marked.
                                            Relation relation = RelationsStore.get(playerName);
                                            context.getSource().sendFeedback(class_2561.method_43470(playerName + " is " + relation.label)
                                                    .method_54663(RelationsStore.colorFor(relation)));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("list")
                                .executes(context -> listAllRelations(context.getSource()))
                                .then(ClientCommandManager.literal("ally")
                                        .executes(context -> listRelationGroup(context.getSource(), Relation.ALLY)))
                                .then(ClientCommandManager.literal("enemy")
                                        .executes(context -> listRelationGroup(context.getSource(), Relation.ENEMY)))
                                .then(ClientCommandManager.literal("neutral")
                                        .executes(context -> listRelationGroup(context.getSource(), Relation.NEUTRAL))))
                        .then(ClientCommandManager.literal("export")
                                .executes(context -> {
                                    // The clipboard copy happens only when field_1774 is set, but
                                    // the file write is tried either way. A failed write is
                                    // reported in a different color and does not undo a clipboard
                                    // copy already made.
                                    class_310 minecraft = class_310.method_1551();
                                    String exportText = RelationsStore.exportText();

                                    if (minecraft.field_1774 != null) {
                                        minecraft.field_1774.method_1455(exportText);
                                        context.getSource().sendFeedback(class_2561.method_43470("Copied 399k Relations config-format list to clipboard.")
                                                .method_27692(class_124.field_1080));
                                    }

                                    try {
                                        // The file goes in the directory from field_1697, the same
                                        // place the import branch reads from, so an export
                                        // followed by /relation import reads back this exact file.
                                        // Files.writeString replaces any existing content.
                                        Path exportPath = minecraft.field_1697.toPath().resolve("399k-relations-export.properties");
                                        Files.writeString(exportPath, exportText);
                                        context.getSource().sendFeedback(class_2561.method_43470("Also saved export file: " + exportPath.getFileName())
                                                .method_27692(class_124.field_1080));
                                    } catch (IOException exception) {
                                        context.getSource().sendFeedback(class_2561.method_43470("Could not save export file: " + exception.getMessage())
                                                .method_27692(class_124.field_1061));
                                    }
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("exportnames")
                                .executes(context -> {
                                    class_310 minecraft = class_310.method_1551();
                                    // Same flow as export, but with the names-only text and a
                                    // separate .txt file, which is the one importnames reads.
                                    String exportText = RelationsStore.exportNamesOnlyText();

                                    if (minecraft.field_1774 != null) {
                                        minecraft.field_1774.method_1455(exportText);
                                        context.getSource().sendFeedback(class_2561.method_43470("Copied names-only ally/enemy/neutral list to clipboard.")
                                                .method_27692(class_124.field_1080));
                                    }

                                    try {
                                        Path exportPath = minecraft.field_1697.toPath().resolve("399k-relations-names.txt");
                                        Files.writeString(exportPath, exportText);
                                        context.getSource().sendFeedback(class_2561.method_43470("Also saved names file: " + exportPath.getFileName())
                                                .method_27692(class_124.field_1080));
                                    } catch (IOException exception) {
                                        context.getSource().sendFeedback(class_2561.method_43470("Could not save names file: " + exception.getMessage())
                                                .method_27692(class_124.field_1061));
                                    }
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("import")
                                .executes(context -> {
                                    class_310 minecraft = class_310.method_1551();
                                    // Only this fixed file name is checked. A missing file is
                                    // reported and gives result 0 without touching the store.
                                    Path importPath = minecraft.field_1697.toPath().resolve("399k-relations-export.properties");

                                    if (!Files.exists(importPath)) {
                                        context.getSource().sendFeedback(class_2561.method_43470("No import file found. Put 399k-relations-export.properties in your .minecraft folder, then run /relation import.")
                                                .method_27692(class_124.field_1061));
                                        return 0;
                                    }

                                    try {
                                        String importText = Files.readString(importPath);
                                        // The returned count becomes both the number in the
                                        // message and the command result, so an import that adds
                                        // nobody returns 0 even though no error occurred.
                                        // IllegalArgumentException is caught alongside
                                        // IOException, so such an exception from reading or from
                                        // importConfigText becomes a chat message instead of
                                        // escaping the command.
                                        int importedPlayers = RelationsStore.importConfigText(importText, true);
                                        ClientRelationTeams.applyNow();
                                        context.getSource().sendFeedback(class_2561.method_43470("Imported " + importedPlayers + " relation markers from " + importPath.getFileName() + ".")
                                                .method_27692(class_124.field_1080));
                                        return importedPlayers;
                                    } catch (IOException | IllegalArgumentException exception) {
                                        context.getSource().sendFeedback(class_2561.method_43470("Could not import relations: " + exception.getMessage())
                                                .method_27692(class_124.field_1061));
                                        return 0;
                                    }
                                }))
                        .then(ClientCommandManager.literal("importnames")
                                .executes(context -> {
                                    class_310 minecraft = class_310.method_1551();
                                    Path importPath = minecraft.field_1697.toPath().resolve("399k-relations-names.txt");

                                    if (!Files.exists(importPath)) {
                                        context.getSource().sendFeedback(class_2561.method_43470("No names file found. Put 399k-relations-names.txt in your .minecraft folder, then run /relation importnames.")
                                                .method_27692(class_124.field_1061));
                                        return 0;
                                    }

                                    try {
                                        String importText = Files.readString(importPath);
                                        // Mirrors the config import, but parses the names-only
                                        // format and reports names rather than markers. Its result
                                        // is again the imported count.
                                        int importedPlayers = RelationsStore.importNamesOnlyText(importText, true);
                                        ClientRelationTeams.applyNow();
                                        context.getSource().sendFeedback(class_2561.method_43470("Imported " + importedPlayers + " names from " + importPath.getFileName() + ".")
                                                .method_27692(class_124.field_1080));
                                        return importedPlayers;
                                    } catch (IOException | IllegalArgumentException exception) {
                                        context.getSource().sendFeedback(class_2561.method_43470("Could not import names: " + exception.getMessage())
                                                .method_27692(class_124.field_1061));
                                        return 0;
                                    }
                                }))
                        .then(ClientCommandManager.literal("reload")
                                .executes(context -> {
                                    // Rereads the store from its saved config. applyNow follows so
                                    // the shown colors match what was just loaded.
                                    RelationsStore.load();
                                    ClientRelationTeams.applyNow();
                                    context.getSource().sendFeedback(class_2561.method_43470("Reloaded 399k Relations config.")
                                            .method_27692(class_124.field_1080));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("clear")
                                .executes(context -> {
                                    // Clearing happens at once with no confirmation step. applyNow
                                    // then brings the display in line with the empty store.
                                    RelationsStore.clear();
                                    ClientRelationTeams.applyNow();
                                    context.getSource().sendFeedback(class_2561.method_43470("Cleared all relation markers.")
                                            .method_27692(class_124.field_1080));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("help")
                                .executes(context -> {
                                    // The three marking commands are printed in their relation's
                                    // current color, so the help also previews the colors.
                                    context.getSource().sendFeedback(class_2561.method_43470("399k Relations commands:"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation ally <player>")
                                            .method_54663(RelationsStore.colorFor(Relation.ALLY)));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation enemy <player>")
                                            .method_54663(RelationsStore.colorFor(Relation.ENEMY)));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation neutral <player>")
                                            .method_54663(RelationsStore.colorFor(Relation.NEUTRAL)));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation remove <player>"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation color <ally|enemy|neutral> <#hex>"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation colors"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation get <player>"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation list"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation list <ally|enemy|neutral>"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation export"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation exportnames"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation import"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation importnames"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation reload"));
                                    context.getSource().sendFeedback(class_2561.method_43470("/relation clear"));
                                    context.getSource().sendFeedback(class_2561.method_43470("Radial menu: look at a player and press R. Neutral is saved; Remove unmarks."));
                                    return 1;
                                }))
        ));
    }

    /**
     * Returns the total number of saved markers as the command result. With an empty store it
     * returns 0 before any group is listed, so the per-group "None saved." lines never appear.
     * Otherwise each of the three groups prints its header even when empty; for example, two
     * allies and no enemies show an empty enemy group followed by "None saved.".
     */
    private static int listAllRelations(FabricClientCommandSource source) {
        Map<String, Relation> allRelations = RelationsStore.all();

        if (allRelations.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("No relation markers saved yet.")
                    .method_27692(class_124.field_1080));
            return 0;
        }

        listRelationGroup(source, Relation.ALLY);
        listRelationGroup(source, Relation.ENEMY);
        listRelationGroup(source, Relation.NEUTRAL);
        return allRelations.size();
    }

    /**
     * Scans the whole map and prints entries whose value equals filter, in the map's own iteration
     * order, and returns how many were printed. It checks emptiness itself because /relation list
     * <group> calls it directly. Called from listAllRelations, that check has already passed, and
     * each call fetches the map again.
     */
    private static int listRelationGroup(FabricClientCommandSource source, Relation filter) {
        Map<String, Relation> allRelations = RelationsStore.all();
        if (allRelations.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("No relation markers saved yet.")
                    .method_27692(class_124.field_1080));
            return 0;
        }

        int count = 0;
        // The header is printed before the scan, so it appears even when no entry matches.
        source.sendFeedback(class_2561.method_43470(filter.label + ":")
                .method_54663(RelationsStore.colorFor(filter)));

        for (Map.Entry<String, Relation> entry : allRelations.entrySet()) {
            if (entry.getValue() == filter) {
                source.sendFeedback(class_2561.method_43470(entry.getKey())
                        .method_54663(RelationsStore.colorFor(filter)));
                count++;
            }
        }

        // Reached when the store has entries but none in this group, so the header is not left
        // standing alone.
        if (count == 0) {
            source.sendFeedback(class_2561.method_43470("None saved.")
                    .method_27692(class_124.field_1080));
        }

        return count;
    }

    /**
     * Stores the relation, reapplies colors, then confirms in chat. It always returns 1, which the
     * command branches pass on as their success value. The mark keys reach it through markLookedAt
     * as well.
     */
    public static int setRelation(String playerName, Relation relation) {
        RelationsStore.set(playerName, relation);
        ClientRelationTeams.applyNow();

        class_310 minecraft = class_310.method_1551();
        // Chat goes through the local player, so with no player the change is still stored and
        // applied but no confirmation is shown.
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_7353(class_2561.method_43470(playerName + " marked as " + relation.label)
                    .method_54663(RelationsStore.colorFor(relation)), false);
        }
        return 1;
    }

    /**
     * Unmarks the name rather than setting it to neutral, then reapplies colors and confirms in
     * chat only when a local player exists. It always returns 1.
     */
    public static int removeRelation(String playerName) {
        RelationsStore.remove(playerName);
        ClientRelationTeams.applyNow();

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_7353(class_2561.method_43470(playerName + " relation removed. Default Minecraft color restored.")
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Runs at the end of every client tick. Each while loop keeps calling method_1436 until it
     * returns false, so several presses of one key in the same tick each take effect. Keys are
     * handled before ClientRelationTeams.tick and the overlay, so a mark made this tick is already
     * visible to both.
     */
    private static void registerTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (markAllyKey.method_1436()) {
                markLookedAt(Relation.ALLY);
            }
            while (markEnemyKey.method_1436()) {
                markLookedAt(Relation.ENEMY);
            }
            while (markNeutralKey.method_1436()) {
                markLookedAt(Relation.NEUTRAL);
            }
            while (openRadialKey.method_1436()) {
                openRadialMenu(client);
            }
            ClientRelationTeams.tick(client);
            showLookedAtOverlay(client);
        });
    }

    /**
     * Does nothing without a local player. It then takes the entity in field_1692.
     */
    private static void markLookedAt(Relation relation) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        class_1297 target = client.field_1692;
        // The pattern match accepts only a class_1657 that is not the local player, so looking at
        // yourself, at nothing or at another entity falls through to the hint. The string from
        // method_5477 becomes the store key.
        if (target instanceof class_1657 targetPlayer && targetPlayer != client.field_1724) {
            setRelation(targetPlayer.method_5477().getString(), relation);
            return;
        }

        client.field_1724.method_7353(class_2561.method_43470("Look at a player first.")
                .method_27692(class_124.field_1080), false);
    }

    /**
     * Uses the same target check as markLookedAt, but on success it hands the name to a new
     * RelationRadialScreen through method_1507 instead of marking directly.
     */
    private static void openRadialMenu(class_310 client) {
        if (client.field_1724 == null) {
            return;
        }

        class_1297 target = client.field_1692;
        if (target instanceof class_1657 targetPlayer && targetPlayer != client.field_1724) {
            client.method_1507(new RelationRadialScreen(targetPlayer.method_5477().getString()));
            return;
        }

        client.field_1724.method_7353(class_2561.method_43470("Look at a player first to open the relation menu.")
                .method_27692(class_124.field_1080), false);
    }

    private static void showLookedAtOverlay(class_310 client) {
        // These early returns come before the countdown, so the cooldown pauses rather than runs
        // down while the game is in any of these states.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        // Only refresh the action-bar hint every 10 ticks
        if (overlayCooldownTicks > 0) {
            overlayCooldownTicks--;
            return;
        }

        // The reset comes before the target check, so it throttles the lookup too, not only the
        // message. After a refresh the next ten ticks only count down, so with a marked player in
        // view the hint is resent every eleventh tick, for example on ticks 0, 11 and 22. Turning
        // onto a player can wait up to that long before the hint appears.
        overlayCooldownTicks = 10;
        class_1297 target = client.field_1692;
        if (!(target instanceof class_1657 targetPlayer) || targetPlayer == client.field_1724) {
            return;
        }

        String targetName = targetPlayer.method_5477().getString();
        Relation relation = RelationsStore.get(targetName);
        // Unmarked players produce no message at all, so only saved relations show in the hint.
        if (!relation.isMarked()) {
            return;
        }

        // Shows the relation label and name in the relation's own color.
        client.field_1705.method_1758(class_2561.method_43470(relation.label + ": " + targetName)
                .method_54663(RelationsStore.colorFor(relation)), false);
    }

    /**
     * Builds one line of /relation colors, such as the relation label followed by its stored hex,
     * tinted with that relation's current color.
     */
    private static class_2561 colorLine(Relation relation) {
        return class_2561.method_43470(relation.label + ": " + RelationsStore.hexFor(relation))
                .method_54663(RelationsStore.colorFor(relation));
    }

    /**
     * Lowercases with Locale.ROOT so matching does not depend on the user's locale. For example,
     * "GREY" becomes "grey" and maps to NEUTRAL, while "blue" returns null, which the color
     * command turns into an error message.
     */
    private static Relation parseRelation(String rawRelation) {
        return switch (rawRelation.toLowerCase(Locale.ROOT)) {
            case "ally", "friend", "green" -> Relation.ALLY;
            case "enemy", "red" -> Relation.ENEMY;
            case "neutral", "gray", "grey" -> Relation.NEUTRAL;
            default -> null;
        };
    }

}
