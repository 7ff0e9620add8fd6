/*
 * Sets up application logging: one shared java.util.logging logger, a per-user log directory and a
 * timestamped file handler attached to that logger. initDirs builds the directory paths under the
 * user's home folder and creates the log folder. setupFileLogging calls initDirs first, so appDir
 * is set before the file name is built. The volatile last* fields are shared status slots that any
 * thread can write and read without locking.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class AppLogger {

    private static File appDir;
    public static File logDir;

    /**
     * volatile makes a write from one thread visible to readers on other threads, but it does not
     * make read-then-write updates atomic.
     */
    public static volatile String lastMessage = "";
    public static volatile String lastTitle = "";
    public static volatile String lastStatus = "";
    public static volatile double lastValue = 0.0;
    public static volatile String lastError = "";

    public static FileHandler logFileHandler;
    public static final Logger logger = Logger.getLogger(AppLogger.class.getName());

    public static void initDirs(){
        // ensure that the app directory exists
         // determine the home directory of the current user
         String homeDir = System.getProperty("user.home");
         
         logDir = new File(homeDir + File.separator + ".QS");
         appDir = new File(homeDir + File.separator + ".QS" + File.separator + "log");

         // mkdirs also creates a missing .QS parent, so one check covers both levels.
         if (!appDir.exists()) {
             // create the directory
             appDir.mkdirs();
         }
    }
    
    public static void setupFileLogging() {

        try {
            initDirs();
            Date date = new Date();
            // The stamp has minute resolution, so two setups within the same minute target the
            // same file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmm");

            logFileHandler = new FileHandler(appDir + File.separator
            		+ "OptSiriLog_" 
                    + dateFormat.format(date) + ".log");
            logFileHandler.setFormatter(new LogFormatter());
            // Each call adds another handler, so calling this twice sends every record to two
            // files. An I/O or permission failure only prints a stack trace and leaves the logger
            // without a file handler.
            logger.addHandler(logFileHandler);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
