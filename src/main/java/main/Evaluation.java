/*
 * Benchmarks two tasks over a list of model files: building a zone graph from the first automaton
 * of each file, and running the test supervisor's depth-first check until nextStep comes back
 * empty. Each benchmark first does an unprinted warm-up on the collision-avoidance model, then
 * times numOfRuns runs per file. It drops the fastest and slowest tenth and prints the mean in
 * microseconds. The printEnabled field is switched off around each warm-up, and files must be
 * filled through addFile before start is called.
 */
package main;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.NTA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import model.tioco.NextStep;
import model.tioco.TestSupervisor;
import model.zonegraph.ZoneGraphFactory;

public class Evaluation {

    private static final String automataDir = "automata" + File.separator;
    private static final String evalDir = automataDir + "eval" + File.separator;

    /**
     * Sets both the list capacity and the loop count for each file, so with 100 runs the trimmed
     * mean keeps 80 timings.
     */
    private final int numOfRuns = 100;

    public static void main(String[] args) {
        System.out.println("Evaluating...");

        Evaluation eval = new Evaluation();

        eval.addFile(automataDir + "one-shot.xml");
        eval.addFile(evalDir + "train-gate-controller.xml");
        eval.addFile(evalDir + "av-protocol.xml");
        eval.addFile(evalDir + "collision-avoidance.xml");
        eval.addFile(evalDir + "gear-control.xml");
        eval.addFile(evalDir + "time-dependent-light-switch.xml");

        eval.start();
    }

    private List<String> files = new ArrayList<>();
    private boolean printEnabled; // false for the warm-up runs

    public void start() {
        System.out.println("Evaluating generation of zone graphs");
        printEnabled = false;
        evalZoneGraphGeneration(evalDir + "collision-avoidance.xml"); // warmup
        printEnabled = true;
        files.forEach(this::evalZoneGraphGeneration);

        System.out.println(System.lineSeparator() + "Evaluating tioco with DFS");
        printEnabled = false;
        evalTiocoWithDFS(evalDir + "collision-avoidance.xml"); // warmup
        printEnabled = true;
        files.forEach(this::evalTiocoWithDFS);
    }

    private void evalZoneGraphGeneration(String file) {
        ZoneGraphFactory factory = new ZoneGraphFactory();
        List<Long> runtimeList = new ArrayList<>(numOfRuns);
        // Loading the network happens once, outside the timed loop. Only its first automaton is
        // measured.
        Automaton tioa = new NTA(file).getAutomata().get(0);

        // generate zone graph from tioa 100 times
        for(int run = 0; run < numOfRuns; run++) {
            long start = System.nanoTime();
            // The factory is reused across runs, and its clocks are read after the loop for the
            // printed summary.
            factory.create(tioa);
            runtimeList.add(System.nanoTime() - start);
        }

        long averageRuntime = calculateAverageRuntime(runtimeList);

        // print out results
        if(printEnabled) {
            System.out.println("Average Runtime for " + file + " : " + format(averageRuntime));
            System.out.println(tioa.getLocations().size() + " locations, " + tioa.getTransitions().size() + " transitions, " + factory.getClocks().size() + " clocks");
        }
    }

    private void evalTiocoWithDFS(String file) {
        TestSupervisor supervisor = new TestSupervisor();
        // The same file serves as both implementation and specification.
        supervisor.loadImpl(file);
        supervisor.loadSpec(file);
        supervisor.switchToDepthFirst();

        List<Long> runtimeList = new ArrayList<>(numOfRuns);
        // checks for Conformity with TiCoDFS
        for(int run = 0; run < numOfRuns; run++) {
            long start = System.nanoTime();
            Optional<NextStep> nextStep;
            // One run calls nextStep until it returns an empty Optional. reset is called after the
            // time is recorded, so it is not measured, and it prepares the supervisor for the next
            // run.
            do {
                nextStep = supervisor.nextStep();
            } while(nextStep.isPresent());
            runtimeList.add(System.nanoTime() - start);
            supervisor.reset();
        }

        long averageRuntime = calculateAverageRuntime(runtimeList);

        // print out results
        if(printEnabled) {
            System.out.println("Average Runtime for " + file + " : " + format(averageRuntime));
        }
    }

    private long calculateAverageRuntime(List<Long> runtimeList) {
        int numOfRuns = runtimeList.size();
        // With 100 timings, tenPercent is 10: the sorted nanosecond values skip the 10 fastest,
        // keep 80 and so drop the 10 slowest. Their mean is truncated to long and divided by 1000
        // to give microseconds. An empty list averages to 0.
        long tenPercent = numOfRuns / 10;
        return (long)runtimeList.stream()
                .mapToLong(i -> i)
                .sorted()
                .skip(tenPercent)
                .limit(numOfRuns - 2 * tenPercent)
                .average()
                .orElse(0) / 1000;
    }

    /**
     * Splits microseconds into seconds, leftover milliseconds and leftover microseconds. For
     * example, 1234567 gives seconds 1, millis 1234 - 1000 = 234 and 567, printed as 01:234:567.
     */
    private static String format(long microseconds) {
        long seconds = TimeUnit.MICROSECONDS.toSeconds(microseconds);
        long millis = TimeUnit.MICROSECONDS.toMillis(microseconds) - TimeUnit.SECONDS.toMillis(seconds);
        return String.format("%02d:%03d:%03d", seconds, millis, microseconds % 1000);
    }

    public void addFile(String file) {
        files.add(file);
    }
}
