/*
 * Captures a throwable's stack trace, exactly as printStackTrace prints it, and returns it as one
 * string.
 */
package fr.belmerix.gind.commons.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

	public static String getStackTraceAsString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
