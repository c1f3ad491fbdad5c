/*
 * Wraps a record of mail-account settings and reads each setting by key, defaulting to an empty
 * string or zero when a key is absent. The sender InternetAddress is built once in the constructor
 * from the full address and the full name. A flag decides whether the outgoing login uses its own
 * keys or reuses the incoming ones. toRecord copies the ten known keys into a frozen record.
 */
package qline.email;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.InternetAddress;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class EMailAccount
{
  private static final String PARAM_FULLNAME = "FULLNAME";
  private static final String PARAM_FULLADDR = "FULLADDR";
  private static final String PARAM_NAME_IN = "NAME_IN";
  private static final String PARAM_PASS_IN  = "PASS_IN";
  private static final String PARAM_SERVER_IN = "SERVER_IN";
  private static final String PARAM_NAME_OUT = "NAME_OUT";
  private static final String PARAM_PASS_OUT = "PASS_OUT";
  private static final String PARAM_SERVER_OUT = "SERVER_OUT";
  private static final String PARAM_AUTH_OUT = "AUTH_OUT";  
  private static final String PARAM_IDENTITY_AS_IN_OUT = "IDENTITY_AS_IN_OUT";
  /**
   * The ten setting keys, which toRecord uses as the list of fields to copy.
   */
  private FinalArray allfields;
  private ReadOnlyRecord params;
  private InternetAddress senderAddress;
 
  public EMailAccount(ReadOnlyRecord params)
  {    
      this.params = params; 
      
      Array arr = new Array();    
      arr.add(PARAM_FULLNAME);
      arr.add(PARAM_FULLADDR);  
      arr.add(PARAM_NAME_IN);
      arr.add(PARAM_PASS_IN);
      arr.add(PARAM_SERVER_IN);
      arr.add(PARAM_NAME_OUT);
      arr.add(PARAM_PASS_OUT);
      arr.add(PARAM_SERVER_OUT);
      arr.add(PARAM_AUTH_OUT);
      arr.add(PARAM_IDENTITY_AS_IN_OUT);
      allfields = arr.makeFinal();
      
      try
      {
      	 // The address is built only here. If encoding the personal name fails, it is left null,
      	 // and getSenderAddress then returns that null.
      	 senderAddress = new InternetAddress(getFullAddress(),getFullName());      	
      	}catch (UnsupportedEncodingException e)
      {
      senderAddress = null;
      	}
      
	}
     
  public String getFullName()
  {
      return params.getString(PARAM_FULLNAME, "");
  }

  public String getFullAddress()
  {
      return params.getString(PARAM_FULLADDR, "");
  }
  
  public InternetAddress getSenderAddress()
  {
  	return senderAddress;
  }
          
  /**
   * Only AUTH_OUT equal to 1 enables authorisation; a missing key reads as 0.
   */
  public boolean hasAuthorisation()
  {
    if(params.getInt(PARAM_AUTH_OUT, 0)==1)
      return true;
    return false;
  }
   
  public String getInName()
  {
      return params.getString(PARAM_NAME_IN, "");
  }
   
  public String getInPassword()
  {
      return params.getString(PARAM_PASS_IN, "");
  }
   
  public String getInServer()
  {
      return params.getString(PARAM_SERVER_IN, "");
  }
  
  public String getOutName()
  {
    // A missing or zero IDENTITY_AS_IN_OUT selects the outgoing name, and any other value reuses
    // the incoming login. getOutPassword follows the same rule, while getOutServer always reads
    // SERVER_OUT.
    if(params.getInt(PARAM_IDENTITY_AS_IN_OUT, 0)==0)
      return params.getString(PARAM_NAME_OUT, "");
    else
      return params.getString(PARAM_NAME_IN, "");
  }
   
  public String getOutPassword()
  {
    if(params.getInt(PARAM_IDENTITY_AS_IN_OUT, 0)==0)
      return params.getString(PARAM_PASS_OUT, "");
    else
      return params.getString(PARAM_PASS_IN, "");
  }
   
  public String getOutServer()
  {
      return params.getString(PARAM_SERVER_OUT, "");
  }
     
  public FinalRecord toRecord()
  {
      Record rec = new Record();        
      params.copyTo(allfields,rec,allfields);
      return rec.makeFinal();
  }
  
}
