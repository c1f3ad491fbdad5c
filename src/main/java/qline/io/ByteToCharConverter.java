package qline.io;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.TestObject;

/**
 * Decodes single bytes to chars through a 256-entry table. Bytes 0..127 decode to the same char in
 * every table; the tables below give the chars for bytes 128..255. CharToByteConverter builds the
 * reverse direction from these tables.
 */
public class ByteToCharConverter extends TestObject {
	// Slots a code page leaves undefined decode to the char with the byte's own value.
	private static final String CP1250_TABLE =
		"\u20AC\u0081\u201A\u0083\u201E\u2026\u2020\u2021\u0088\u2030\u0160\u2039\u015A\u0164\u017D\u0179" +
		"\u0090\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u0098\u2122\u0161\u203A\u015B\u0165\u017E\u017A" +
		"\u00A0\u02C7\u02D8\u0141\u00A4\u0104\u00A6\u00A7\u00A8\u00A9\u015E\u00AB\u00AC\u00AD\u00AE\u017B" +
		"\u00B0\u00B1\u02DB\u0142\u00B4\u00B5\u00B6\u00B7\u00B8\u0105\u015F\u00BB\u013D\u02DD\u013E\u017C" +
		"\u0154\u00C1\u00C2\u0102\u00C4\u0139\u0106\u00C7\u010C\u00C9\u0118\u00CB\u011A\u00CD\u00CE\u010E" +
		"\u0110\u0143\u0147\u00D3\u00D4\u0150\u00D6\u00D7\u0158\u016E\u00DA\u0170\u00DC\u00DD\u0162\u00DF" +
		"\u0155\u00E1\u00E2\u0103\u00E4\u013A\u0107\u00E7\u010D\u00E9\u0119\u00EB\u011B\u00ED\u00EE\u010F" +
		"\u0111\u0144\u0148\u00F3\u00F4\u0151\u00F6\u00F7\u0159\u016F\u00FA\u0171\u00FC\u00FD\u0163\u02D9";
	private static final String CP1251_TABLE =
		"\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F" +
		"\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u0098\u2122\u0459\u203A\u045A\u045C\u045B\u045F" +
		"\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407" +
		"\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457" +
		"\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F" +
		"\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F" +
		"\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F" +
		"\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F";
	private static final String ISO_8859_2_TABLE =
		"\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089\u008A\u008B\u008C\u008D\u008E\u008F" +
		"\u0090\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E\u009F" +
		"\u00A0\u0104\u02D8\u0141\u00A4\u013D\u015A\u00A7\u00A8\u0160\u015E\u0164\u0179\u00AD\u017D\u017B" +
		"\u00B0\u0105\u02DB\u0142\u00B4\u013E\u015B\u02C7\u00B8\u0161\u015F\u0165\u017A\u02DD\u017E\u017C" +
		"\u0154\u00C1\u00C2\u0102\u00C4\u0139\u0106\u00C7\u010C\u00C9\u0118\u00CB\u011A\u00CD\u00CE\u010E" +
		"\u0110\u0143\u0147\u00D3\u00D4\u0150\u00D6\u00D7\u0158\u016E\u00DA\u0170\u00DC\u00DD\u0162\u00DF" +
		"\u0155\u00E1\u00E2\u0103\u00E4\u013A\u0107\u00E7\u010D\u00E9\u0119\u00EB\u011B\u00ED\u00EE\u010F" +
		"\u0111\u0144\u0148\u00F3\u00F4\u0151\u00F6\u00F7\u0159\u016F\u00FA\u0171\u00FC\u00FD\u0163\u02D9";
	private static final String LATIN2_TABLE =
		"\u00C7\u00FC\u00E9\u00E2\u00E4\u016F\u0107\u00E7\u0142\u00EB\u0150\u0151\u00EE\u0179\u00C4\u0106" +
		"\u00C9\u0139\u013A\u00F4\u00F6\u013D\u013E\u015A\u015B\u00D6\u00DC\u0164\u0165\u0141\u00D7\u010D" +
		"\u00E1\u00ED\u00F3\u00FA\u0104\u0105\u017D\u017E\u0118\u0119\u00AC\u017A\u010C\u015F\u00AB\u00BB" +
		"\u2591\u2592\u2593\u2502\u2524\u00C1\u00C2\u011A\u015E\u2563\u2551\u2557\u255D\u017B\u017C\u2510" +
		"\u2514\u2534\u252C\u251C\u2500\u253C\u0102\u0103\u255A\u2554\u2569\u2566\u2560\u2550\u256C\u00A4" +
		"\u0111\u0110\u010E\u00CB\u010F\u0147\u00CD\u00CE\u011B\u2518\u250C\u2588\u2584\u0162\u016E\u2580" +
		"\u00D3\u00DF\u00D4\u0143\u0144\u0148\u0160\u0161\u0154\u00DA\u0155\u0170\u00FD\u00DD\u0163\u00B4" +
		"\u00AD\u02DD\u02DB\u02C7\u02D8\u00A7\u00F7\u00B8\u00B0\u00A8\u02D9\u0171\u0158\u0159\u25A0\u00A0";
	private static final String MAZOVIA_TABLE =
		"\u00C7\u00FC\u00E9\u00E2\u00E4\u00E0\u0105\u00E7\u00EA\u00EB\u00E8\u00EF\u00EE\u0107\u00C4\u0104" +
		"\u0118\u0119\u0142\u00F4\u00F6\u0106\u00FB\u00F9\u015A\u00D6\u00DC\u00A2\u0141\u00A5\u015B\u0192" +
		"\u0179\u017B\u00F3\u00D3\u0144\u0143\u017A\u017C\u00BF\u2310\u00AC\u00BD\u00BC\u00A1\u00AB\u00BB" +
		"\u2591\u2592\u2593\u2502\u2524\u2561\u2562\u2556\u2555\u2563\u2551\u2557\u255D\u255C\u255B\u2510" +
		"\u2514\u2534\u252C\u251C\u2500\u253C\u255E\u255F\u255A\u2554\u2569\u2566\u2560\u2550\u256C\u2567" +
		"\u2568\u2564\u2565\u2559\u2558\u2552\u2553\u256B\u256A\u2518\u250C\u2588\u2584\u258C\u2590\u2580" +
		"\u03B1\u00DF\u0393\u03C0\u03A3\u03C3\u00B5\u03C4\u03A6\u0398\u03A9\u03B4\u221E\u03C6\u03B5\u2229" +
		"\u2261\u00B1\u2265\u2264\u2320\u2321\u00F7\u2248\u00B0\u2219\u00B7\u221A\u207F\u00B2\u25A0\u00A0";
	/** Byte i decodes to char i for all 256 values, so bytes survive a round trip unchanged. */
	public static final ByteToCharConverter ASCII = new ByteToCharConverter();
	static public final ByteToCharConverter CP1250 = new ByteToCharConverter(CP1250_TABLE);
	static public final ByteToCharConverter CP1251 = new ByteToCharConverter(CP1251_TABLE);
	static public final ByteToCharConverter ISO_8859_2 = new ByteToCharConverter(ISO_8859_2_TABLE);
	/** DOS code page 852. */
	static public final ByteToCharConverter LATIN2 = new ByteToCharConverter(LATIN2_TABLE);
	/** DOS code page 437 with the Polish letters in the Mazovia positions. */
	static public final ByteToCharConverter MAZOVIA = new ByteToCharConverter(MAZOVIA_TABLE);
	/** Must follow CP1250, because statics initialise in order. */
	static public final ByteToCharConverter DEFAULT = CP1250;
	/** Byte i decodes to U+E000 + i, the start of the Unicode private use area. */
	public static final ByteToCharConverter PRIVATE_USE_AREA = new OffsetByteToCharConverter(0xE000);

