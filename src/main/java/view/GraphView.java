/*
 * Contract for views that report the ids of their current states.
 */
package view;

import java.util.Set;

public interface GraphView {
	Set<Integer> getCurrentStateIds();
}
