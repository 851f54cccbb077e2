package com._1c.installer.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.installer.logging.LoggingConfigurator.LogVerbosity;

import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class LoggingConfiguratorTest
{
	private static final LoggingConfigurator CONFIGURATOR = LoggingConfigurator.getInstance();
	private static final ZonedDateTime REPORT_TIME = ZonedDateTime.of(2026, 12, 11, 10, 15, 0, 0, ZoneOffset.ofHours(3));

	@Test
	void recognizesReportDirNames()
	{
		assertTrue(CONFIGURATOR.isReportDirPath(Paths.get("logs", "1ce-installer-20261211T101500+0300")));
		assertFalse(CONFIGURATOR.isReportDirPath(Paths.get("logs", "2ce-installer-20261211T101500+0300")));
		assertFalse(CONFIGURATOR.isReportDirPath(Paths.get("logs", "1ce-installer-20261211T1015+0300")));
		assertFalse(CONFIGURATOR.isReportDirPath(null));

		assertEquals(REPORT_TIME, CONFIGURATOR.getCreationTimeFromReportDirNameOrNow(Paths.get("logs", "1ce-installer-20261211T101500+0300")));
		for (String name : new String[] { "1ce-installer-2026121XT101500+0300", "start-20261211T101500+0300" })
		{
			ZonedDateTime before = ZonedDateTime.now();
			ZonedDateTime creationTime = CONFIGURATOR.getCreationTimeFromReportDirNameOrNow(Paths.get("logs", name));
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
		assertEquals(LogVerbosity.DETAILED, LogVerbosity.valueOf("verbose", LogVerbosity.DETAILED));

		assertTrue(LogVerbosity.isSupported("info") && LogVerbosity.isSupported("detailed") && LogVerbosity.isSupported("full"));
		assertFalse(LogVerbosity.isSupported(null) || LogVerbosity.isSupported("verbose"));
	}
}
