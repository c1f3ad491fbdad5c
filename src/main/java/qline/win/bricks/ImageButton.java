/*
 * A toolbar-style button drawn from an image file. Per filename it builds three variants, the
 * plain image for hover, a grayed image for the idle state and a monochrome image tinted with the
 * control area color for the disabled state. These are kept in static Records shared by all
 * instances. paintBorder picks the 3D frame style and paintBody picks the image, both from
 * mouseOver, pressed and the action's enabled state. Mouse callbacks update those two flags, run
 * the action on release over the button and write the action label into an optional bubble-help
 * param.
 */
package qline.win.bricks;

import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.io.File;
import qline.scm.BitmapImage;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Button with image only. The action label is displayed in the bubble-help param.
 * 
 * Style of button depends of mouse position and button state. 
 * If mouse isn't over button, style is Graph3d.NONE, otherwise it is Graph3d.RAISED_TOOLBAR, 
 * and if mouse was pressed inside button and not released, style is Graph3d.LOWERED_TOOLBAR.
 * 
 */

public class ImageButton extends AbstractButton {
   
	/**
	 * Filename-keyed caches filled by buildImages; init reads them so each file is decoded and
	 * filtered only once.
	 */
	public static Record imagesActive = new Record() ; 
	public static Record imagesInactive = new Record() ;
	public static Record imagesDisabled = new Record() ;
	
	private Image imageActive; 
	private Image imageInactive; 
	private Image imageDisabled; 
	
	private Param param;
	private boolean mouseOver = false;
	private boolean pressed = false;
	
	
	/**
	 * Selects between the hover-only toolbar frame and an always-shown button frame in
	 * paintBorder.
	 */
	private boolean buttonstyle = false;
	
	public void setButtonStyle(boolean buttonstyle) {
		this.buttonstyle = buttonstyle;
	}
	
	
	public ImageButton(Action action, String filename, Dimension size) {
         this(action, filename, size, false);
	}

    public ImageButton(Action action, String filename) {
    	super(action);
       // The preferred size is the image size plus 10 in each direction, so a 16x16 image gives a
       // 26x26 button.
       Image i = Application.app.getImage(filename);
       init(action, filename, 
    		   new Dimension(i.getWidth(null)+10, i.getHeight(null)+10), null);
     }

	public ImageButton(Action action, String filename, Dimension size, boolean resizable) {
		super(action);
        init(action, filename, size, null);
	}
	
	
	public ImageButton(Action action, String filename, Dimension size, Dimension imageSize) {
		super(action);
       init(action, filename, size, imageSize);
    }

	private void init(Action action, String filename, Dimension size, Dimension resizeTo) {
		
		// On a cache miss buildImages fills all three caches, so the inactive and disabled lookups
		// below also succeed.
		imageActive = (Image) imagesActive.get(filename, null);
		if (imageActive == null) {
			buildImages(filename); 	
			imageActive = (Image) imagesActive.get(filename, null);
		}
		
		imageInactive = (Image) imagesInactive.get(filename, null);
		imageDisabled = (Image) imagesDisabled.get(filename, null);
		
		// Scaled copies belong to this instance only; the caches keep the unscaled images.
		if (resizeTo != null) {
			imageActive   = imageActive.getScaledInstance(resizeTo.getW(), resizeTo.getH(), 4);
			imageInactive = imageInactive.getScaledInstance(resizeTo.getW(), resizeTo.getH(), 4);
			imageDisabled = imageDisabled.getScaledInstance(resizeTo.getW(), resizeTo.getH(), 4);
			
			Application.app.waitForImage(imageActive);
			Application.app.waitForImage(imageInactive);
			Application.app.waitForImage(imageDisabled);
		}
				
		// Repaints whenever the action's param changes, such as when it is enabled or disabled.
		action.addParamChangeProc(new MethodProc(this, "refresh"));
		setPrefSize(size);
		
			// The button never takes keyboard focus.
			setFocusTraversable(false);
			setIsFocusTraversable(false);
	}
	
