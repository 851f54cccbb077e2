// Stand-in for 1C's i18n library (com.e1c.g5.i18n), which no public registry serves: only what this project calls.
package com.e1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message pattern (in {@link java.text.MessageFormat} syntax) of a {@link Localizable} interface method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultString
{
	String value();
}
