/*
 * Turns characters from a Reader into lexemes, each with an integer type code and an optional
 * value object. nextLeksem dispatches on the current character to the number, string, identifier,
 * slash or symbol readers. Each reader leaves actIntChar on the first character it has not
 * consumed. Whitespace and comments leave the type at -1, so scanning goes on until a real lexeme
 * or end of input.
 */
package qline.config;

import java.math.BigInteger;

import qline.io.Reader;
import qline.io.StringReader;

/**
	Tokenizer realizujący podstawowy zestaw leksemów
*/
public class BasicTokenizer extends Tokenizer
{
	private static final int EOF_CHAR = -1;

	private Reader in;
	private int type;

	/**
		Obiekt wygenerowany dla leksemu
	*/
	private Object value;
	/**
	 * One-character lookahead: the next character that no lexeme reader has consumed yet.
	 */
	private int actIntChar;

	/**
		Linia aktualnego znaku
	*/
	private long lineNo=1;

	public BasicTokenizer(String string) {
		this(new StringReader(string));
	}

	public BasicTokenizer(Reader _is) {
		in=_is;
		try
		{
		// Priming here makes getType and getValue valid before the first _test. On a syntax error
		// the reader is disposed before the exception is rethrown.
		nextChar();
		nextLeksem();
		}catch(SyntaxErrorException e)
		{
			_is.dispose();
			throw e;
		}
	}

	public int getType() { return type; }

	public Object getValue() { return value; }

	/**
	 * Returns the value of the current lexeme and then advances, so afterwards getType describes
	 * the following lexeme.
	 */
	protected Object _test() {
		Object o=value;
		nextLeksem();
		return o;
	}

	public void dispose() {
		in.dispose();
	}

	public void syntaxError(String s) {
		err(s);
	}

	private void err(String s)
	{
		throw new SyntaxErrorException(s+" "+in);
	}

	/*
	Wczytuje następny znak i liczy linie
	*/
	private void nextChar() {
		actIntChar=in.read();
		// Only '\n' counts, so a "\r\n" pair adds one line.
		if(actIntChar == '\n') lineNo++;
	}

	private void readNumber(boolean wasDot) {
		StringBuffer buf=new StringBuffer();
		if (wasDot) buf.append('.');
		// A dot is accepted only while none has been seen. For example, "1.2.3" reads "1.2" as a
		// Double and leaves ".3" for readDotOrNumber to read next.
		while(isDigit(actIntChar) || !wasDot && actIntChar=='.') {
			buf.append((char)actIntChar);
			if(actIntChar=='.') wasDot=true;
			nextChar();
		}
		//Stworzyć właściwy obiekt reprezentujący liczbę
		String str = buf.toString();
		if(wasDot) {
			type=5;
			value = new Double(str);
		}
		else
		{
			// Integers try Long first. Digits beyond Long's range throw NumberFormatException and
			// fall back to BigInteger with code 35; values that fit get code 6.
			try {
				value=new Long(str);
				type=6;
			} catch(NumberFormatException e) {
				value=new BigInteger(str);
				type=35;
			}
		}
	}

	private void readDotOrNumber() {
		nextChar();
		// The dot is already consumed here. A following digit makes ".5" a Double; any other
		// character leaves a bare-dot lexeme with code 12.
		if(!isDigit(actIntChar)) type=12;
		else readNumber(true);
	}

	private void readNumber() {
		readNumber(false);
	}

	private void readString() {
		if(actIntChar!='"') err("String musi zaczynać się od cudzysłowu");
		StringBuffer buf=new StringBuffer();
		nextChar();
		while(true) {
		if(actIntChar=='\\') {
			nextChar();
			switch(actIntChar) {
			case 'n':
				buf.append('\n');
				break;
			case 't':
				buf.append('\t');
				break;
			case 'b':
				buf.append('\b');
				break;
			case 'r':
				buf.append('\r');
				break;
			case 'f':
				buf.append('\f');
				break;
			case '\\':
				buf.append('\\');
				break;
			case '\'':
				buf.append('\'');
				break;
			case '\"':
				buf.append('"');
				break;
			case 'u':
				int ch;
				StringBuffer hex=new StringBuffer();
				// Exactly four following characters are read and parsed as base 16. A non-hex
				// character among them raises a syntax error.
				for(int i=0; i<=3; i++) {
					nextChar();
					hex.append((char)actIntChar);
				}
				ch=0;
				try {
					ch=Integer.parseInt(hex.toString(), 16);
				} catch(NumberFormatException e) {
						err("Wrong format of number after \\u");
				}
				buf.append((char)ch);
				break;
			default:
				err("Zły znak po backslashu");
			}
		}
		else
			if(actIntChar==EOF_CHAR || actIntChar=='\r' || actIntChar=='\n') {
				err("Niezakończony string");
			}
			else if(actIntChar=='\"') {
				// Consumes the closing quote and leaves the loop before the shared nextChar below,
				// which otherwise steps past each plain or escaped character.
				nextChar();
				break;
			}
			else
			{
				buf.append((char)actIntChar);
			}
		nextChar();
		}
		type=7;
		value=buf.toString();
	}

