package qline.config;

/**
	Abstrakcyjny strumień leksemów języka konfiguracji.
	Podklasy udostępniają bieżący leksem (getType, getValue) i przejście do następnego (_test);
	metody test* sprawdzają typ bieżącego leksemu, zwracają jego wartość i przesuwają strumień.
*/
public abstract class Tokenizer
{
	/**
		Kod typu bieżącego leksemu
	*/
	public abstract int getType();

	/**
		Wartość bieżącego leksemu (String, Long, Double, Boolean, BigInteger lub null)
	*/
	public abstract Object getValue();

	/**
		Zwraca wartość bieżącego leksemu i przechodzi do następnego
	*/
	protected abstract Object _test();

	public abstract void dispose();

	/**
		Zgłasza błąd składni (SyntaxErrorException) z opisem miejsca w źródle
	*/
	public abstract void syntaxError(String s);

	public abstract long getBytesRead();

	public abstract long getCharsRead();

	/**
		Opis położenia bieżącego leksemu (numer linii) do komunikatów o błędach
	*/
	public abstract String getLineDesc();

	/**
		Pozycje źródła (getBytesRead, getCharsRead) sprzed wczytania bieżącego leksemu
	*/
	private long prevBytesRead = 0;
	private long prevCharsRead = 0;

	/**
		Przyjmuje bieżący leksem dowolnego typu: zwraca jego wartość i przechodzi do następnego
	*/
	public Object test()
	{
		prevBytesRead = getBytesRead();
		prevCharsRead = getCharsRead();
		return _test();
	}

	/**
		Przyjmuje bieżący leksem, który musi być typu l; inny typ to błąd składni
	*/
	public Object test(int l)
	{
		stillTest(l);
		return test();
	}

	/**
		Sprawdza typ bieżącego leksemu i zwraca jego wartość, nie przechodząc dalej
	*/
	public Object stillTest(int l)
	{
		if(getType() != l)
			syntaxError("Żądany token " + getLeksType(l)
					+ " nie odpowiada bieżącemu " + getLeksType(getType()));
		return getValue();
	}

	public String testIdent()
	{
		return (String)test(8);
	}

	/**
		Przyjmuje identyfikator o podanej nazwie
	*/
	public String testIdent(String ident)
	{
		if(!ident.equals(stillTestIdent()))
			syntaxError("Żądany identyfikator " + ident
					+ " nie odpowiada bieżącemu " + getValue());
		return testIdent();
	}

	/**
		Identyfikator bieżący, bez przechodzenia dalej
	*/
	public String stillTestIdent()
	{
		return (String)stillTest(8);
	}

	public String testString()
	{
		return (String)test(7);
	}

	/**
		Liczba całkowita (leksem typu 6)
	*/
	public long testLong()
	{
		return ((Long)test(6)).longValue();
	}

	public int testInt()
	{
		return (int)testLong();
	}

	/**
		Liczba bez znaku (całkowita lub z kropką) jako double; minus czyta wołający
	*/
	public double testPositiveDouble()
	{
		if(getType() == 6)
			return ((Long)test(6)).doubleValue();
		return ((Double)test(5)).doubleValue();
	}

	/**
		getBytesRead sprzed wczytania bieżącego leksemu, czyli mniej więcej jego początek w źródle
	*/
	public long getPrevBytesRead()
	{
		return prevBytesRead;
	}

	public long getPrevCharsRead()
	{
		return prevCharsRead;
	}

	/**
		Opis typu leksemu do komunikatów o błędach
	*/
	public static String getLeksType(int l)
	{
		switch(l)
		{
		case 1: return "koniec pliku";
		case 2: return "{";
		case 3: return "}";
		case 4: return "=";
		case 5: return "liczba rzeczywista";
		case 6: return "liczba całkowita";
		case 7: return "string";
		case 8: return "identyfikator";
		case 9: return ";";
		case 11: return ",";
		case 12: return ".";
		case 13: return "wartość logiczna";
		case 14: return "-";
		case 15: return "null";
		case 16: return "[";
		case 17: return "]";
		case 18: return "(";
		case 19: return ")";
		case 20: return "+";
		case 21: return "*";
		case 22: return "/";
		case 23: return ":";
		case 24: return "<=";
		case 25: return ">=";
		case 26: return "!=";
		case 27: return "<";
		case 28: return ">";
		case 29: return "~";
		case 30: return "&";
		case 31: return "|";
		case 32: return "@";
		case 33: return "?";
		case 34: return "#";
		case 35: return "duża liczba całkowita";
		default: return "nieznany(" + l + ")";
		}
	}

	/**
		Zapisuje napis jako string języka konfiguracji: w cudzysłowach, ze znakami
		specjalnymi zamienionymi na sekwencje z backslashem (odwrotność czytania stringu)
	*/
	public static String toQuotedString(String s)
	{
		StringBuffer buf = new StringBuffer();
		buf.append('"');
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
			case '\n': buf.append("\\n"); break;
			case '\t': buf.append("\\t"); break;
			case '\b': buf.append("\\b"); break;
			case '\r': buf.append("\\r"); break;
			case '\f': buf.append("\\f"); break;
			case '\\': buf.append("\\\\"); break;
			case '"': buf.append("\\\""); break;
			default: buf.append(c);
			}
		}
		buf.append('"');
		return buf.toString();
	}

	protected static boolean isDigit(int c)
	{
		return c >= '0' && c <= '9';
	}

	/**
		Litera, od której może zaczynać się identyfikator (cyfry dopuszczone dalej)
	*/
	protected static boolean isIdentLetter(int c)
	{
		return c == '_' || c >= 0 && Character.isLetter((char)c);
	}

	protected static boolean isWhiteSpace(int c)
	{
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
	}
}
