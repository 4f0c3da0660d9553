/*
 * Three kinds of action: input, output and internal.
 */
package model.zonegraph;

public enum ActionType {

	INPUT, OUTPUT, INTERNAL;
}
