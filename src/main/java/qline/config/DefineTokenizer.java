/*
 * Presents a token stream over an underlying Tokenizer, with #define and file inclusion handled.
 * Tokens are read in batches through InternalDefineTokenizer into an array walked by tokenPos. A
 * token flagged as a file opens a nested DefineTokenizer that shares the same environment, and
 * reads and errors go to it until it reports end of file. The outer stream then resumes past the
 * include token. normalize runs after construction and after each step, so the current token is
 * never a pending include or a finished nested file.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

/**
 * Tokenizer z obsluga pseudo-instrukcji #define
 */
public class DefineTokenizer extends Tokenizer {
    private Tokenizer tokenizer;
    private DefineEnvironment environment;
    private ReadOnlyArray tokens;
    private int tokenPos;
    private DefineTokenizer includeTokenizer = null;

    public DefineTokenizer(Tokenizer tokenizer) {
        this(tokenizer, new DefineEnvironment());
    }
    public DefineTokenizer(Tokenizer tokenizer, DefineEnvironment environment) {
        this.tokenizer = tokenizer;
        this.environment = environment;
        tokens = null;
        // No batch is loaded at first; normalize reads the first batch at once.
        tokenPos = -1;
        normalize();
    }

    public int getType() {
        TokenObject tobj = getCurrentToken();
        return tobj.getType();
    }
    public Object getValue() {
        TokenObject tobj = getCurrentToken();
        return tobj.getValue();
    }

    protected Object _test() { 
        Object val = getCurrentToken().getValue();
        // While an include is active the outer position stays frozen, and only the nested
        // tokenizer advances.
        if (includeTokenizer != null) {
            includeTokenizer.test();
        }
        else stepToken();
        normalize();
        return val;
    }

    public void dispose() {
        if (includeTokenizer != null) {
            closeIncludeTokenizer();
        }
        tokenizer.dispose();
        tokenizer = null;
    }

    public void syntaxError(String s) {
        if (includeTokenizer != null) {
            includeTokenizer.syntaxError(s);
        }
        else tokenizer.syntaxError(s);
    }

    private void normalize() {
        if (includeTokenizer != null) {
            // typ 1 - koniec pliku
            if (includeTokenizer.getType() == 1) {
                // Type 1 marks end of file. The nested tokenizer is closed and the include token
                // skipped; normalize then runs again because the next outer token may itself be
                // another include.
                closeIncludeTokenizer();
                normalize(); //ograj to przypadek include\n#define x 1\ninclude b
            }
            return;
        }
        if (tokens == null) readTokenizer();
        TokenObject to = (TokenObject)tokens.get(tokenPos);
        if (to.getIsFile()) {
            String filename = to.getIdent();
            includeTokenizer = (DefineTokenizer)Config.openFileTokenizer(filename, environment);
            normalize();
        }
    }

    private void closeIncludeTokenizer() {
        includeTokenizer.dispose();
        includeTokenizer = null;
        // Moves past the include token that opened the nested file.
        stepToken();
    }

    private void stepToken() {
        tokenPos++;
        // Running past the end of the batch clears it, so the next normalize reads a fresh one.
        if (tokenPos >= tokens.getSize()) {
            tokens = null;
            tokenPos = -1;
        }
    }

    private void readTokenizer() {
        do {
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer, environment);
            ReadOneResult res = idt.readOne();
            // Statuses 1 and 2 are reported as syntax errors. Status 3 is replaced by a single
            // end-of-file token, and empty batches are skipped by reading again.
            if (res.getStatus() == 2 || res.getStatus() == 1) {
                tokenizer.syntaxError("Unexpected "+res);
            }
            tokens = res.getTokens();
            tokenPos = 0;
            // status 3 - koniec dolaczonego pliku, zastapiony tokenem konca pliku
            if (res.getStatus() == 3) tokens = Array.createArray(new TokenObject(1, null, tokenizer.getLineDesc()));
            else tokens = res.getTokens();
            //czytaj sobie dopoki nie bedzie jakas kontretka
        } while (tokens.getSize() == 0);
    }

    private TokenObject getCurrentToken() {
        // With no batch loaded, the current token is built directly from the underlying tokenizer.
        if (includeTokenizer != null) return new TokenObject(includeTokenizer);
        if (tokenPos != -1) return (TokenObject) tokens.get(tokenPos);
        else return new TokenObject(tokenizer);

    }

    public long getBytesRead() {
        return tokenizer.getBytesRead();
    }
    public long getCharsRead() {
        return tokenizer.getCharsRead();
    }
    public String getLineDesc() {
        return tokenizer.getLineDesc();
    }


}
