package model.zonegraph.action;

/**
 * A special symbol such as δ_S, δ_E, φ or ε. It is untimed and neither input nor output.
 * The constants of {@link Actions} are shared, so equality is by identity.
 */
public class PlainAction implements IAction {

    private final String symbol;

    public PlainAction(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
