package com.google.protobuf;

/**
 * Stand-in for one of the five classes through which the code hides its own strings.
 * The strings are not decoded here: this hands back the String it is given, unchanged.
 */
public class AbstractParser$1
{
	public static String equals(int i, String s)
	{
		return s;
	}
}
