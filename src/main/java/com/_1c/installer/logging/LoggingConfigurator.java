/*
 * Sets up logging once per process through a singleton. configure resolves the logs directory and
 * derives report and start directory names from two second-precision timestamps. It then bridges
 * java.util.logging into SLF4J, hands these values and the mapped level to the static Logback
 * property definers, and reloads logback.xml so the configuration can use them. A lifecycle lock
 * and flag reject a second configure call. The getters expose the resulting directories and
 * timestamps, and helpers recognise report directory names and recover their creation time.
 */
package com._1c.installer.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public final class LoggingConfigurator
{
	private static final LoggingConfigurator INSTANCE = new LoggingConfigurator();

	private final static String LOGBACK_CONFIGURATION_FILE = "logback.xml";

	private static final String REPORT_DIR_NAME_PREFIX = "1ce-installer-";
	private static final String REPORT_START_DIR_BASE = "start-";
	private static final String DATE_TIME_FORMAT = "yyyyMMdd'T'HHmmssZ";
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT);
	/**
	 * Measured from a sample format: eight date digits, T, six time digits and a five-character
	 * offset make 20, so with the 14-character prefix a report directory name is 34 characters
	 * long.
	 */
	private static final int DATE_STRING_LENGTH = DATE_TIME_FORMATTER.format(ZonedDateTime.now()).length();
	private static final int REPORT_DIR_NAME_LENGTH = REPORT_DIR_NAME_PREFIX.length() + DATE_STRING_LENGTH;


	/**
	 * These fields are written only inside configure and stay null until it runs, so the getters
	 * need configure to have been called first.
	 */
	private volatile String logsParentDir;
	private volatile String currentReportDir;
	private volatile String currentReportStartDir;
	private volatile ZonedDateTime currentReportZonedDateTime;
	private volatile String currentReportZonedDateTimeString;
	private volatile ZonedDateTime currentStartZonedDateTime;
	private volatile String currentStartZonedDateTimeString;

	private final Object lifecycleLock = new Object();

	/**
	 * Set only as the last step of configure, so a configure that throws part-way leaves it false
	 * and a later call may try again.
	 */
	@GuardedBy("lifecycleLock")
	private boolean configured;

	@Nonnull
	public static LoggingConfigurator getInstance()
	{
		return INSTANCE;
	}

	private LoggingConfigurator()
	{
	}

	/**
	 * This method can be invoked only once.
	 * - The given zoned datetime value will be used for the current report directory name.
	 * - The current zoned datetime value will be used for the current report start directory name.
	 * @param verbosityString log verbosity level, "info" is used when it is null or not supported
	 * @param reportZonedDateTime datetime of the current report
	 * @param logsDir directory for the logs (passed to the Logback context as a property), the temporary directory is used when it is null, empty or invalid
	 */
	public void configure(@Nullable String verbosityString, ZonedDateTime reportZonedDateTime, @Nullable String logsDir)
	{
		Preconditions.checkArgument(reportZonedDateTime != null, "currentReportZonedDateTime must not be null.");

		synchronized (lifecycleLock)
		{
			// A second call fails with IllegalStateException, keeping the directory names and
			// Logback properties fixed for the life of the singleton.
			Preconditions.checkState(!configured, LoggingConfigurator.class.getName() + " must not have been configured before.");

			logsParentDir = defineLogsDir(logsDir);

			// Nanos are dropped because the names hold only whole seconds, so the stored value
			// carries no more precision than its formatted string.
			currentReportZonedDateTime = reportZonedDateTime.withNano(0);
			currentReportZonedDateTimeString = DATE_TIME_FORMATTER.format(currentReportZonedDateTime);

			// The start directory sits inside the report directory, one level per timestamp:
			// logsParent/1ce-installer-<report>/start-<start>.
			currentStartZonedDateTime = ZonedDateTime.now().withNano(0);
			currentStartZonedDateTimeString = DATE_TIME_FORMATTER.format(currentStartZonedDateTime);

			currentReportDir = REPORT_DIR_NAME_PREFIX + currentReportZonedDateTimeString;
			currentReportStartDir = REPORT_START_DIR_BASE + currentStartZonedDateTimeString;


			// Remove any previous handlers and install the bridge.
			SLF4JBridgeHandler.removeHandlersForRootLogger();
			// Removing the root handlers first means JUL records reach output only through the
			// bridge into SLF4J.
			SLF4JBridgeHandler.install();

			// redefine logback properties
			LogsDirStringDefiner.setLogsDir(logsParentDir);
			// The definers must hold their values before reconfiguration, because Logback reads
			// them while parsing logback.xml.
			ReportZonedDateTimeStringDefiner.setReportDateTimeString(currentReportZonedDateTimeString);
			StartZonedDateTimeStringDefiner.setStartDateTimeString(currentStartZonedDateTimeString);
			LogLevelDefiner.setLogLevel(mapLogVerbosityToLogLevel(verbosityString));


			// Logback reconfiguration from the configuration file on the application classpath

			redefineLogbackConfiguration();


			// Check and report invalid log verbosity value (the application continues though with the default log verbosity value)

			if (verbosityString != null && !LogVerbosity.isSupported(verbosityString))
			{
				// Logged after reconfiguration so the warning goes through the new appenders;
				// LogVerbosity.toString gives the lowercase names, making the list info, detailed,
				// full.
				String levels = LogVerbosity.INFO + ", " + LogVerbosity.DETAILED + ", " + LogVerbosity.FULL;
				LoggerFactory.getLogger(LoggingConfigurator.class).warn(IMessagesList.Messages.unsupportedLogVerbosityLevel(verbosityString, LogVerbosity.INFO, levels));
			}

			configured = true;
		}
	}

	/**
	 * Resets the Logback context, dropping its current appenders and logger settings, then applies
	 * logback.xml loaded through this class's class loader. A failure closing the stream becomes
	 * UncheckedIOException, and a parse failure becomes IllegalStateException.
	 */
	private void redefineLogbackConfiguration()
	{
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		context.reset();
		try (InputStream logbackConfigurationStream = this.getClass().getClassLoader().getResourceAsStream(LOGBACK_CONFIGURATION_FILE))
		{
			configurator.doConfigure(logbackConfigurationStream);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (JoranException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean isConfigured()
	{
		return this.configured;
	}

	@Nonnull
	public ZonedDateTime getCurrentReportDateTime()
	{
		return currentReportZonedDateTime;
	}

	@Nonnull
	public String getCurrentReportDateTimeString()
	{
		return currentReportZonedDateTimeString;
	}

	@Nonnull
	public ZonedDateTime getCurrentStartDateTime()
	{
		return currentStartZonedDateTime;
	}

	@Nonnull
	public String getCurrentStartDateTimeString()
	{
		return currentStartZonedDateTimeString;
	}

	@Nonnull
	public Path getLogsParentPath()
	{
		return Paths.get(logsParentDir);
	}

	@Nonnull
	public Path getCurrentReportDirPath()
	{
		return Paths.get(logsParentDir, currentReportDir);
	}

	@Nonnull
	public Path getCurrentReportStartDirPath()
	{
		return Paths.get(logsParentDir, currentReportDir, currentReportStartDir);
	}

	/**
	 * Checks if the Path refers to a directory with the name formed by the date and time
	 */
	public boolean isReportDirPath(@Nullable Path path)
	{
		// Checks only the prefix and the total length, not the timestamp itself, so the prefix
		// followed by any 20 characters matches. A null path, or one without a file name such as a
		// root, gives false.
		return path != null
			  && path.getFileName() != null
			  && path.getFileName().toString().startsWith(REPORT_DIR_NAME_PREFIX)
			  && path.getFileName().toString().length() == REPORT_DIR_NAME_LENGTH;
	}

	/**
	 * Parses the timestamp after the prefix with the shared formatter. A name of the wrong shape,
	 * an unparsable timestamp, or a path without a file name all yield the current time instead.
	 */
	@Nonnull
	public ZonedDateTime getCreationTimeFromReportDirNameOrNow(Path reportDirPath)
	{
		if (reportDirPath.getFileName() == null)
		{
			return ZonedDateTime.now();
		}
		String fileName = reportDirPath.getFileName().toString();
		if (fileName.startsWith(REPORT_DIR_NAME_PREFIX) && fileName.length() == REPORT_DIR_NAME_LENGTH)
		{
			String dateTimeString = fileName.substring(REPORT_DIR_NAME_PREFIX.length(), fileName.length());
			try
			{
				return ZonedDateTime.parse(dateTimeString, getDateTimeFormatter());
			}
			catch (Exception e)
			{
				return ZonedDateTime.now();
			}
		}
		else
		{
			return ZonedDateTime.now();
		}
	}

	@Nonnull
	public DateTimeFormatter getDateTimeFormatter()
	{
		return DATE_TIME_FORMATTER;
	}

	/**
	 * Maps user-friendly log verbosity levels to the internal log level constants from Logback
	 */
	@Nonnull
	private String mapLogVerbosityToLogLevel(@Nullable String verbosityString)
	{
		// Matching is exact and case-sensitive: detailed maps to debug and full to trace, while
		// null or any other text, such as INFO, maps to info.
		LogVerbosity verbosity = LogVerbosity.valueOf(verbosityString, LogVerbosity.INFO);
		switch (verbosity)
		{
			case INFO: return "info";
			case DETAILED: return "debug";
			case FULL: return "trace";
			default: return "info";
		}
	}

	/**
	 * A null or empty value, or one the file system rejects as a path, falls back to
	 * java.io.tmpdir; a relative value is made absolute against the working directory.
	 */
	private String defineLogsDir(@Nullable String logsDir)
	{
		if (Strings.isNullOrEmpty(logsDir))
		{
			return getDefaultLogsDir();
		}
		else
		{
			try
			{
				return Paths.get(logsDir).toAbsolutePath().toString();
			}
			catch (InvalidPathException e)
			{
				// fall back to the default logs directory
			}
		}
		return getDefaultLogsDir();
	}

	private String getDefaultLogsDir()
	{
		String systemTmpDir = System.getProperty("java.io.tmpdir");
		Preconditions.checkState(systemTmpDir != null, "System property java.io.tmpdir must be defined.");
		return systemTmpDir;
	}

	/**
	 * value is the user-facing verbosity name, and toString returns it so that messages show the
	 * lowercase names.
	 */
	enum LogVerbosity
	{
		INFO("info"),
		DETAILED("detailed"),
		FULL("full");

		private final String value;

		@Nonnull
		static LogVerbosity valueOf(@Nullable String value, LogVerbosity defaultVerbosity)
		{
			Preconditions.checkArgument(defaultVerbosity != null, "defaultVerbosity must not be null");
			if (value == null)
			{
				return defaultVerbosity;
			}
			else if (
					INFO.getValue().equals(value)
				 )
			{
				return INFO;
			}
			else if (
					DETAILED.getValue().equals(value)
				)
			{
				return DETAILED;
			}
			else if (
					FULL.getValue().equals(value)
				)
			{
				return FULL;
			}
			else
			{
				return defaultVerbosity;
			}
		}

		/**
		 * Decides whether configure warns; null counts as unsupported, but configure warns only
		 * for non-null input.
		 */
		static boolean isSupported(@Nullable String value)
		{
			return value != null
					  && (
								INFO.getValue().equals(value)
								|| DETAILED.getValue().equals(value)
								|| FULL.getValue().equals(value)
					 );
		}

		LogVerbosity(String value)
		{
			this.value = value;
		}

		String getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}
}
