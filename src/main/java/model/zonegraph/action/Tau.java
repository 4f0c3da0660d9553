/*
 * The internal τ action: untimed, neither input nor output, and printed as its symbol.
 */
package model.zonegraph.action;

public class Tau implements IAction {

    public static final String SYMBOL = "τ";

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public String toString() {
        return SYMBOL;
    }
}