	/** Indexed by the unsigned byte value; subclasses fill it in their constructors. */
	protected char[] charTable = new char[256];

	protected ByteToCharConverter() {
		super();
		for (int i=0; i<256; i++) {
			charTable[i] = (char)i;
		}
	}

	/**
	 * upper holds the 128 chars for bytes 128..255.
	 */
	private ByteToCharConverter(String upper) {
		this();
		upper.getChars(0, 128, charTable, 128);
	}

	/**
	 * Names must match exactly and stay in step with getEncodingNames. An unknown name throws
	 * Error.
	 */
	public static ByteToCharConverter getInstance(String code){
		if(code.equals("CP1250")) return ByteToCharConverter.CP1250;
		else if(code.equals("CP1251")) return ByteToCharConverter.CP1251;
		else if(code.equals("ISO_8859_2")) return ByteToCharConverter.ISO_8859_2;
		else if(code.equals("LATIN2")) return ByteToCharConverter.LATIN2;
		else if(code.equals("MAZOVIA")) return ByteToCharConverter.MAZOVIA;
		else if(code.equals("DEFAULT")) return ByteToCharConverter.DEFAULT;
		else if(code.equals("ASCII")) return ByteToCharConverter.ASCII;
		else if(code.equals("PRIVATE_USE_AREA")) return ByteToCharConverter.PRIVATE_USE_AREA;
		else throw new Error(new StringBuilder()
		        .append("ByteToCharConverter : unknown code: ")
		        .append(code)
		        .toString());
	}

	public static FinalArray getEncodingNames(){
		Array arr = new Array();
		arr.add("DEFAULT");
		arr.add("CP1250");
		arr.add("CP1251");
		arr.add("ISO_8859_2");
		arr.add("LATIN2");
		arr.add("MAZOVIA");
		arr.add("ASCII");
		arr.add("PRIVATE_USE_AREA");
		return arr.makeFinal();
	}

	/**
	 * Only the low 8 bits of b are used, so a signed byte such as -23 decodes as 233.
	 */
	public char getChar(int b){
		return charTable[b & 0xFF];
	}

	public String getString(byte[] buf){
		return getString(buf, 0, buf.length);
	}

	/**
	 * Decodes len bytes of buf starting at ofs, one char per byte.
	 */
	public String getString(byte[] buf, int ofs, int len){
		char[] chars = new char[len];
		for(int i=0; i<len; i++) {
			chars[i] = charTable[buf[ofs+i] & 0xFF];
		}
		return new String(chars);
	}
}
