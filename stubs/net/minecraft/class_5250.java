// Stand-in for Minecraft's mutable text (class_5250): a literal piece, its style and the texts
// appended to it; not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(String content) {
        this(content, new ArrayList<>(), class_2583.field_24360);
    }

    private class_5250(String content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27696(class_2583 styleOverride) {
        style = styleOverride.withParent(style);
        return this;
    }

    public class_5250 method_54663(int color) {
        style = style.withColor(color);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_54663(formatting.color);
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(content, new ArrayList<>(siblings), style);
    }

    @Override
    public <T> Optional<T> method_27658(StyledVisitor<T> visitor, class_2583 parentStyle) {
        class_2583 merged = style.withParent(parentStyle);
        Optional<T> result = visitor.accept(merged, content);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).method_27658(visitor, merged);
        }
        return result;
    }

    /**
     * What a player would see: each coloured piece as [#RRGGBB]text[/].
     */
    @Override
    public String toString() {
        // The game's text gives a debug form naming content, siblings and style; this colour
        // markup is only the stub's.
        StringBuilder builder = new StringBuilder();
        method_27658((style, text) -> {
            // A piece with no colour or empty text is appended bare, so gray "Hi" after plain "a"
            // gives a[#AAAAAA]Hi[/].
            builder.append(style.color() == null || text.isEmpty() ? text : String.format("[#%06X]%s[/]", style.color(), text));
            return Optional.empty();
        }, class_2583.field_24360);
        return builder.toString();
    }
}
