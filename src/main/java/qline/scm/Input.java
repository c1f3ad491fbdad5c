/*
 * Defines the integer constants this package uses for input: mouse-button and modifier bit masks,
 * its own key-code numbering, and cursor kinds. The masks are powers of two, so they combine with
 * bitwise OR and are tested with AND, while the key codes are plain values rather than flags.
 */
package qline.scm;

/**
*
*	Input describes keyboard code.
*
*/
public class Input {
	
// =======================================================
// Input
// =======================================================
	
	public static final int	MOUSE_LEFT	= 0x1;
	/**
	 * Button values are bits, so both buttons together are MOUSE_LEFT | MOUSE_RIGHT = 3.
	 */
	public static final int	MOUSE_RIGHT	= 0x2;
	
	/**
	 * Modifier bits reuse the mouse values but form a separate set: Ctrl+Shift is SHIFT_MASK |
	 * CTRL_MASK = 3, and (mods & ALT_MASK) != 0 tests for Alt.
	 */
	public static final int	SHIFT_MASK	= 0x1;
	public static final int	CTRL_MASK	= 0x2;
	public static final int	ALT_MASK	= 0x4;	

// =======================================================
// keyCode
// =======================================================

	public static final int VK_ENTER = 0x0b;
	/**
	 * The key codes below are single values, not bits; no two share a value, and each fits in one
	 * byte, VK_QUOTE being the largest.
	 */
	public static final int VK_BACK_SPACE = 0x09;
	public static final int VK_TAB = 0x0a;
	public static final int VK_CANCEL = 0x04;
	public static final int VK_CLEAR = 0x0d;
	/**
	 * The three modifier keys take consecutive codes, in the order Shift, Control, Alt.
	 */
	public static final int VK_SHIFT = 0x11;
	public static final int VK_CONTROL = 0x12;
	public static final int VK_ALT = 0x13;
	public static final int VK_PAUSE = 0x14;
	public static final int VK_CAPS_LOCK = 0x15;
	public static final int VK_ESCAPE = 0x1c;
	public static final int VK_SPACE = 0x21;
	/**
	 * Codes run consecutively from VK_PAGE_UP to VK_DOWN, so the arrow keys fill VK_LEFT to
	 * VK_DOWN in the order left, up, right, down.
	 */
	public static final int VK_PAGE_UP = 0x22;
	public static final int VK_PAGE_DOWN = 0x23;
	public static final int VK_END = 0x24;
	public static final int VK_HOME = 0x25;
	public static final int VK_LEFT = 0x26;
	public static final int VK_UP = 0x27;
	public static final int VK_RIGHT = 0x28;
	public static final int VK_DOWN = 0x29;
	public static final int VK_COMMA = 0x2d;
	public static final int VK_PERIOD = 0x2f;
	public static final int VK_SLASH = 0x30;
	/**
	 * Digit keys are contiguous, so digit n has code VK_0 + n; for example VK_5 = 0x31 + 5 = 0x36.
	 */
	public static final int VK_0 = 0x31;
	public static final int VK_1 = 0x32;
	public static final int VK_2 = 0x33;
	public static final int VK_3 = 0x34;
	public static final int VK_4 = 0x35;
	public static final int VK_5 = 0x36;
	public static final int VK_6 = 0x37;
	public static final int VK_7 = 0x38;
	public static final int VK_8 = 0x39;
	public static final int VK_9 = 0x3a;
	public static final int VK_SEMICOLON = 0x3c;
	public static final int VK_EQUALS = 0x3e;
	/**
	 * Letters are contiguous in alphabet order, so a letter c from 'A' to 'Z' maps to VK_A + (c -
	 * 'A'); for example 'Z' gives 0x42 + 25 = 0x5b.
	 */
	public static final int VK_A = 0x42;
	public static final int VK_B = 0x43;
	public static final int VK_C = 0x44;
	public static final int VK_D = 0x45;
	public static final int VK_E = 0x46;
	public static final int VK_F = 0x47;
	public static final int VK_G = 0x48;
	public static final int VK_H = 0x49;
	public static final int VK_I = 0x4a;
	public static final int VK_J = 0x4b;
	public static final int VK_K = 0x4c;
	public static final int VK_L = 0x4d;
	public static final int VK_M = 0x4e;
	public static final int VK_N = 0x4f;
	public static final int VK_O = 0x50;
	public static final int VK_P = 0x51;
	public static final int VK_Q = 0x52;
	public static final int VK_R = 0x53;
	public static final int VK_S = 0x54;
	public static final int VK_T = 0x55;
	public static final int VK_U = 0x56;
	public static final int VK_V = 0x57;
	public static final int VK_W = 0x58;
	public static final int VK_X = 0x59;
	public static final int VK_Y = 0x5a;
	public static final int VK_Z = 0x5b;
	public static final int VK_OPEN_BRACKET = 0x5c;
	public static final int VK_BACK_SLASH = 0x5d;
	public static final int VK_CLOSE_BRACKET = 0x5e;
	/**
	 * Keypad digits are contiguous as well, VK_NUMPAD0 + n for n from 0 to 9; for example
	 * VK_NUMPAD7 = 0x61 + 7 = 0x68.
	 */
	public static final int VK_NUMPAD0 = 0x61;
	public static final int VK_NUMPAD1 = 0x62;
	public static final int VK_NUMPAD2 = 0x63;
	public static final int VK_NUMPAD3 = 0x64;
	public static final int VK_NUMPAD4 = 0x65;
	public static final int VK_NUMPAD5 = 0x66;
	public static final int VK_NUMPAD6 = 0x67;
	public static final int VK_NUMPAD7 = 0x68;
	public static final int VK_NUMPAD8 = 0x69;
	public static final int VK_NUMPAD9 = 0x6a;
	/**
	 * The keypad operators follow straight after VK_NUMPAD9: multiply, add, separator, subtract,
	 * decimal, divide.
	 */
	public static final int VK_MULTIPLY = 0x6b;
	public static final int VK_ADD = 0x6c;
	public static final int VK_SEPARATER = 0x6d;
	public static final int VK_SUBTRACT = 0x6e;
	public static final int VK_DECIMAL = 0x6f;
	public static final int VK_DIVIDE = 0x70;
	/**
	 * Function keys are contiguous, so F n is VK_F1 + n - 1; for example F12 = 0x71 + 11 = 0x7c.
	 */
	public static final int VK_F1 = 0x71;
	public static final int VK_F2 = 0x72;
	public static final int VK_F3 = 0x73;
	public static final int VK_F4 = 0x74;
	public static final int VK_F5 = 0x75;
	public static final int VK_F6 = 0x76;
	public static final int VK_F7 = 0x77;
	public static final int VK_F8 = 0x78;
	public static final int VK_F9 = 0x79;
	public static final int VK_F10 = 0x7a;
	public static final int VK_F11 = 0x7b;
	public static final int VK_F12 = 0x7c;
	public static final int VK_DELETE = 0x80;
	public static final int VK_NUM_LOCK = 0x91;
	public static final int VK_SCROLL_LOCK = 0x92;
	public static final int VK_PRINTSCREEN = 0x9b;
	public static final int VK_INSERT = 0x9c;
	public static final int VK_HELP = 0x9d;
	public static final int VK_META = 0x9e;
	public static final int VK_BACK_QUOTE = 0xc1;
	public static final int VK_QUOTE = 0xdf;
	/**
	 * These keys are not one block: VK_KANA, VK_FINAL and VK_KANJI sit between VK_CAPS_LOCK and
	 * VK_ESCAPE, while VK_CONVERT through VK_MODECHANGE run contiguously just below VK_SPACE.
	 */
	public static final int VK_FINAL = 0x19;
	public static final int VK_CONVERT = 0x1d;
	public static final int VK_NONCONVERT = 0x1e;
	public static final int VK_ACCEPT = 0x1f;
	public static final int VK_MODECHANGE = 0x20;
	public static final int VK_KANA = 0x16;
	public static final int VK_KANJI = 0x1a;
	/**
	 * The lowest code, 0x01, has the same value as SHIFT_MASK and MOUSE_LEFT, so which set a value
	 * belongs to has to come from where it is used.
	 */
	public static final int VK_UNDEFINED = 0x01;

// =======================================================
// cursor
// =======================================================

