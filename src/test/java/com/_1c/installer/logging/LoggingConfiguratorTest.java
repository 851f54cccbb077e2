/*
 * Tests the shared LoggingConfigurator instance. They cover one-time setup into a per-report
 * directory under a temporary logs directory, and the routing of SLF4J and java.util.logging
 * output into installer.log. They also cover matching and parsing report directory names and
 * reading verbosity names with a fallback.
 */
package com._1c.installer.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.installer.logging.LoggingConfigurator.LogVerbosity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class LoggingConfiguratorTest
{
	/**
	 * The configurator is process-wide and accepts configure only once, so only one test
	 * configures it.
	 */
	private static final LoggingConfigurator CONFIGURATOR = LoggingConfigurator.getInstance();
	/**
	 * With the +03:00 offset this time appears in directory names as 20261211T101500+0300, as the
	 * name checks below show.
	 */
	private static final ZonedDateTime REPORT_TIME = ZonedDateTime.of(2026, 12, 11, 10, 15, 0, 0, ZoneOffset.ofHours(3));

	@Test
	void configureWritesInstallerLogOnce(@TempDir Path logsDir) throws IOException
	{
		CONFIGURATOR.configure("verbose", REPORT_TIME, logsDir.toString());

		Path reportDir = logsDir.resolve("1ce-installer-" + CONFIGURATOR.getDateTimeFormatter().format(REPORT_TIME));
		assertEquals(reportDir, CONFIGURATOR.getCurrentReportDirPath());
		Path startDir = CONFIGURATOR.getCurrentReportStartDirPath();
		// The start directory is asserted only to be a child of the report directory; its own name
		// is not checked.
		assertEquals(reportDir, startDir.getParent());

		LoggerFactory.getLogger("test.slf4j").info("an info line");
		LoggerFactory.getLogger("test.slf4j").debug("a debug line");
		java.util.logging.Logger.getLogger("test.jul").warning("a jul warning");

		List<String> lines = Files.readAllLines(startDir.resolve("installer.log"));
		// Three lines are expected. The first is the configurator's own warning about the
		// unsupported "verbose", which falls back to info. The debug line is dropped at info
		// level, and the java.util.logging warning is carried into the same file.
		assertEquals(3, lines.size(), lines.toString());
		assertLine(lines.get(0), "WARN", LoggingConfigurator.class.getName(),
				"'Log verbosity level \"verbose\" is not supported (\"info\" will be used). Use one of: \"info, detailed, full\".'");
		assertLine(lines.get(1), "INFO", "test.slf4j", "an info line");
		assertLine(lines.get(2), "WARN", "test.jul", "a jul warning");

		// A second configure in the same process is rejected, even with a supported verbosity.
		assertThrows(IllegalStateException.class, () -> CONFIGURATOR.configure("info", REPORT_TIME, logsDir.toString()));
	}

	private static void assertLine(String line, String level, String logger, String message)
	{
		String tail = ",JAVA,0,level=" + level + ",pid=" + ProcessHandle.current().pid() + ",thread="
				+ Thread.currentThread().getName() + ",logger=" + logger + ",message=" + message;
		// Any timestamp matches; the rest of the line, including the fixed "-0", must match
		// exactly.
		assertTrue(line.matches("\\d{4}/\\d{2}/\\d{2}-\\d{2}:\\d{2}:\\d{2}\\.\\d{3}-0" + Pattern.quote(tail)), line);
	}

	@Test
	void recognizesReportDirNames()
	{
		assertTrue(CONFIGURATOR.isReportDirPath(Paths.get("logs", "1ce-installer-20261211T101500+0300")));
		// The prefix must be exactly "1ce-installer-", and the time must include seconds.
		assertFalse(CONFIGURATOR.isReportDirPath(Paths.get("logs", "2ce-installer-20261211T101500+0300")));
		assertFalse(CONFIGURATOR.isReportDirPath(Paths.get("logs", "1ce-installer-20261211T1015+0300")));
		assertFalse(CONFIGURATOR.isReportDirPath(null));

		// A matching name parses back to the full time, offset included.
		assertEquals(REPORT_TIME, CONFIGURATOR.getCreationTimeFromReportDirNameOrNow(Paths.get("logs", "1ce-installer-20261211T101500+0300")));
		for (String name : new String[] { "1ce-installer-2026121XT101500+0300", "start-20261211T101500+0300" })
		{
			ZonedDateTime before = ZonedDateTime.now();
			ZonedDateTime creationTime = CONFIGURATOR.getCreationTimeFromReportDirNameOrNow(Paths.get("logs", name));
			// An unparsable date or a wrong prefix yields the current time, checked to lie between
			// the readings taken before and after the call.
			assertFalse(creationTime.isBefore(before) || creationTime.isAfter(ZonedDateTime.now()), name);
		}
	}

	@Test
	void parsesLogVerbosity()
	{
		assertEquals(LogVerbosity.INFO, LogVerbosity.valueOf("info", LogVerbosity.FULL));
		assertEquals(LogVerbosity.DETAILED, LogVerbosity.valueOf("detailed", LogVerbosity.INFO));
		assertEquals(LogVerbosity.FULL, LogVerbosity.valueOf("full", LogVerbosity.INFO));
		assertEquals(LogVerbosity.DETAILED, LogVerbosity.valueOf(null, LogVerbosity.DETAILED));
		// A null or unknown name returns the supplied default instead of throwing.
		assertEquals(LogVerbosity.DETAILED, LogVerbosity.valueOf("verbose", LogVerbosity.DETAILED));

		assertTrue(LogVerbosity.isSupported("info") && LogVerbosity.isSupported("detailed") && LogVerbosity.isSupported("full"));
		assertFalse(LogVerbosity.isSupported(null) || LogVerbosity.isSupported("verbose"));
	}
}
