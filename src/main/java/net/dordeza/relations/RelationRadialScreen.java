/*
 * Modal overlay for marking one player by name. It draws four buttons in a cross around the screen
 * center (Ally top, Enemy left, Neutral right, Remove bottom), plus a title, a hint and the
 * current relation read from RelationsStore. Clicks are tested against the same rectangles the
 * drawing uses, pass the choice to RelationsClient and close the screen. Escape or R closes it
 * with no change.
 */
package net.dordeza.relations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RelationRadialScreen extends class_437 {
    /**
     * Geometry shared by drawing and click testing. With the center at (200,150), Ally spans
     * (148,106)-(252,134), Enemy (80,136)-(184,164), Neutral (216,136)-(320,164) and Remove
     * (148,166)-(252,194), so the four buttons never overlap.
     */
    private static final int BUTTON_WIDTH = 104;
    private static final int BUTTON_HEIGHT = 28;
    private static final int GAP = 16;
    /**
     * These ARGB fills have alpha below 0xFF, so whatever lies behind shows through; REMOVE_COLOR
     * is RGB only and is used as the Remove label's text color.
     */
    private static final int BACKGROUND = 0xAA000000;
    private static final int BUTTON_BACKGROUND = 0xCC202020;
    private static final int BUTTON_HOVER = 0xEE303030;
    private static final int REMOVE_COLOR = 0xCCCCCC;

    private final String targetName;

    public RelationRadialScreen(String targetName) {
        super(class_2561.method_43470("399k Relations Radial Menu"));
        this.targetName = targetName;
    }

    /**
     * Draws the backdrop, the title 88 px above center, the buttons, the current relation at
     * center+52 (just below Remove, which ends at center+44) and the hint at center+86. The store
     * is read on each draw, so Current reflects changes made while the screen is open.
     */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, BACKGROUND);

        int centerX = field_22789 / 2;
        int centerY = field_22790 / 2;

        graphics.method_27534(field_22793, class_2561.method_43470("Mark " + targetName), centerX, centerY - 88, 0xFFFFFFFF);
        graphics.method_27534(field_22793, class_2561.method_43470("Click a relation or press ESC/R to close").method_27692(class_124.field_1080), centerX, centerY + 86, 0xFFFFFFFF);

        drawRelationButton(graphics, mouseX, mouseY, centerX - BUTTON_WIDTH / 2, centerY - BUTTON_HEIGHT - GAP, Relation.ALLY);
        drawRelationButton(graphics, mouseX, mouseY, centerX - BUTTON_WIDTH - GAP, centerY - BUTTON_HEIGHT / 2, Relation.ENEMY);
        drawRelationButton(graphics, mouseX, mouseY, centerX + GAP, centerY - BUTTON_HEIGHT / 2, Relation.NEUTRAL);
        drawRemoveButton(graphics, mouseX, mouseY, centerX - BUTTON_WIDTH / 2, centerY + GAP);

        Relation current = RelationsStore.get(targetName);
        graphics.method_27534(field_22793, class_2561.method_43470("Current: " + current.label).method_54663(RelationsStore.colorFor(current)), centerX, centerY + 52, 0xFFFFFFFF);
    }

    /**
     * Only mouse button 0 is handled; any other button returns false. The rectangles repeat the
     * drawing code's positions, since no button list is shared. A click outside all four still
     * returns true, which consumes it and leaves the screen open.
     */
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() != 0) return false;

        int centerX = field_22789 / 2;
        int centerY = field_22790 / 2;
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        if (inside(mouseX, mouseY, centerX - BUTTON_WIDTH / 2, centerY - BUTTON_HEIGHT - GAP)) {
            apply(Relation.ALLY);
            return true;
        }
        if (inside(mouseX, mouseY, centerX - BUTTON_WIDTH - GAP, centerY - BUTTON_HEIGHT / 2)) {
            apply(Relation.ENEMY);
            return true;
        }
        if (inside(mouseX, mouseY, centerX + GAP, centerY - BUTTON_HEIGHT / 2)) {
            apply(Relation.NEUTRAL);
            return true;
        }
        if (inside(mouseX, mouseY, centerX - BUTTON_WIDTH / 2, centerY + GAP)) {
            remove();
            return true;
        }

        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // 256 and 82 are the GLFW codes for Escape and R, matching the on-screen hint; any other
        // key goes to the parent handling.
        if (event.comp_4795() == 256 || event.comp_4795() == 82) {
            this.method_25419();
            return true;
        }
        return super.method_25404(event);
    }

    public boolean method_25421() {
        return false;
    }

    public boolean method_73150() {
        return true;
    }

    private void drawRelationButton(class_332 graphics, int mouseX, int mouseY, int x, int y, Relation relation) {
        boolean hovered = inside(mouseX, mouseY, x, y);
        int color = RelationsStore.colorFor(relation);
        // ORing sets the alpha bits, so the side strip has at least 0x66 alpha whatever colorFor
        // returns, while its RGB stays the relation color.
        int accent = color | 0x66000000;
        graphics.method_25294(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? BUTTON_HOVER : BUTTON_BACKGROUND);
        graphics.method_25294(x, y, x + 4, y + BUTTON_HEIGHT, accent);
        graphics.method_73198(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? 0xFFFFFFFF : 0x77777777);
        graphics.method_27534(field_22793, class_2561.method_43470(relation.label).method_54663(color), x + BUTTON_WIDTH / 2, y + BUTTON_HEIGHT / 2 - 4, 0xFFFFFFFF);
    }

    private void drawRemoveButton(class_332 graphics, int mouseX, int mouseY, int x, int y) {
        boolean hovered = inside(mouseX, mouseY, x, y);
        int accent = 0x66CCCCCC;
        graphics.method_25294(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? BUTTON_HOVER : BUTTON_BACKGROUND);
        graphics.method_25294(x, y, x + 4, y + BUTTON_HEIGHT, accent);
        graphics.method_73198(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? 0xFFFFFFFF : 0x77777777);
        graphics.method_27534(field_22793, class_2561.method_43470("Remove").method_54663(REMOVE_COLOR), x + BUTTON_WIDTH / 2, y + BUTTON_HEIGHT / 2 - 4, 0xFFFFFFFF);
    }

    /**
     * Both edges are inclusive, so each button reacts across 105 by 29 positions.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX <= x + BUTTON_WIDTH && mouseY >= y && mouseY <= y + BUTTON_HEIGHT;
    }

    /**
     * The change goes through RelationsClient before the screen closes, so each accepted click
     * makes one change and dismisses the menu.
     */
    private void apply(Relation relation) {
        RelationsClient.setRelation(targetName, relation);
        this.method_25419();
    }

    private void remove() {
        RelationsClient.removeRelation(targetName);
        this.method_25419();
    }
}
