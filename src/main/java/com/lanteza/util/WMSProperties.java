/*
 * Properties with a boolean getter. An absent key gives the default; a present value is trimmed,
 * and only "true" in any case gives true.
 */
package com.lanteza.util;

import java.util.Properties;

public class WMSProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	public boolean getPropertyBoolean(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
