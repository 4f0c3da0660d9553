/*
 * Action label contract; the input and output flags default to false.
 */
package model.zonegraph.action;

public interface IAction {
    boolean isTimed();

    default boolean isOutputAction() {
        return false;
    }

    default boolean isInputAction() {
        return false;
    }

}
