/*
 * Starts the application with an optional working-path prefix from the first argument, sending
 * stdout and stderr to an out.txt log. It exits with status 1 if startup throws, otherwise with 0.
 */
import java.io.FileOutputStream;
import java.io.PrintStream;

import qline.io.File;

public class Main
{
 public static void main(String[] args) throws Throwable
 {

  String ps = "".intern();
  if(args.length > 0) {
   ps = args[0];
      File f = new File(ps);
   f.mkdirs();
  }
 PrintStream oldout = System.out;

   // The prefix is concatenated as is, so an argument of data/ gives data/out.txt.
   PrintStream out = new PrintStream(new FileOutputStream(ps + "out.txt"));
  System.setOut(out);
  System.setErr(out);

  try {
  new Start(ps, oldout);
  }
  catch(Throwable t) {
   t.printStackTrace();
   System.exit(1);
  }
  System.out.println("Main thread finished");

  System.exit(0);
 }
}