	/**	Same as "Cursor.DEFAULT_CURSOR".	*/
	public static final int CURSOR_DEFAULT = 0;
	/**	Same as "Cursor.CROSSHAIR_CURSOR".	*/
	public static final int CURSOR_CROSSHAIR = 1;
	/**	Same as "Cursor.TEXT_CURSOR".	*/
	public static final int CURSOR_TEXT = 2;
	/**	Same as "Cursor.WAIT_CURSOR".	*/
	public static final int CURSOR_WAIT = 3;
	/**	Same as "Cursor.SW_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_SW = 4;
	/**	Same as "Cursor.SE_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_SE = 5;
	/**	Same as "Cursor.NW_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_NW = 6;
	/**	Same as "Cursor.NE_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_NE = 7;
	/**	Same as "Cursor.N_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_N = 8;
	/**	Same as "Cursor.S_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_S = 9;
	/**	Same as "Cursor.W_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_W = 10;
	/**	Same as "Cursor.E_RESIZE_CURSOR".	*/
	public static final int CURSOR_RESIZE_E = 11;
	/**	Same as "Cursor.HAND_CURSOR".	*/
	public static final int CURSOR_HAND = 12;
	/**	Same as "Cursor.MOVE_CURSOR".	*/
	public static final int CURSOR_MOVE = 13;
}
