/*
 * Supplies the second-precision start timestamp string, in yyyyMMdd'T'HHmmssZ form, to Logback as
 * a property. configure takes it from the clock before reloading logback.xml, and it is null until
 * then.
 */
package com._1c.installer.logging;

import ch.qos.logback.core.PropertyDefinerBase;

import com.google.common.base.Preconditions;

public final class StartZonedDateTimeStringDefiner extends PropertyDefinerBase
{
	private static volatile String START_DATE_TIME_STRING;

	static void setStartDateTimeString(String startZonedDateTimeString)
	{
		Preconditions.checkArgument(startZonedDateTimeString != null, "startZonedDateTimeString must not be null.");
		START_DATE_TIME_STRING = startZonedDateTimeString;
	}

	@Override
	public String getPropertyValue()
	{
		return START_DATE_TIME_STRING;
	}
}
