package main;

/**
 * Entry point that delegates to {@link App}.
 */
public class Main
{
    /**
     * All arguments are passed to App unchanged.
     */
    public static void main( String[] args ) {
        App.main(args);
    }

}
