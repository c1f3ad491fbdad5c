/*
 * Holds table names, field names, the editor screen and the multi-user flag read from an e-mail
 * parameter record. It can also build a field translation from the record's
 * ACCOUNT_DATA_TRANSLATION array. That translation is stored in two directions: TO_EMAIL as given,
 * and FROM_EMAIL with FROM and TO swapped. translateToEmail and translateToDataBase apply them
 * through a PrzepiszManager. The table accessors read their whole table layout from this object
 * after init has stored it.
 */
package qline.email.senderdata;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.tools.PrzepiszManager;

public class SenderAccountQconConfigObject
{
   private String defaultAccountBaseName;
   private String defaultAccountBaseUserField;
   private String defaultAccountField;
   
   
   private String userAccountsBaseName;
   private String userAccountsBaseUserField;
   private String userAccountsBaseAccountField;
   
   /**
    * Null when the parameters have no translation array; the translate methods then only make the
    * record final.
    */
   private PrzepiszManager pm;
   
   private String configScreenTab;
   
   /**
    * Taken from the caller, not from params; getEMailUser uses it to decide between NOUSER and the
    * application's user name.
    */
   private boolean multiusers;
   
   public static final String TRANSLATION = "ACCOUNT_DATA_TRANSLATION";
   public static final String DEFAULT_ACCOUNT_BASE_NAME = "DEFAULT_ACCOUNT_BASE_NAME";
   public static final String DEFAULT_ACCOUNT_BASE_USER_FIELD = "DEFAULT_ACCOUNT_BASE_USER_FIELD";
   public static final String DEFAULT_ACCOUNT_BASE_ACCOUNT_FIELD = "DEFAULT_ACCOUNT_BASE_ACCOUNT_FIELD";
   
   public static final String USER_ACCOUNTS_BASE_NAME = "USER_ACCOUNTS_BASE_NAME";
   public static final String USER_ACCOUNTS_BASE_USER_FIELD = "USER_ACCOUNTS_BASE_USER_FIELD";
   public static final String USER_ACCOUNTS_BASE_ACCOUNT_FIELD = "USER_ACCOUNTS_BASE_ACCOUNT_FIELD";

   public static final String CONFIG_SCREEN = "CONFIG_SCREEN";
   
   /**
    * Keys of the two translation sets inside the PrzepiszManager parameters.
    */
   private static final String TO_EMAIL = "TO_EMAIL";
   private static final String FROM_EMAIL = "FROM_EMAIL";
            
   public SenderAccountQconConfigObject(FinalRecord params, boolean multiusers)
   {
      FinalArray farr =  params.getFinalArray(TRANSLATION);
      if (farr == null)
      {
         pm = null;
      }
      else
      {
         Record pparams  = new Record();
         pparams.put(TO_EMAIL, farr);
         // An entry with FROM = MAIL and TO = ADDR stays as it is under TO_EMAIL and becomes FROM
         // = ADDR, TO = MAIL under FROM_EMAIL.
         pparams.put(FROM_EMAIL, revert(farr));
         pm = new PrzepiszManager(pparams.makeFinal());
      }
      // Missing keys leave the matching name null; nothing is checked here.
      defaultAccountBaseName = params.getString(DEFAULT_ACCOUNT_BASE_NAME);
      defaultAccountBaseUserField = params.getString(DEFAULT_ACCOUNT_BASE_USER_FIELD);
      defaultAccountField = params.getString(DEFAULT_ACCOUNT_BASE_ACCOUNT_FIELD);
      userAccountsBaseName = params.getString(USER_ACCOUNTS_BASE_NAME);
      userAccountsBaseUserField = params.getString(USER_ACCOUNTS_BASE_USER_FIELD);
      userAccountsBaseAccountField = params.getString(USER_ACCOUNTS_BASE_ACCOUNT_FIELD);
      configScreenTab = params.getString(CONFIG_SCREEN);
      this.multiusers = multiusers;
   }

   // swaps FROM and TO in every translation entry
   private FinalArray revert(FinalArray srcarr)
   {
      // Each entry is rebuilt as a new Record, swapped, and stored at the same index of dst.
      Array dst = new Array(srcarr);
      for (int i=0; i< srcarr.getSize(); i++)
      {
         Record rec = new Record(srcarr.getFinalRecord(i));
         String srcf = rec.getString("FROM");
         String dstf = rec.getString("TO");
         rec.put("FROM",dstf);
         rec.put("TO",srcf);
         dst.put(i,rec.makeFinal());
      }
      return dst.makeFinal();
   }

   public String getDefaultAccountBaseName()
   {
      return defaultAccountBaseName;
   }

   public String getDefaultAccountBaseUserField()
   {
      return defaultAccountBaseUserField;
   }

   public String getDefaultAccountField()
   {
      return defaultAccountField;
   }

   public String getUserAccountsBaseName()
   {
      return userAccountsBaseName;
   }

   public String getUserAccountsBaseUserField()
   {
      return userAccountsBaseUserField;
   }
   
   public String getUserAccountsBaseAccountField()
   {
      return userAccountsBaseAccountField;
   }

   public FinalRecord translateToDataBase(ReadOnlyRecord rec)
   {
      if (pm == null)
      {
         return rec.makeFinal();
      }
      // dst starts with all fields of rec, so fields without a FROM_EMAIL entry pass through to
      // the database record.
      Record dst = new Record(rec);
      pm.copy(FROM_EMAIL,rec,dst);
      return dst.makeFinal();
   }
   
   /**
    * Same scheme with the TO_EMAIL set, applied to rows read from the tables.
    */
   public FinalRecord translateToEmail(ReadOnlyRecord rec)
   {
      if (pm == null)
      {
         return rec.makeFinal();
      }
      Record dst = new Record(rec);
      pm.copy(TO_EMAIL,rec,dst);
      return dst.makeFinal();
   }

   public boolean multiUsersActive()
   {
      return multiusers;
   }
   
   /**
    * True whenever a user-accounts table name is configured; the parameter accessor passes this
    * flag to the params engine on every get and put.
    */
   public boolean multiUserAccountsActive()
   {
      if (getUserAccountsBaseName() != null)
      {
         return true;
      }  
      return false;
   }

   public String getConfigScreenTab()
   {
      return configScreenTab;
   }

}
