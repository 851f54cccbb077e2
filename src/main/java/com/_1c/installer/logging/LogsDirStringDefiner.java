/*
 * Supplies the logs directory to Logback as a property. configure stores a non-empty absolute or
 * temporary-directory path before Logback reads it, and the value is null before that.
 */
package com._1c.installer.logging;

import ch.qos.logback.core.PropertyDefinerBase;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public final class LogsDirStringDefiner extends PropertyDefinerBase
{
	private static volatile String LOGS_DIR;

	static void setLogsDir(String logsDir)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(logsDir), "logsDir must not be null or empty");
		LOGS_DIR = logsDir;
	}

	@Override
	public String getPropertyValue()
	{
		return LOGS_DIR;
	}
}
