/*
 * Reads an optional verbosity and logs directory from the arguments and configures the installer's
 * logging with them and the current time. It then writes lines through SLF4J and java.util.logging
 * and prints the start directory the configurator reports.
 */
import com._1c.installer.logging.LoggingConfigurator;

import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures the installer's logging and writes a line at each level: args [verbosity [logsDir]].
 */
public class InstallerLoggingExample
{
	public static void main(String[] args)
	{
		// A missing argument stays null and is passed to configure unchanged.
		String verbosity = args.length > 0 ? args[0] : null;
		String logsDir = args.length > 1 ? args[1] : null;
		LoggingConfigurator configurator = LoggingConfigurator.getInstance();
		configurator.configure(verbosity, ZonedDateTime.now(), logsDir);

		// The logger is obtained only after configure, because touching LoggerFactory earlier lets
		// Logback configure itself first.
		Logger logger = LoggerFactory.getLogger(InstallerLoggingExample.class);
		logger.info("Installation started, verbosity={}", verbosity);
		logger.debug("A debug line");
		logger.trace("A trace line");
		logger.error("Installation failed", new IllegalStateException("no space left"));
		java.util.logging.Logger.getLogger("example.jul").warning("A warning through java.util.logging");

		System.out.println(configurator.getCurrentReportStartDirPath());
	}
}
