/*
 * Runs the evaluation entry point with standard output captured. It then checks from the printed
 * text alone that both phases, zone-graph building and depth-first tioco testing, report an
 * average runtime for each of the six model files.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class EvaluationTest {

	@Test
	void evaluationTimesEveryFileForZoneGraphsThenDepthFirstTesting() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is restored in finally, so a failing run doesn't leave later tests writing into
		// this buffer.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			Evaluation.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String out = buffer.toString(StandardCharsets.UTF_8);
		// The marker must appear exactly once, splitting the output into the zone-graph phase
		// before it and the DFS phase after it.
		String[] parts = out.split("Evaluating tioco with DFS");
		assertEquals(2, parts.length);
		for (String file : List.of("automata/one-shot.xml", "automata/eval/train-gate-controller.xml",
				"automata/eval/av-protocol.xml", "automata/eval/collision-avoidance.xml",
				"automata/eval/gear-control.xml", "automata/eval/time-dependent-light-switch.xml")) {
			// Paths are printed with the platform separator, so on Windows "automata/one-shot.xml"
			// is expected as "automata\one-shot.xml".
			String runtime = "Average Runtime for " + file.replace("/", File.separator) + " : ";
			assertTrue(parts[0].contains(runtime), file);
			assertTrue(parts[1].contains(runtime), file);
		}
		// The model size lines are looked for only in the first phase.
		assertTrue(parts[0].contains("2 locations, 2 transitions, 1 clocks"));
		assertTrue(parts[0].contains("4 locations, 5 transitions, 2 clocks"));
	}
}
