/*
 * Replaces numbered placeholders #0 to #3 in a template with the string form of up to four
 * arguments. The shorter overloads pass null for the arguments they lack.
 */
package unnamed;

public class StringTemplate
{
	public EntityEncoder fullSizeWindow;
	public EntityEncoder scaledWindow;
	public int keepDistance;
	
	protected StringTemplate(CardCarousel carouselReference)
	{
	}
	
	private StringTemplate()
	{
	}
		
	public static String format(String stringTemplate, Object arg1)
	{
		return format(stringTemplate, arg1, null, null, null);
	}
	
	public static String format(String stringTemplate, Object arg1, Object arg2)  
	{
		return format(stringTemplate, arg1, arg2, null, null);
	}
	
	public static String format(String stringTemplate, Object arg1, Object arg2, Object arg3)  
	{
		return format(stringTemplate, arg1, arg2, arg3, null);
	}
	
	public static String format(String stringTemplate, Object arg1, Object arg2, Object arg3, Object arg4)  
	{
		Constrained.checkNotNull(stringTemplate, "stringTemplate");

		// A null argument becomes its own placeholder text, so the tag survives unchanged; for
		// example, format("#0-#1", "a") gives "a-#1".
		if(arg1 == null) { arg1 = "#0"; }
		if(arg2 == null) { arg2 = "#1"; }
		if(arg3 == null) { arg3 = "#2"; }
		if(arg4 == null) { arg4 = "#3"; }
		
		final String[] argsValues = new String[] {arg1.toString(), arg2.toString(), arg3.toString(),arg4.toString()};
		
		final StringBuffer sb = new StringBuffer();
		int lastTemplatePos = 0;
		int argIndex = 0;
		int nextPos = 0;
		final int strLen = stringTemplate.length();
		final char[] array = stringTemplate.toCharArray();
		// Each pass finds the next '#' after lastTemplatePos, copies the text before it and moves
		// past the '#' and its digits. The loop ends when no '#' remains.
		while(argIndex >= 0 && argIndex < strLen && (argIndex = stringTemplate.indexOf('#', lastTemplatePos)) >= 0)
		{
			// find if it's a replacement tag
			boolean foundFlag = false;
			int argStrSize = 0;
			int i = argIndex + 1;
			// The whole run of digits forms the index, so "#12" means index 12, not #1 followed by
			// "2".
			while(i < strLen && Character.isDigit(array[i])) { i++; argStrSize++; }

			// if number found, try to replace
			nextPos = argIndex + 1 + argStrSize;
			if(argStrSize > 0)
			{
				final int index = Integer.parseInt(stringTemplate.substring(argIndex + 1, nextPos));
				// Indexes outside 0..3, such as #7, and a bare '#' with no digits are copied
				// through literally.
				if(index >= 0 && index < argsValues.length)
				{
					sb.append(stringTemplate.substring(lastTemplatePos, argIndex));
					sb.append(argsValues[index]);
					foundFlag = true;
				}
			}
			if(!foundFlag) { sb.append(stringTemplate.substring(lastTemplatePos, nextPos)); }
			
			lastTemplatePos = nextPos;
		}
		
		// Appends the tail after the last placeholder, or the whole template when it contains no
		// '#'.
		if(lastTemplatePos < strLen) { sb.append(stringTemplate.substring(lastTemplatePos, strLen)); }
		return sb.toString();
	}
}
