// Stand-in for Minecraft's text (class_2561); not the game.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.Optional;

public interface class_2561 extends Message {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    class_5250 method_27661();

    /**
     * Visits each piece of the text with its style merged onto the given one, and stops at the
     * first piece for which the visitor returns a value.
     */
    <T> Optional<T> method_27658(StyledVisitor<T> visitor, class_2583 style);

    @Override
    default String getString() {
        StringBuilder builder = new StringBuilder();
        method_27658((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return builder.toString();
    }

    interface StyledVisitor<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
