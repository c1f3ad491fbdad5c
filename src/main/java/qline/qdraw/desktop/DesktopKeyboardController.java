package qline.qdraw.desktop;

import qline.scm.BasicKeyPanel;
import qline.scm.Input;

public class DesktopKeyboardController extends BasicKeyPanel {

	private DesktopEngine engine;
	
	public DesktopKeyboardController(DesktopEngine de) {
		engine = de;
	}
	
	/**
	 * After the base class handles the key, code Input.VK_SHIFT sets the engine's shift flag. Releasing it
	 * clears the flag.
	 */
	public void keyPress(int code) {
	    super.keyPress(code);
		if(code == Input.VK_SHIFT) engine.setShiftKeyState(true);
		
	}
	
	public void keyRelease(int code) {
	    super.keyRelease(code);
		if(code == Input.VK_SHIFT) engine.setShiftKeyState(false);
		
	}

}
