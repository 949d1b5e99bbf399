// Stand-in for the desugar runtime's ThrowableExtension (the helper class that Android desugaring
// inserts into compiled code): prints a throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    /**
     * Prints the throwable, its stack trace, causes and suppressed throwables to standard error.
     */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
