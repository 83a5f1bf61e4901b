/*
 * Reads typed values from an array of text fields by index, returning the caller's default when
 * the index is past the end or the text does not parse.
 */
package com.ixvibex.pos.utils;

/**
 * a class for getting a value from a string vector, given the index. There is a default value.
 */

public class Splitter 
{
	String[] fields;

	public Splitter(String[] fields)
	{
		this.fields = fields;
	}

	public int getInt(int index,  int default_value)
	{
		if (fields.length <= index)
			return default_value;

		// Trims in place, so the caller's array is changed and later getString calls see the
		// trimmed text.
		fields[index] = fields[index].trim();
		int result = default_value;
		try {
			result = Integer.parseInt(fields[index]);
		}
		catch (NumberFormatException e) {
			return default_value;
		}
		return result;
	}
	
	public float getFloat(int index, float default_value)
	{
		if (fields.length <= index)
			return default_value;

		fields[index] = fields[index].trim();
		float result = default_value;
		try {
			// Comma decimals are accepted, so 3,5 parses as 3.5.
			result = Float.parseFloat(fields[index].replace(',','.'));
		}
		catch (NumberFormatException e) {
			return default_value;
		}
		return result;
	}
	
	/**
	 * The default is a float that is widened to double on return.
	 */
	public double getDouble(int index, float default_value)
	{
		if (fields.length <= index)
			return default_value;

		fields[index] = fields[index].trim();
		double result = default_value;
		try {
			result = Double.parseDouble(fields[index].replace(',','.'));
		}
		catch (NumberFormatException e) {
			return default_value;
		}
		return result;
	}

	public String getString(int index, String default_value)
	{
		if (fields.length <= index)
			return default_value;
		return fields[index];
	}
}
