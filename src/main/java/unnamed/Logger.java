/*
 * Static logging entry points whose method bodies are empty, so every call, including the one from
 * NamedDirectory, has no effect.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * 打印日志
 */
public class Logger {

    private static String logPrefix = "";

    private static int maxLogLength = 4000;

    /**
     * Matches a trailing "$" followed by digits, for example "$1" in "Outer$1".
     */
    private final static Pattern anonymousSuffixPattern = Pattern.compile("\\$\\d+$");

    public static void logError(String prefix, String msg, Throwable throwable) {

    }

    public static void logInfo(String prefix, String format, Object... args) {
    }

    public static void logDebug(String prefix, String format, Object... args) {
    }

    public static void logWarn(String prefix, String format, Object... args) {
    }
}
