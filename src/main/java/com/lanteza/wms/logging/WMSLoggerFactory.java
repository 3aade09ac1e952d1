/*
 * Hands out SLF4J loggers and falls back to its own class as the logger name when given null.
 */
package com.lanteza.wms.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMSLoggerFactory
{
	public static Logger getLogger(Class<?> cls)
	{
		return LoggerFactory.getLogger(cls == null ? WMSLoggerFactory.class : cls);
	}
}
