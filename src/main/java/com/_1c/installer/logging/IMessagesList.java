/*
 * Declares the localizable warning for an unsupported log verbosity. LocalizableFactory builds the
 * shared Messages instance, and each placeholder takes the matching method argument in order.
 */
package com._1c.installer.logging;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
public interface IMessagesList
{
	public static final IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Log verbosity level \"{0}\" is not supported (\"{1}\" will be used). Use one of: \"{2}\".")
	String unsupportedLogVerbosityLevel(String verbosity, LoggingConfigurator.LogVerbosity usedVerbosity,
			String supportedLevels);
}