	/*
	Czyta token null, bool lub identyfikator
	*/
	private void readIdent() {
		if(!isIdentLetter(actIntChar))
			err("Zły początek identyfikatora");
		StringBuffer buf=new StringBuffer();
		while(true) {
			if(isIdentLetter(actIntChar) || isDigit(actIntChar)) {
				buf.append((char)actIntChar);
				nextChar();
			}
			else break;
		}
		String ident = buf.toString();
		if(ident.equals("null")) {
			type=15;
		} else if(ident.equals("true")) {
			type=13;
			value = Boolean.TRUE;
		}
		else if(ident.equals("false")) {
			type=13;
			value = Boolean.FALSE;
		}
		else
		{
			type=8;
			value = ident;
		}
	}

	private void skipSingleLineComment() {
		if(actIntChar != '/') err("Zły początek komentarza liniowego");
			nextChar();
			while(true) {
			if(actIntChar==EOF_CHAR || actIntChar=='\r' || actIntChar=='\n') break;
			nextChar();
			}
	}

	private void skipTraditionalComment() {
		if(actIntChar != '*') err("Zły początek komentarza tradycyjnego");
		int depth=1;
		nextChar();
		while(depth>0) {
			if(actIntChar=='/') {
				nextChar();
				if(actIntChar=='*') {
					depth++;
					nextChar();
				}
			}
			else if(actIntChar=='*') {
				nextChar();
				if(actIntChar=='/') {
					depth--;
					nextChar();
				}
			}
			else
			if(actIntChar==EOF_CHAR) err("Niezakończony komentarz tradycyjny");
			else
				nextChar();
		}
	}

	private void afterSlash() {
		nextChar();

		// The slash is already consumed. After a comment the type stays -1, so nextLeksem scans
		// again. Any other character gives code 22 and is left unconsumed.
		if(actIntChar=='*') skipTraditionalComment();
		else
		if(actIntChar=='/') skipSingleLineComment();
		else
			type=22;
	}

	/*
	Kod leksemu dla pojedynczego znaku symbolu lub -1
	*/
	private int getSymbol() {
		switch(actIntChar) {
		case '(': return 18;
		case ')': return 19;
		case '{': return 2;
		case '}': return 3;
		case '[': return 16;
		case ']': return 17;
		case '?': return 33;
		case '~': return 29;
		case '|': return 31;
		case '&': return 30;
		case '+': return 20;
		case '-': return 14;
		case ':': return 23;
		case ';': return 9;
		case ',': return 11;
		case '@': return 32;
		case '#': return 34;
		case '*': return 21;
		case '=': return 4;
		default: return -1;
		}
	}

	/**
	 * Consumes the character after '<', '>' or '!'. Callers advance again only when it was '=',
	 * because otherwise it already starts the next lexeme.
	 */
	private boolean followedByEqu() {
		nextChar();
		if(actIntChar == '=') return true;
		else
			return false;
	}

	private void nextLeksem() {
		type=-1;
		value=null;
		while(type == -1)
		if(isWhiteSpace(actIntChar)) nextChar();
		else
		if(isDigit(actIntChar)) readNumber();
		else
		if(actIntChar == '.') readDotOrNumber();
		else
		if(actIntChar == '/') afterSlash();
		else
		if(actIntChar == '"') readString();
		else
		if(isIdentLetter(actIntChar)) readIdent();
		else
		if(actIntChar == EOF_CHAR) type=1;
		else
		if(actIntChar == '<') {
			if(followedByEqu()) {
				type = 24;
				nextChar();
			}
			else
				type = 27;
		}
		else
		if(actIntChar == '>') {
			if(followedByEqu()) {
				type = 25;
				nextChar();
			}
			else
				type = 28;
		}
		else
		if(actIntChar == '!') {
			if(followedByEqu()) {
				type = 26;
				nextChar();
			}
			else
				err("Nieznany symbol !");
		}
		else
		{
			// An unknown character throws in err, so reaching nextChar below means exactly one
			// mapped symbol was consumed.
			int symbol = getSymbol();
			if(symbol == -1)
				err("Nieznany symbol \"" + (char)actIntChar + "\"");
			type = symbol;

			nextChar();
		}
	}

	public long getBytesRead()
	{
		return in.getBytesRead();
	}

	public long getCharsRead()
	{
		return in.getCharsRead();
	}

	public String getLineDesc()
	{
		return lineNo+"";
	}
}
