package qline.scm;

import java.awt.image.ImageObserver;

public abstract class Image {
	/**
	 * Set by subclasses. getJavaImage returns it as is.
	 */
	protected java.awt.Image image;
	
	public abstract Image getScaledInstance( int width, int height, int hints );
	/**
	*	Get original image width.
	*	@see	getWidth(ImageObserver)
	*/
	public abstract int getWidth();

	/**
	*	Get original image height.
	*	@see	getHeight(ImageObserver)
	*/
	public abstract int getHeight();
	
	/**
	*	Get scaled image width.
	*	@see	getWidth()
	*/
	public abstract int getWidth( ImageObserver observer );
	
	/**
	*	Get scaled image height.
	*	@see	getHeight()
	*/
	public abstract int getHeight( ImageObserver observer );

	/**
	*	Get image.
	*	@return	image	image.
	*/
	public java.awt.Image getJavaImage(){
		return image;
	}
}
