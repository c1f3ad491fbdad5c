/*
 * Holds one token's type code, value and line description, taken either from a Tokenizer's current
 * position or given directly. It also carries a flag that callers can set to mark the token as a
 * file.
 */
package qline.config;

//wraps a single token read from Tokenizer
public class TokenObject
{
    private int tok_type;
    private Object tok_value;
    private String tok_lineDesc;
    private boolean isFile = false;
    public TokenObject(Tokenizer tk)
    {
        // Copies the tokenizer's current type, value and line description into this object's
        // fields at construction time.
        this(tk.getType(), tk.getValue(), tk.getLineDesc());
    }
    public TokenObject(int l_typ, Object l_val)
    {
    	this(l_typ, l_val, null);
    }
    public TokenObject(int l_typ, Object l_val, String lineDesc)
    {
	tok_type=l_typ;
	tok_value=l_val;
	tok_lineDesc = lineDesc;
    }
    public String toString()
    {
	return "Type:"+Tokenizer.getLeksType(tok_type)+" value:"+tok_value;
    }
    public int getType()
    {
    	return tok_type;
    }
    public Object getValue()
    {
    	return tok_value;
    }
    public String getIdent()
    {
	// Casts without checking the type, so a value that is not a String throws ClassCastException.
	return (String)tok_value;
    }
    public String getLineDesc()
    {
    	return tok_lineDesc;
    }
    public boolean isIdent(String value)
    {
	//8 - identifier token
	if(tok_type!=8) return false; 
	// Reached only for type 8; a null argument throws NullPointerException here.
	return value.equals(tok_value);
    }
    public void setIsFile()
    {
    	isFile = true;
    }
    public boolean getIsFile()
    {
    	return isFile;
    }
}
