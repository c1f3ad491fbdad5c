package kpir.pdf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 *Klasa do drukowania pliku pdf na podstawie wskazanego parametru.
 */
public class PDFViewManager 
{

  /**
   * Drukowanie pliku pdf programem wskazanym w pliku kpir.cfg\acrobat.cfg.
	 * @param fileName - nazwa pliku do uruchomienia, względem katalogu roboczego
	 */
	public static void printOut(String fileName) throws IOException, InterruptedException
	 {
		String[] params=new String[2]; 
		String dir=System.getProperty("user.dir");
	 	BufferedReader br=new BufferedReader(new FileReader("kpir.cfg\\acrobat.cfg"));
	 	// The first line of acrobat.cfg is the program to run. The pdf path is the working
	 	// directory plus fileName.
	 	params[0]=br.readLine();
		params[1]=dir+"\\"+fileName;
		br.close();
		
		Process p=new ProcessBuilder(params).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks the caller until the external program exits.
		p.waitFor();	 
	 }
}
