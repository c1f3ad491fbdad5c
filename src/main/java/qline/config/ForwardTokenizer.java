/*
 * Adds lookahead to another tokenizer. Tokens peeked past the current one are copied into a buffer
 * while the wrapped tokenizer advances. The buffer's first entry then acts as the current token
 * for getType, getValue and getLineDesc, and _test consumes from the buffer before reading the
 * wrapped tokenizer again.
 */
package qline.config;

import qline.basics.Array;

public class ForwardTokenizer extends Tokenizer {

    private Tokenizer tokenizer;

    /**
     * Holds tokens 0..n-1 ahead of the current position while the wrapped tokenizer sits on token
     * n; empty means the wrapped tokenizer's own token is current.
     */
    private Array buffor;

    public ForwardTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
        buffor = new Array();
    }

    public long getBytesRead() {
        return tokenizer.getBytesRead();
    }

    protected Object _test() {
        int s = buffor.getSize();
        if (s > 0) {
        	TokenObject tobj = ((TokenObject)buffor.remove(0));
            return tobj.getValue();
        }
        return tokenizer.test();
    }

    public Object getValue() {
        if (buffor.getSize() == 0) {
            return tokenizer.getValue();
        }
        return ((TokenObject)buffor.get(0)).getValue();
    }

    public int getType() {
        if (buffor.getSize() == 0) {
            return tokenizer.getType();
        }
        return ((TokenObject)buffor.get(0)).getType();
    }

    public long getCharsRead() {
        return tokenizer.getCharsRead();
    }

    public void dispose() {
        tokenizer.dispose();
    }

    public void syntaxError(String s) {
        tokenizer.syntaxError(s);
    }


    /**
     * Step 0 is the current token. Example: with an empty buffer on T0, steps 2 buffers T0 and T1,
     * leaves the wrapped tokenizer on T2 and returns an unbuffered copy of T2; a later call with
     * steps 1 returns buffered T1.
     */
    private TokenObject getForwardTokenObject(int steps) {
        if (buffor.getSize() > steps) {
            return (TokenObject) buffor.get(steps);
        }
        for (int bufpos = steps - buffor.getSize(); bufpos > 0; bufpos--) {
            TokenObject tobj = new TokenObject(tokenizer.getType(), tokenizer
                    .getValue(), tokenizer.getLineDesc());
            buffor.add(tobj);
            tokenizer.test();
        }
        return new TokenObject(tokenizer.getType(), tokenizer.getValue(),
                tokenizer.getLineDesc());
    }

    public int getForwardTokenType(int steps) {
        return getForwardTokenObject(steps).getType();
    }

    public Object getForwardTokenValue(int steps) {
        return getForwardTokenObject(steps).getValue();
    }

    public String getForwardTokenString(int steps) {
        return (String) getForwardTokenObject(steps).getValue();
    }

    public String forwardTestIdent(int steps) {
        return (String) forwardTest(steps, 8);
    }

    /**
     * Only checks the token type at the given distance; nothing is consumed.
     */
    public Object forwardTest(int steps, int l) {
        if (getForwardTokenType(steps) != l) {
            syntaxError("Żądany token " + Tokenizer.getLeksType(l)
                    + " nie odpowiada bieżącemu "
                    + Tokenizer.getLeksType(getForwardTokenType(steps)));
        }
        return getForwardTokenValue(steps);
    }

	public String getLineDesc() {
        if (buffor.getSize() == 0) {
            return tokenizer.getLineDesc();
        }
        return ((TokenObject)buffor.get(0)).getLineDesc();
	}

}
