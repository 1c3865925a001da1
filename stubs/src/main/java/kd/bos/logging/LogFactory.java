/* Stand-in for the hosting platform: hands out plain console loggers. */
package kd.bos.logging;

/**
 * Every logger prints straight to System.out with no level filtering, so debug lines always show,
 * whereas the platform's loggers go through its logging setup; a trailing Throwable left over
 * after the "{}" placeholders also gets its stack trace printed.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new ConsoleLog(clazz.getSimpleName());
    }

    /** Writes "[LEVEL] Class - message" lines to System.out; "{}" takes the args in order. */
    private static final class ConsoleLog implements Log {

        private final String name;

        ConsoleLog(String name) {
            this.name = name;
        }

        private void write(String level, String format, Object[] args) {
            StringBuilder sb = new StringBuilder();
            String text = String.valueOf(format);
            int used = 0;
            int from = 0;
            int at;
            while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            System.out.println("[" + level + "] " + name + " - " + sb);
            if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace(System.out);
            }
        }

        @Override
        public void info(String message) {
            write("INFO", message, null);
        }

        @Override
        public void info(String format, Object... args) {
            write("INFO", format, args);
        }

        @Override
        public void debug(String message) {
            write("DEBUG", message, null);
        }

        @Override
        public void debug(String format, Object... args) {
            write("DEBUG", format, args);
        }

        @Override
        public void error(String message) {
            write("ERROR", message, null);
        }

        @Override
        public void error(String message, Throwable t) {
            write("ERROR", message, new Object[] {t});
        }

        @Override
        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), new Object[] {t});
        }

        @Override
        public void error(String format, Object... args) {
            write("ERROR", format, args);
        }
    }
}
