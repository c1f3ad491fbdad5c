/*
 * Splits a character stream into literal text and brace-delimited expression bodies, and can
 * tokenize the current body. It keeps at most one read-ahead character: readTillTagStart leaves
 * the opening brace buffered, isExpressionStart peeks at it, and getExpressionBody consumes
 * through the closing brace. closeLeks must follow openLeks, because it dereferences the
 * tokenizer.
 */
package qline.thtml;

import qline.basics.Basic;
import qline.basics.StringUtil;
import qline.config.BasicTokenizer;
import qline.config.SyntaxErrorException;
import qline.config.Tokenizer;
import qline.io.LineReader;
import qline.io.Reader;

public class THTMLAnalyser {
	private LineReader re;
	/**
	 * True while currentchar holds a character that was read but not yet consumed.
	 */
	private boolean hasbufferedChar=false;
	private char currentchar;
	/**
	 * Raw read result, kept so that -1 (end of input) can still be told apart after the cast to
	 * char.
	 */
	private int currentint;

	private String currentpath="";
	private Tokenizer leks=null;

	public THTMLAnalyser(Reader re, String currentpath) {
		this.re=new LineReader(re);
		this.currentpath=currentpath;
	}

	public THTMLAnalyser(Reader re) {
		this(re,"");
	}

	public void error(String s) {
		throw new SyntaxErrorException(s+" "+re);
	}

	private char readchar() {
		currentint=re.read();
		return (char)currentint;
	}

	/**
	 * Clears the buffer and returns its character, or empty text when nothing is buffered or it
	 * holds end of input.
	 */
	private String consumeCurrentCharString() {
		if (!hasbufferedChar) return "";
		hasbufferedChar=false;
		if (currentint==-1) return "";
		return ""+currentchar;
	}

	public boolean isExpressionStart() {
		if (!hasbufferedChar) {
			currentchar=readchar();
			hasbufferedChar=true;
		}
		if (currentchar=='{') return true;
		return false;
	}

	private void testEOF() {
		if (currentint==-1) error("Enexpected EOF!");
	}

	/**
	 * Braces are not nested: the body ends at the first closing brace, so {a{b}c} yields "a{b".
	 */
	public String getExpressionBody() {
		if (!isExpressionStart()) Basic.error("\"{\" expected");
		StringUtil su=new StringUtil();
		char c;
		do {
			c=readchar();
			testEOF();
			if (c!='}') su.append(c);			
		} while (c!='}');
		hasbufferedChar=false;
		return su.toString();
	}

	/**
	 * Returns null only when input ends before any text is gathered.
	 */
	public String readTillTagStart() {
		StringUtil su=new StringUtil(consumeCurrentCharString());
		char c;
		do {
			c=readchar();
			if (currentint==-1) {
				if (su.getLength()==0) return null;
				return su.toString();
			}
			if (c!='{') su.append(c);
		} while (c!='{');
		currentchar=c;
		hasbufferedChar=true;
		return su.toString();
	}

	public void openLeks() {leks=new BasicTokenizer(getExpressionBody());}
	public void closeLeks() {leks.test(1); leks.dispose(); leks=null;}
	public Tokenizer getLeks() {return leks;}
	
	public boolean isLeksTag(String tag) {
		if (leks==null) return false;
		// Matches only when the tokenizer reports type 8 and the identifier text equals tag
		// exactly.
		if (leks.getType()!=8) return false;
		if (!leks.stillTestIdent().equals(tag)) return false;
		return true;
	}

	public void dispose() {
		if (leks!=null) leks.dispose();
		re.dispose();
	}

	public String getCurrentPath() {return currentpath;}
	public String getLineNo() {return re.toString();}

}