	/**
	 * If the file does not exist, one blank 20x20 image is used for all three states. The put
	 * calls replace any cached entries for the same filename.
	 */
	public void buildImages(String filename) {
		 Toolkit toolkit = Toolkit.getDefaultToolkit() ;
	     File f = new File (filename) ; 
	     Image active = null; 
    	 Image inactive = null ; 
    	 Image disabled = null ; 
    	 
	     if ( ! f.exists() ) {    	
	     	active = new BitmapImage ( Application.app.getFrame().getJavaFrame().createImage(20, 20)) ;  
	     	Application.app.waitForImage(active);
	     	disabled = active ; 
	     	inactive = active ; 
	     }
	     else {
	     	active =  Application.app.getImage(filename) ;  
	     	
	     	inactive = new BitmapImage ( toolkit.createImage(
	     	new FilteredImageSource(active.getJavaImage().getSource(), new GrayFilter()) ) );    
	     	Application.app.waitForImage(inactive);
	     	  
	     	disabled = new BitmapImage ( toolkit.createImage(
	     	new FilteredImageSource(active.getJavaImage().getSource(), new MonochromeFilter(Win.CONTROL_AREA_COLOR)) ) );    
	     	Application.app.waitForImage(disabled);
	     }
	     
	     imagesActive.put ( filename, active);
	     imagesInactive.put ( filename, inactive ) ; 
	     imagesDisabled.put ( filename, disabled ) ; 
	     
    }
	
	/**
	 * Moves each channel four fifths of the way to the channel average; for (200,100,0) the
	 * average is 100, giving (120,100,80). Setting canFilterIndexColorModel lets RGBImageFilter
	 * filter a color table instead of every pixel, which is valid because the result ignores x and
	 * y.
	 */
	private class GrayFilter extends RGBImageFilter {
	  public GrayFilter() {
	    canFilterIndexColorModel = true; 
	  }

	  public int filterRGB(int x, int y, int rgb) {
		
	    int r = (rgb >> 16) & 0xFF;
	    int g = (rgb >>  8) & 0xFF;
	    int b = (rgb >>  0) & 0xFF;
	    int a = (rgb >>  24) & 0xFF;

	    int s = (r + g + b) / 3;
	    int rs = (r + (s * 4)) / 5;  
	    int gs = (g + (s * 4)) / 5;  
	    int bs = (b + (s * 4)) / 5;  

	    // Replace RGB portion of the pixel with gray,
	    // preserving the original alpha and overall luminance.
	    return rs << 16 |  gs << 8 |  bs | a << 24;
	  }
	}
	
	class MonochromeFilter extends RGBImageFilter {

		/**
		 * Base color channels rescaled so their max plus min equals 255, and bBright, the unscaled
		 * max plus min of the base.
		 */
		int bRed, bGreen, bBlue, bBright;

		public MonochromeFilter (Color base) {
			canFilterIndexColorModel = true; 
			bRed = base.getRed() ;  
			bGreen = base.getGreen() ;  
			bBlue = base.getBlue() ;  
			bBright = Math.max(bRed, Math.max(bGreen, bBlue)) +  Math.min(bRed, Math.min(bGreen, bBlue)) ;  
			// An all-black base has no hue to rescale, so mid gray is used instead.
			if (bBright == 0) {
				bRed = bGreen = bBlue = 128 ; 
			}
			else {
				// For base (192,192,192), bBright is 384 and each channel becomes 255*192/384 =
				// 127.
				bRed = 255*bRed / bBright ; 
				bGreen = 255*bGreen / bBright ; 
				bBlue = 255*bBlue / bBright ; 
			}
		}
	
