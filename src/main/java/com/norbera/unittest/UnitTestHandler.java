package com.norbera.unittest;

/**
 * Listener a running unit test reports to: progress any number of times, then its outcome.
 */
public interface UnitTestHandler {
    // Called whenever a running test has progressed
    public void UnitTestUpdate();

    // Called when a test has finished
    public void UnitTestFinished(boolean successful);
}
