/*
 * Supplies the Logback level property from a static value that configure sets before Logback
 * reloads its configuration. It returns null until then.
 */
package com._1c.installer.logging;

import ch.qos.logback.core.PropertyDefinerBase;

import com.google.common.base.Preconditions;

public final class LogLevelDefiner extends PropertyDefinerBase
{
	private static volatile String LOG_LEVEL;

	static void setLogLevel(String logLevel)
	{
		Preconditions.checkArgument(logLevel != null, "logLevel must not be null.");
		LOG_LEVEL = logLevel;
	}

	@Override
	public String getPropertyValue()
	{
		return LOG_LEVEL;
	}
}
