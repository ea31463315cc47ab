package app.logcat;

import android.util.Log;

/**
 * One line of "logcat -v time" output, for example
 * "01-23 12:34:56.789 D/Tag( 1234): text": its priority and tag. A line of another form throws
 * IllegalArgumentException. The recorder numbers the lines it reads; the number is not kept.
 */
public class LogcatLine {
    // "MM-DD hh:mm:ss.mmm " comes before the priority letter.
    private static final int PRIORITY_INDEX = 19;

    private final int level;
    private final String tag;

    public LogcatLine(String line, long sequenceNumber) {
        int tagEnd = line.indexOf('(', PRIORITY_INDEX);
        if (line.length() < PRIORITY_INDEX + 2 || line.charAt(PRIORITY_INDEX + 1) != '/' || tagEnd < 0) {
            throw new IllegalArgumentException("not a logcat line: " + line);
        }
        this.level = toLevel(line.charAt(PRIORITY_INDEX));
        this.tag = line.substring(PRIORITY_INDEX + 2, tagEnd).trim();
    }

    private static int toLevel(char priority) {
        switch (priority) {
        case 'V':
            return Log.VERBOSE;
        case 'D':
            return Log.DEBUG;
        case 'I':
            return Log.INFO;
        case 'W':
            return Log.WARN;
        case 'E':
            return Log.ERROR;
        case 'F':
        case 'A':
            return Log.ASSERT;
        }
        throw new IllegalArgumentException("unknown priority: " + priority);
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }
}
