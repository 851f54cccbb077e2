/*
 * Formats each Logback event as one comma-separated key=value line: timestamp, a fixed JAVA event
 * name and depth, level, process id, thread, logger, message, and any exception with its full
 * stack trace. doLayout builds the line in that order and skips the pid when it is unknown and the
 * thread or logger when null. String values pass through LogText, so separators and quotes inside
 * them cannot break the field structure.
 */
package com._1c.installer.logging;

import ch.qos.logback.classic.pattern.ThrowableProxyConverter;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.LayoutBase;

import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class InstallerLogLayout extends LayoutBase<LoggingEvent>
{
	private static final String DATE_FORMAT = "yyyy/MM/dd-HH:mm:ss.SSS";
	private static final int JAVA_DURATION = 0;
	/**
	 * Renders the event time in the system default zone as yyyy/MM/dd-HH:mm:ss.SSS followed by the
	 * literal -0 that comes from JAVA_DURATION.
	 */
	private static final DateTimeFormatter DATE_FORMATTER_ZERO_TICKS = DateTimeFormatter.ofPattern(DATE_FORMAT + "-" + JAVA_DURATION).withZone(ZoneId.systemDefault());
	private static final int JAVA_DEPTH = 0;
	private static final String JAVA_EVENT_NAME = "JAVA";
	private static final String DEFAULT_JAVA_EVENT_PARAMS = "," + JAVA_EVENT_NAME + "," + JAVA_DEPTH;

	private static final int JVM_PID = detectJvmPid();
	private static final List<String> STACK_OPTION_LIST = Collections.singletonList("full");

	/**
	 * Parses the text before the first '@' of the runtime MXBean name as the pid and returns -1 on
	 * any failure, so appendPositiveInt leaves the pid out.
	 */
	private static int detectJvmPid()
	{
		try
		{
			String jvmName = ManagementFactory.getRuntimeMXBean().getName();
			return Integer.parseInt(jvmName.split("@")[0]);
		}
		catch (Exception e)
		{
			//nop
		}
		return -1;
	}

	@Override
	public String doLayout(LoggingEvent event)
	{
		StringBuilder builder = new StringBuilder(400);
		builder.append(DATE_FORMATTER_ZERO_TICKS.format(Instant.ofEpochMilli(event.getTimeStamp())));
		builder.append(DEFAULT_JAVA_EVENT_PARAMS);
		builder.append(",level=").append(event.getLevel());
		appendPositiveInt(builder, "pid", JVM_PID);
		appendIfApplicable(builder, "thread", event.getThreadName());
		appendIfApplicable(builder, "logger", event.getLoggerName());
		builder.append(",message=");
		appendAnyString(builder, event.getFormattedMessage());
		// The exception text is appended exactly as the converter renders it, without LogText
		// quoting; a fresh converter with the full option is started and stopped for each event.
		IThrowableProxy proxy = event.getThrowableProxy();
		if (proxy != null)
		{
			builder.append(",exception=");
			ThrowableProxyConverter converter = new ThrowableProxyConverter();
			converter.setOptionList(STACK_OPTION_LIST);
			converter.start();
			builder.append(converter.convert(event));
			converter.stop();
		}

		builder.append(System.lineSeparator());
		return builder.toString();
	}

	/**
	 * Writes ,key=value only for values above zero, so the -1 from detectJvmPid and zero are both
	 * omitted.
	 */
	private void appendPositiveInt(StringBuilder sb, String key, int value)
	{
		if (value > 0)
		{
			sb.append(",");
			sb.append(key);
			sb.append("=");
			sb.append(value);
		}
	}

	/**
	 * A null value drops the whole key; a present value, even an empty one, is written and quoted
	 * as LogText decides.
	 */
	private void appendIfApplicable(StringBuilder sb, String key, @Nullable String value)
	{
		if (value != null)
		{
			sb.append(",");
			sb.append(key);
			sb.append("=");
			appendAnyString(sb, value);
		}
	}

	private void appendAnyString(StringBuilder sb, @Nullable String s)
	{
		LogText.transformAndAppend(s, sb);
	}

	/**
	 * A string containing ',', '=', a line feed or quotes is enclosed in quote marks.
	 * If the string has more single quotes than double quotes, it is enclosed by double quotes
	 * and each double quote inside is doubled.
	 * Otherwise it is enclosed by single quotes and each single quote inside is doubled.
	 */
	private static final class LogText
	{
		/**
		 * Each transformAndAppend call creates a new LogText, so these counts never carry over
		 * between strings.
		 */
		private boolean forceEnclosing = false;
		private int aposCnt = 0;
		private int quotCnt = 0;
		private int doublingCharCnt = 0;
		private char quotmark = '\0';

		private boolean needToEscape()
		{
			return doublingCharCnt != 0;
		}

		/**
		 * Counts quote characters and notes any comma, line feed or '=', returning '\0' when no
		 * enclosing is needed. Example: don't "x" has one apostrophe and two double quotes, so the
		 * mark is ' and one apostrophe must be doubled.
		 */
		char analyze(String s)
		{
			int size = s.length();
			for (int i = 0; i < size; ++i)
			{
				switch (s.charAt(i))
				{
					case ',':
					case '\n':
					case '=':
						forceEnclosing = true;
						break;
					case '"':
						quotCnt++;
						break;
					case '\'':
						aposCnt++;
						break;
				}
			}
			if (forceEnclosing || aposCnt != 0 || quotCnt != 0)
			{
				// Ties go to the single quote: a,b has no quotes at all and becomes 'a,b' with
				// nothing doubled.
				if (aposCnt > quotCnt)
				{
					quotmark = '"';
					doublingCharCnt = quotCnt;
				}
				else
				{
					quotmark = '\'';
					doublingCharCnt = aposCnt;
				}
			}
			return quotmark;
		}

		static void transformAndAppend(@Nullable String s, StringBuilder sb)
		{
			// Null appends nothing, so the preceding ,message= is left with an empty value.
			if (s == null) return;
			LogText lt = new LogText();
			char qmark = lt.analyze(s);
			if (qmark != '\0')
			{
				sb.append(qmark);
				if (lt.needToEscape())
				{
					String qm = String.valueOf(qmark);
					// Only the chosen mark is doubled, so the example above becomes 'don''t "x"'.
					sb.append(s.replace(qm, qm + qm));
				}
				else
				{
					sb.append(s);
				}
				sb.append(qmark);
			}
			else
			{
				sb.append(s);
			}
		}
	}
}
