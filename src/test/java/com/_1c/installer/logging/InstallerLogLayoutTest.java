/*
 * Checks the one-line event layout: each case builds an INFO event with a fixed time and logger
 * name, runs it through InstallerLogLayout, and compares the result with an expected prefix
 * rebuilt from the local zone, this process id and the current thread name. The message is quoted
 * by its content, and a throwable follows it with its stack trace.
 */
package com._1c.installer.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.annotation.Nullable;

import org.junit.jupiter.api.Test;

class InstallerLogLayoutTest
{
	// not LoggerFactory: touching it would make Logback configure itself from logback.xml before LoggingConfigurator does
	private static final LoggerContext CONTEXT = new LoggerContext();

	/**
	 * A fixed instant keeps the expected timestamp stable; prefix formats it in the system zone,
	 * so the test passes in any zone.
	 */
	private static final Instant TIME = Instant.parse("2026-12-11T07:15:00.042Z");

	private static String layout(String message, @Nullable Throwable throwable)
	{
		// The null argument array means the message text is not formatted with parameters.
		LoggingEvent event = new LoggingEvent(InstallerLogLayoutTest.class.getName(), CONTEXT.getLogger("test.logger"), Level.INFO,
				message, throwable, null);
		event.setTimeStamp(TIME.toEpochMilli());
		return new InstallerLogLayout().doLayout(event);
	}

	private static String prefix()
	{
		return DateTimeFormatter.ofPattern("yyyy/MM/dd-HH:mm:ss.SSS").withZone(ZoneId.systemDefault()).format(TIME)
				+ "-0,JAVA,0,level=INFO,pid=" + ProcessHandle.current().pid() + ",thread=" + Thread.currentThread().getName()
				+ ",logger=test.logger,message=";
	}

	@Test
	void formatsEventAsOneLine()
	{
		assertEquals(prefix() + "Installing" + System.lineSeparator(), layout("Installing", null));
	}

	@Test
	void quotesMessageByItsContent()
	{
		// Commas, equals signs and newlines force single quotes, while a space alone does not. In
		// the last two cases both quote kinds occur, and the wrapping character is doubled inside
		// the message.
		String[][] cases = {
				{ "plain text", "plain text" },
				{ "a,b", "'a,b'" },
				{ "a=b", "'a=b'" },
				{ "a\nb", "'a\nb'" },
				{ "'a' \"b", "\"'a' \"\"b\"" },
				{ "it's \"x\"", "'it''s \"x\"'" },
		};
		for (String[] c : cases)
		{
			assertEquals(prefix() + c[1] + System.lineSeparator(), layout(c[0], null), c[0]);
		}
	}

	@Test
	void appendsExceptionWithStack()
	{
		String line = layout("failed", new IllegalStateException("boom"));
		// The exception text follows ",exception=" on the same line, and stack frames start on new
		// tab-indented lines; the first frame is in this class, where the exception was created.
		String exception = prefix() + "failed,exception=java.lang.IllegalStateException: boom" + System.lineSeparator()
				+ "\tat " + InstallerLogLayoutTest.class.getName();
		assertTrue(line.startsWith(exception), line);
		// The whole entry, stack included, ends with one line separator.
		assertTrue(line.endsWith(System.lineSeparator()), line);
	}
}
