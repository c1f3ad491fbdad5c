/*
 * Wraps an AWT image that the default toolkit builds from a file, a byte array or an existing
 * image, and keeps the source bytes and file name where it had them.
 */
package qline.scm;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BitmapImage extends Image{

    private String fileName;
    private byte[] byteArray;

    public BitmapImage(String fileName){
	this.fileName=fileName;
	byteArray = getBytesFromBitmap(fileName);
	image=Toolkit.getDefaultToolkit().createImage(fileName);	
    }

    public BitmapImage(byte[] byteArray){
	this.byteArray = byteArray;
	image=Toolkit.getDefaultToolkit().createImage(byteArray);	
    }
    
    /**
     * Images built from an existing image, scaled copies among them, carry no bytes and report an
     * empty file name.
     */
    public BitmapImage(java.awt.Image image){
	byteArray = null;
	this.image=image;
    }

    public Image getScaledInstance(int width,int height,int hints){
	return new BitmapImage(getJavaImage().getScaledInstance(width,height,hints));
    }

    public int getWidth(){
	// Under the AWT contract, width and height are -1 while the image has not loaded yet.
	return image.getWidth(null);
    }

    public int getHeight(){
	return image.getHeight(null);
    }

    public int getWidth(ImageObserver observer){
	return image.getWidth(observer);
    }

    public int getHeight(ImageObserver observer){
	return image.getHeight(observer);
    }

    /**
     * Reads the file's whole length in one read. On a missing or unreadable file it prints the
     * stack trace and returns null, so getByteArray later yields null while the toolkit image is
     * still created from the name.
     */
    private byte[] getBytesFromBitmap(String fileName) { 
    	byte[] b = null;
    	try {
      		RandomAccessFile rFile = new RandomAccessFile(fileName, "r");
      		int size = (int) rFile.length(); 
      		b = new byte[size];
      		rFile.read(b);
      		rFile.close();
      		return b; 
    	} catch(FileNotFoundException fe) {
      		fe.printStackTrace();
    	} catch(IOException ioe) {
      		ioe.printStackTrace();
    	}   
    	return null;
  	}

    public byte[] getByteArray(){
	    return byteArray;
    }
	
    public String getFileName(){
	if ( fileName == null ) return "";
	else return fileName;
    }

}
