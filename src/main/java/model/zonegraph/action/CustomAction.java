/*
 * An input or output action parsed from a label whose last character gives the direction: "!"
 * means output and "?" means input. The name drops that suffix and toString adds it back, so
 * parsing a printed action gives an equal one.
 */
package model.zonegraph.action;

import model.zonegraph.ActionType;

public class CustomAction implements IAction {

    private final ActionType type;
    private final String name;

    public CustomAction(String def) {
        if (def.endsWith("!")) {
            this.type = ActionType.OUTPUT;
        } else if (def.endsWith("?")) {
            this.type = ActionType.INPUT;
        } else {
            throw new IllegalArgumentException("Not a valid definition of an action: " + def);
        }
        // For example, "coin?" becomes INPUT named "coin". A label with neither suffix, including
        // an empty one, has already been rejected above.
        this.name = def.substring(0, def.length() - 1);
    }

    @Override
    public boolean isOutputAction() {
        return this.type == ActionType.OUTPUT;
    }

    @Override
    public boolean isInputAction() {
        return this.type == ActionType.INPUT;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case INPUT:
                return this.name + "?";
            case OUTPUT:
                return this.name + "!";
        }
        return "customaction tostring";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CustomAction) {
            CustomAction other = (CustomAction) obj;
            // Same name with opposite direction, like "a?" and "a!", is unequal, yet both get the
            // same hash from the name alone.
            if (this.type == other.type) {
                return this.name.equals(other.name);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.name == null) {
            return this.type.hashCode();
        }
        return this.name.hashCode();
    }

    @Override
    public boolean isTimed() {
        return true;
    }
}
