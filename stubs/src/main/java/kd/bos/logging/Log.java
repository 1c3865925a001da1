/* Stand-in for the hosting platform: the logging interface. */
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void debug(String message);

    void debug(String format, Object... args);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);

    void error(String format, Object... args);
}
