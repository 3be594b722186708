package com.obrevo.utils;

/**
 * The test crash thrown from the debug panel's function-test menu.
 */
public class MockCrashException extends RuntimeException {

    public MockCrashException(String message) {
        super(message);
    }
}
