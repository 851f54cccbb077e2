// Stand-in for 1C's i18n library (com.e1c.g5.i18n), which no public registry serves: only what this project calls.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Creates the implementation of a {@link Localizable} interface: each method formats its {@link DefaultString}
 * with the call's arguments. No resource bundles are looked up.
 */
public final class LocalizableFactory
{
	public static <T> T create(Class<T> messagesInterface)
	{
		return messagesInterface.cast(Proxy.newProxyInstance(messagesInterface.getClassLoader(),
				new Class<?>[] { messagesInterface },
				(proxy, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(), args)));
	}

	private LocalizableFactory()
	{
	}
}
