/*
 * Hands out increasing BLOB names from a counter stored in a file that holds one long. Names are
 * reserved in blocks of 100, and the file holds the upper bound of the current block. After a
 * restart the counter resumes at that bound, so a name is never reused, though unused names are
 * skipped. dispose writes the exact next name.
 */
package qline.sep.blob;

import qline.basics.Monitor;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.InputStream;
import qline.io.OutputStream;

public class StateFile
   {
   private String fileName;
   private long lastName;
   private long nextName;
   private Monitor lock = new Monitor();
   
   public StateFile(String fileName)
      {
      this.fileName = fileName;
      this.lastName = getNameInFile();
      this.nextName = lastName;
      }
   
   private long getNameInFile()
      {
      InputStream in = new File(fileName).openInputStream();
      in = new BufferedInputStream(in,8);
      long result = in.readLong();
      in.dispose();
      return result;
      }
	
   private void setNameInFile(long newName)
      {
      OutputStream out = new FileOutputStream(fileName,false);
      out = new BufferedOutputStream(out,8);
      out.writeLong(newName);
      out.close();
      }
   
   public long getNextName()
      {
      synchronized(lock)
         {
   		// Example: with 500 in the file, the first call writes 600 and returns 500, later calls
   		// return 501 through 599, and the 101st call writes 700.
   		if (nextName == lastName)
            {
      		lastName += 100;
      		setNameInFile(lastName);
            }
		   return nextName++;
         }
      }
   
   public void dispose()
      {
      // Writing nextName instead of the block bound lets the next start continue without a gap.
      setNameInFile(nextName);
      fileName = null;
      }
   }