		public int filterRGB(int x, int y, int rgb) {
			  
			int red   = (rgb >> 16) & 0xFF;
			int green = (rgb >>  8) & 0xFF;
			int blue  = (rgb >>  0) & 0xFF;

			int bright = Math.max(red, Math.max(green, blue)) +  Math.min(red, Math.min(green, blue)) ;   // 0 - 510
			
			// Weights the pixel's lightness 2/5 and the base's 3/5; with base 384, a white pixel
			// (510) gives (1020+1152)/5 = 434.
			bright = (2*bright + 3*bBright)/5 ; 
			
			// Up to 255 the base color is scaled toward black; above it the excess blends toward
			// white, with >> 8 dividing by 256. A white pixel's 434 becomes 179 over, giving red
			// 127 + (128*179 >> 8) = 216.
			if (bright <= 255) {
				 red = (bRed * bright) >> 8 ; 
				 green =(bGreen * bright) >> 8 ;
				 blue = (bBlue * bright) >> 8 ;
			}
			else {
				bright -= 255 ; 
				 red = bRed + (((255-bRed) * bright) >> 8) ; 
				 green = bGreen + (((255-bGreen) * bright) >> 8) ;
				 blue = bBlue + (((255-bBlue) * bright) >> 8) ;			
			}
			
			
			// Replace RGB portion of the pixel with the base-color shade,
			// preserving the original alpha.
			return 	(rgb & 0xFF000000) | 
					(red << 16)     | 
					(green << 8)    | 
					blue ;
		}
	
	}    
    
    /**
     * In button style the frame shows even without hover, as style Graph3d.RAISED_BUTTON, or Graph3d.LOWERED_BUTTON while pressed. A
     * disabled action always gets style Graph3d.NONE.
     */
    protected void paintBorder(Graphics g,  ColorScheme3d col) {
    	int style ;
    	// In toolbar style a frame appears only while the mouse is over an enabled action, lowered
    	// while pressed.
    	if (!buttonstyle) {
    	  if ( mouseOver && action.isEnabled()) {
            if (pressed) style = Graph3d.LOWERED_TOOLBAR; 
            else {
            	style = Graph3d.RAISED_TOOLBAR; 
            }	  
          }	   	
          else {
          	style = Graph3d.NONE ; 
          }
    	}
    	else { //buttonstyle = true
    		if (action.isEnabled()) {
              if (pressed) style = Graph3d.LOWERED_BUTTON;    
              else {
            	style = Graph3d.RAISED_BUTTON ; 
              }	  
    		} 
          else {
          	style = Graph3d.NONE ; 
          }
    	}
    	Graph3d.draw3dButton(g, getBounds(), style, col );
    }
 
    
    public void paintBody(Graphics g,  ColorScheme3d col, int dx, int dy) {
    	int width = getSize().getW(); 
    	int height = getSize().getH(); 

    	boolean disabled = !action.isEnabled();
    	
    	// Hover selects the active image, but disabled overrides both idle and hover.
    	Image image = imageInactive;
    	if (mouseOver) image = imageActive;
    	if (disabled) image = imageDisabled;
    	
    	int imageWidth = image.getWidth(null); 
    	int imageHeight = image.getHeight(null);
    	
    	// Centers the image with at least 2 pixels of margin; a 26-wide button and 16-wide image
    	// give x = 5, and an image wider than the button starts at 2. dx and dy are added after
    	// clamping.
    	int x = Math.max((width-imageWidth) /2, 2); 
    	int y = Math.max((height-imageHeight) /2, 2);
    	
    	x += dx; y += dy;
    	g.drawImage(image, x, y);   	
    }

    public void doMouseOverChange() {
     	mouseOver = isMouseOver();
    	// A null bubble-help param skips this; a disabled action's label is shown in brackets, and
    	// leaving clears it.
    	if (param != null)
    	{
    		if (mouseOver)
    		{ 
    			if (action.isEnabled())
    			   param.set ( action.getLabel() ) ; 
    			else param.set ( "[" + action.getLabel() + "]" ) ;   
    		}
    	    else param.set ( "" ) ; 
    	}
        // A disabled button looks the same with or without hover, so it is not repainted.
        if (action.isEnabled()) needPaint();
    }
    
    
    public void doMouseButtonChange() {
    	// pressed still holds the previous state here, so the check must come before the update.
    	// The action fires when button Input.MOUSE_LEFT is released over the button.
    	if (pressed && mouseOver) action.run();
    	// Only the left button counts as pressed; releasing or pressing another button clears it.
    	pressed = getMouseButton() == Input.MOUSE_LEFT ;
    	if (action.isEnabled()) needPaint();
    }  
    
    public void setBubbleHelp(Param param) {
    	this.param = param;
    }
    
    public void refresh() {
    	needPaint();
    }
    
    
   
 }
