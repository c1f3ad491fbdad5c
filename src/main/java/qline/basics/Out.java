/*
 * Routes diagnostic text to one target at a time, either a PrintStream (System.out at start) or a
 * qline OutputStream. Each message is prefixed with the class and line of the calling code, found
 * by walking the stack. out writes whole lines and outInLine appends to an open line; the shared
 * inLine flag makes the next full line or notice first end that open line. Redirect and on/off
 * notices ignore the output flag.
 */
package qline.basics;

import java.io.PrintStream;

import qline.io.OutputStream;

public class Out {

	private static boolean output = true;
	private static PrintStream javaStream = System.out;
	private static OutputStream qlineStream = null;
	/**
	 * True after outInLine has written text with no line end yet; cleared by whichever later call
	 * terminates that line.
	 */
	private static boolean inLine = false; 

	private static final int DEFAULT_PREFIX_DEPTH = 1;
	
	// Returns the depth-th stack frame that lies outside this class
	private static StackTraceElement getOutsideStackFrame(int depth)
	{
		Throwable t = new Throwable();
		StackTraceElement[] stack = t.getStackTrace();
		// Frames from this class, including this method's own frame at index 0, are skipped, so
		// depth 1 is the nearest caller outside Out however many overloads were passed through.
		int myDepth = 1;
		for (int i = 0; i < stack.length; i++)
		{
			if (!stack[i].getClassName().equals(Out.class.getName()))
			{
				if (myDepth == depth) {
					return stack[i];					
				}
				myDepth++;
			}
		}		
		// Reached when fewer than depth outside frames exist.
		throw new Error("Stack null!");
	}
	
	public static boolean isOutputOn()
	{
		return output;
	}
	
	public static void setOutputOn()
	{
		outInfo("Output turned on");
		output = true;
	}
	
	public static void setOutputOff()
	{
		outInfo("Output turned off");
		output = false;
	}
	
	public static Object getOutputStream()
	{
		// At most one target is non-null, since each setOutputStream clears the other.
		if (javaStream != null) return javaStream;
		return qlineStream;
	}
	
	public static PrintStream getJavaStream()
	{
		return javaStream;
	}
	
	public static OutputStream getQlineStream()
	{
		return qlineStream;
	}
	
	public static void setOutputStream(PrintStream stream)
	{		
		// The notice goes to the old target, before the switch.
		outInfo("Output redirected");
		javaStream = stream;
		qlineStream = null;  	
	}
	
	public static void setOutputStream(OutputStream stream)
	{		
		outInfo("Output redirected");
		javaStream = null;
		qlineStream = stream;  	
	}

	private static String getPrefixForDepth(int depth)
	{
		if (depth == 0) return "";
		StackTraceElement frame = getOutsideStackFrame(depth);
		return "<"+frame.getClassName()+":"+frame.getLineNumber()+">";	
	}
	
	private static String getPrefix(int depth)
	{
		String result = " ";		
		for (int i=0; i<=depth; i++)
		{
			result = getPrefixForDepth(i)+result;
		}
		return result;
	}
	
	private static void outInfo(String text)
	{
		// Written even while output is off, so setOutputOff still announces itself; depth 1 names
		// whoever called the public method.
		String msg = "<OUT> "+text+" by "+getPrefix(DEFAULT_PREFIX_DEPTH);
		if (javaStream != null)
		{
			if (inLine) 
			{
				inLine = false;
				javaStream.println();
			}
			javaStream.println(msg);
		} 
		else if (qlineStream != null)
		{
			if (inLine) 
			{
				inLine = false;
				qlineStream.writeString("\n");
			}
			qlineStream.writeString(msg + "\n");
		}		
	}

	public static void out(Object o)
	{
		out(o, DEFAULT_PREFIX_DEPTH);
	}
	
	public static void out(Object o, int prefixDepth)
	{
		if (output)
		{
			String msg = getPrefix(prefixDepth)
							+(o == null ? "null" : o.toString()); // ! aby to "null" si© pojawia»o
			if (javaStream != null)
			{
				if (inLine) 
				{
					inLine = false;
					javaStream.println();
				}
				javaStream.println(msg);
			} 
			else if (qlineStream != null)
			{
				if (inLine) 
				{
					inLine = false;
					qlineStream.writeString("\n");
				}
				qlineStream.writeString(msg +"\n");
			}		
		}
	}
	
	public static void outInLine(Object o)
	{
		outInLine(o, DEFAULT_PREFIX_DEPTH);
	}
	
	public static void outInLine(Object o, int prefixDepth)
	{
		if (output)
		{
			String msg = "";
			// The prefix is added only when starting a new line, so consecutive inline calls share
			// one caller tag.
			if (!inLine) 
			{
				inLine = true;
				msg += getPrefix(prefixDepth);
			}
			msg += (o == null ? "null" : o.toString()); // ! aby to "null" si© pojawia»o
					
			if (javaStream != null) javaStream.print(msg);
			else
			if (qlineStream != null) qlineStream.writeString(msg);
		}
	}
	
	public static void out(int i) { out(new Integer(i)); }
	public static void out(long l) { out(new Long(l)); }
	public static void out(byte b) { out(new Byte(b)); }
	public static void out(boolean b) { out(new Boolean(b)); }
	public static void out(double d) { out(new Double(d)); }
	public static void out(float f) { out(new Float(f)); }
	public static void out(char c) { out(new Character(c)); }
	public static void outInLine(int i)  { outInLine(new Integer(i)); }
	public static void outInLine(long l)  { outInLine(new Long(l)); }
	public static void outInLine(byte b)  { outInLine(new Byte(b)); }
	public static void outInLine(boolean b)  { outInLine(new Boolean(b)); }
	public static void outInLine(double d)  { outInLine(new Double(d)); }
	public static void outInLine(float f)  { outInLine(new Float(f)); }
	public static void outInLine(char c)  { outInLine(new Character(c)); }
}
