package com.parse;

/**
 * Reaches Parse's package-private reset, so that each test's application can initialize Parse
 * again in the same JVM.
 */
public class ParseTestHelper {
    public static void reset() {
        // Clears what the previous test's initialize left behind.
        Parse.destroy();
        // A save that can't reach a server gives up at once instead of retrying for ~25 s.
        ParseRequest.setDefaultInitialRetryDelay(1L);
    }
}
