/*
 * Supplies the second-precision report timestamp string, in yyyyMMdd'T'HHmmssZ form, to Logback as
 * a property. configure sets it before reloading logback.xml, and it is null until then.
 */
package com._1c.installer.logging;

import ch.qos.logback.core.PropertyDefinerBase;

import com.google.common.base.Preconditions;

public final class ReportZonedDateTimeStringDefiner extends PropertyDefinerBase
{
	private static volatile String REPORT_DATE_TIME_STRING;

	static void setReportDateTimeString(String reportZonedDateTimeString)
	{
		Preconditions.checkArgument(reportZonedDateTimeString != null, "reportZonedDateTimeString must not be null.");
		REPORT_DATE_TIME_STRING = reportZonedDateTimeString;
	}

	@Override
	public String getPropertyValue()
	{
		return REPORT_DATE_TIME_STRING;
	}
}
