/*
 * Expands preprocessor directives in a token stream. readOne turns the next token into a result:
 * ordinary tokens pass through singly. A type 34 token followed by a command name defines,
 * includes or conditionally selects token lists kept in a DefineEnvironment, or runs a Java method
 * and tokenizes its output. readToElseOrEnd and readToEnd gather results into one list, and
 * commands nest through new instances on the same tokenizer, so all share one stream.
 */
package qline.config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;

public class InternalDefineTokenizer {

    private Tokenizer tokenizer;

    private DefineEnvironment environment;

    public InternalDefineTokenizer(Tokenizer tokenizer,
            DefineEnvironment environment) {
        super();
        this.tokenizer = tokenizer;
        this.environment = environment;
    }

    /**
     * The current token is copied before advancing, so testIdent then reads the command name that
     * follows it.
     */
    ReadOneResult readOne() {
        TokenObject tobj = getTokenObject();
        tokenizer.test();
        if (tobj.getType() == 1) {
            return ReadOneResult.RESULT_EOF;
        }
        if (tobj.getType() != 34) {
            return new ReadOneResult(Array.createArray(tobj).makeFinal(), 
					4);
        }
        String ident = tokenizer.testIdent();
        if (ident.equals("END")) {
            return ReadOneResult.RESULT_END;
        }
        if (ident.equals("ELSE")) {
            return ReadOneResult.RESULT_ELSE;
        }
        // The name follows without the 18 and 19 tokens used by the other commands; the body runs
        // to #END and the directive itself yields no tokens.
        if (ident.equals("DEFINE")) {
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer,
                    environment);
			ReadOneResult res = idt.readOne();
            if (res.getStatus() != 4) {
                tokenizer
                        .syntaxError("DEFINE identifier expected:" + tobj.getLineDesc());
            }
            // The nested read may itself expand a directive into several tokens; only the first
            // one is checked and used.
            testArray(res.getTokens(), 0, 8);
            String defineIdent = getArrayTokenObject(res.getTokens(), 0).getIdent();
            idt = new InternalDefineTokenizer(tokenizer, environment);
            res = idt.readToEnd();
            environment.putDefine(defineIdent, res.getTokens());
            return ReadOneResult.RESULT_EMPTY;
        }
        if (ident.equals("INCLUDE")) {
            tokenizer.test(18);
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer,
                    environment);
			ReadOneResult res = idt.readOne();
            if (res.getStatus() != 4) {
                tokenizer
                        .syntaxError("INCLUDE identifier expected:" + tobj.getLineDesc());
            }
            tokenizer.test(19);
            testArray(res.getTokens(), 0, 8);
            String defineIdent = getArrayTokenObject(res.getTokens(), 0).getIdent();
            // The stored tokens, already expanded when the DEFINE body was read, are returned as
            // they are.
            FinalArray defTokens = environment.getDefine(defineIdent);
            if (defTokens == null) {
                tokenizer.syntaxError("unknown DEFINE:" + defineIdent + " at "
                        + tobj.getLineDesc());
            }
            return new ReadOneResult(defTokens, 4);
        }
        if (ident.equals("INCLUDE_FILE")) {
            tokenizer.test(18);
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer,
                    environment);
			ReadOneResult res = idt.readOne();
            if (res.getStatus() != 4) {
                tokenizer
                        .syntaxError("INCLUDE_FILE filename expected:" + tobj.getLineDesc());
            }
            tokenizer.test(19);
            // The argument must be a type 7 token; it is only flagged as a file and passed on.
            testArray(res.getTokens(), 0, 7);
            TokenObject to = getArrayTokenObject(res.getTokens(), 0);
            to.setIsFile();
            return new ReadOneResult(Array.createArray(to).makeFinal(), 4);
        }
        if(ident.equals("FUNC")) {
            tokenizer.test(18);
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer,
                    environment);
			ReadOneResult res = idt.readOne();
            if (res.getStatus() != 4) {
                tokenizer
                        .syntaxError("FUNC class and method expected:" + tobj.getLineDesc());
            }
            tokenizer.test(19);
            testArray(res.getTokens(), 0, 7);
            // The token text names a class and a no-argument method, and the method's result, as
            // text, is tokenized as the expansion.
            String method = getArrayTokenObject(res.getTokens(), 0).getIdent();
            String s = runFunction(method);
            FinalArray tokens = getTokens(s);
            return new ReadOneResult(tokens, 4);
        }
        if (ident.equals("IFDEF")) {
            tokenizer.test(18);
            InternalDefineTokenizer idt = new InternalDefineTokenizer(tokenizer,
                    environment);
			ReadOneResult res = idt.readOne();
            if (res.getStatus() != 4) {
                tokenizer
                        .syntaxError("IFDEF identifier expected:" + tobj.getLineDesc());
            }
            tokenizer.test(19);
            testArray(res.getTokens(), 0, 8);
            String defineIdent = getArrayTokenObject(res.getTokens(), 0).getIdent();
            boolean hasDefine = environment.getDefine(defineIdent) != null;
            // When the name is undefined, the first branch is read in a child environment where
            // the name is bound to an empty list.
            DefineEnvironment env;
            if (hasDefine) {
                env = environment;
            } else {
                env = new DefineEnvironment(environment);
                env.putDefine(defineIdent, FinalArray.ZERO);
            }
            idt = new InternalDefineTokenizer(tokenizer, env);
            // The first branch is always read, so its directives run, FUNC calls included, even
            // when its tokens are then dropped.
            ReadOneEndedResult roes = idt.readToElseOrEnd();
            // If the outer environment has the name, the branch's tokens are kept, and any #ELSE
            // part is read to #END in a fresh child environment and dropped. Otherwise an #END
            // yields nothing, and an #ELSE part is read in the outer environment and returned.
            if (environment.getDefine(defineIdent) != null) {
                if (roes.getEndStatus() != 1) {
                    new InternalDefineTokenizer(tokenizer,
                            new DefineEnvironment(environment)).readToEnd();
                }
				return new ReadOneResult(roes.getTokens(), 4);
            }
            if (roes.getEndStatus() == 1) {
                return ReadOneResult.RESULT_EMPTY;
            } else {
                return new ReadOneResult(new InternalDefineTokenizer(tokenizer,
                        environment).readToEnd().getTokens(), 4);
            }
        }
        tokenizer.syntaxError("Unknown # command:" + ident);
        return null;
    }

    public ReadOneResult readToEnd() {
        // Reaching #ELSE here is a syntax error; only #END may close the list.
        ReadOneEndedResult roer = readToElseOrEnd();
        if (roer.getEndStatus() != 1) {
            tokenizer.syntaxError("Expected #END");
        }
				return roer;
    }

    /**
     * Adds every result's tokens until a result of status 1, 2 or 3. Status 3 is reported as an
     * unexpected end, and the stopping status is kept as the end status.
     */
    public ReadOneEndedResult readToElseOrEnd() {
		Array tokens = new Array();
		ReadOneResult ror = this.readOne();
		ror.getStatus();
        while (ror.getStatus() != 1
				&& ror.getStatus() != 2
				&& ror.getStatus() != 3) {
            tokens.addArray(ror.getTokens());
			ror = readOne();
        }
        if (ror.getStatus() == 3) {
            tokenizer.syntaxError("Unexpected EOF");
        }
        return new ReadOneEndedResult(tokens.makeFinal(),
                4, ror.getStatus());
    }

    /**
     * Reports an error if the list has no token at pos or that token is not of the given type.
     */
    private void testArray(ReadOnlyArray tokens, int pos, int type) {
        if (tokens.getSize() <= pos) {
            tokenizer.syntaxError("expected " + Tokenizer.getLeksType(type));
        }
        if (getArrayTokenObject(tokens, pos).getType() != type) {
            tokenizer.syntaxError("expected " + Tokenizer.getLeksType(type)
					+ " got:"
					+ Tokenizer.getLeksType(getArrayTokenObject(tokens, pos).getType())
                    + " value:" + getArrayTokenObject(tokens, pos).getValue());
        }
    }

    private TokenObject getArrayTokenObject(ReadOnlyArray tokens, int pos) {
        return (TokenObject) tokens.get(pos);
    }

    private TokenObject getTokenObject() {
        return getTokenObject(tokenizer);
    }

    private TokenObject getTokenObject(Tokenizer tok) {
        int type = tok.getType();
        Object obj = tok.getValue();
		return new TokenObject(type, obj, tok.getLineDesc());
    }
    
		private String runFunction(String name) {
				Object func=null;
				Class cl=null;
		// All words but the last form the class name: with a.b.C.f() the words a, b and C join to
		// a.b.C, and f() becomes f.
		FinalArray words = StringUtil.getWords('.', name);
		String className = ""; 
		for(int i=0; i < words.getSize()-1; i++) {
			if(i==0) {
				className = words.getString(i);
			} else {
				className = className + "." + words.getString(i);
			}
		}
		String funcName = words.getString(words.getSize()-1);
		// drop the trailing "()" of the method name
		funcName = funcName.substring(0, funcName.length()-2);
				try {
                cl = Class.forName(className);
				} catch(Exception e) {
						e.printStackTrace();
						Basic.error("Unknown class " + className + ":" + e);
				}
				try {
                // The class needs a no-argument constructor, and the method must be public and
                // take no arguments, since getMethod is called with no parameter types.
                func = cl.newInstance();
				} catch(Exception e) {
						e.printStackTrace();
						Basic.error("Creation Error: " + className + ":" + e);
				}
				Object retval = null;
				Method mtd = null;
				try {
						mtd = cl.getMethod(funcName);
				} catch(NoSuchMethodException e) {
						e.printStackTrace();
						Basic.error("No such method: " + funcName + " in class: " + className);
				}
				try {
						retval = mtd.invoke(func);
				} catch(InvocationTargetException e) {
						e.printStackTrace();
						Basic.error(e.getTargetException());
				} catch(IllegalAccessException e) {
						e.printStackTrace();
						Basic.error(e);
				}
				// A null result becomes the text null.
				return retval+"";
    }

    private FinalArray getTokens(String s) {
		// The text is read by a new DefineTokenizer with this environment, and tokens are
		// collected up to, but not including, the type 1 token.
		Tokenizer stok = new DefineTokenizer(new BasicTokenizer(s), environment);
		Array tokens = new Array();
        while (stok.getType() != 1) {
			TokenObject tobj = getTokenObject(stok);
			tokens.add(tobj);
			stok.test();
        }
        return tokens.makeFinal();
    }
}
