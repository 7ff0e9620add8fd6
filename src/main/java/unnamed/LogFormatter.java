/*
 * Formats each log record as one line of millisecond timestamp, level, logger name and message,
 * followed by the full stack trace when a throwable is attached.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // A new SimpleDateFormat on each call, because that class is not safe to share across
        // threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        StringBuilder line = new StringBuilder();
        line.append(dateFormat.format(new Date(record.getMillis()))).append(' ')
            .append(record.getLevel()).append(' ')
            .append(record.getLoggerName()).append(": ")
            .append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null) {
            line.append(ExceptionUtils.getStackTrace(record.getThrown()));
        }
        return line.toString();
    }
}
