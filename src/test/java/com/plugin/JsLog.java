package com.plugin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What NativeBridge hands to the engine: the engine stand-in prints each statement as
 * "evalString: ...", and this keeps them from the last start() on.
 */
public final class JsLog {
    private static final List<String> STATEMENTS = new ArrayList<>();
    private static boolean installed;

    public static synchronized void start() {
        STATEMENTS.clear();
        if (!installed) {
            installed = true;
            System.setOut(new PrintStream(System.out, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("evalString: ")) {
                        synchronized (JsLog.class) {
                            STATEMENTS.add(line.substring("evalString: ".length()));
                        }
                    }
                    super.println(line);
                }
            });
        }
    }

    public static synchronized List<String> statements() {
        return new ArrayList<>(STATEMENTS);
    }
}
