/*
 * Four relation kinds, each with a display label; isMarked is false only for UNMARKED.
 */
package net.dordeza.relations;

public enum Relation {
    ALLY("Ally"),
    ENEMY("Enemy"),
    NEUTRAL("Neutral"),
    UNMARKED("Unmarked");

    public final String label;

    Relation(String label) {
        this.label = label;
    }

    public boolean isMarked() {
        return this != UNMARKED;
    }
}
