package logging;

public final class ErrorLogger {
    public static void report(String message) {
        java.util.logging.Logger.getLogger("ErrorLogger").warning(message);
    }
}
