package qline.qdraw.desktop;

import qline.scm.BasicKeyPanel;

public class DesktopKeyboardController extends BasicKeyPanel {

	private DesktopEngine engine;
	
	public DesktopKeyboardController(DesktopEngine de) {
		engine = de;
	}
	
	/**
	 * After the base class handles the key, code 17 sets the engine's shift flag. Releasing it
	 * clears the flag.
	 */
	public void keyPress(int code) {
	    super.keyPress(code);
		if(code == 17) engine.setShiftKeyState(true);
		
	}
	
	public void keyRelease(int code) {
	    super.keyRelease(code);
		if(code == 17) engine.setShiftKeyState(false);
		
	}

}
