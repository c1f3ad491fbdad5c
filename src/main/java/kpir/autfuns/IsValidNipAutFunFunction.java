/*
 * Expression function that validates an identifier string and returns a boolean. An empty value is
 * accepted. Otherwise every character must be a digit or a hyphen, and exactly ten digits must
 * remain once hyphens are skipped. chechValid then checks the tenth digit against a weighted sum
 * of the first nine. Any exception on the way gives false instead of reaching the evaluator.
 */
package kpir.autfuns;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.config.ConfigExpressionTree;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunFunction;

public class IsValidNipAutFunFunction implements AutFunFunction
{
    /**
     * Returned by getId, so the expression name is defined in one place.
     */
    public static String IDENT = "isValidNip";
    
    public Object eval(ConfigExpressionTree cet, AutFunEvaluator eval, int editStatus)
    {
        Object obj = AutFunEvaluator.getFunArg(cet, 0).evalTree(eval);
        
          if(obj == null)
          {
              return new AutFunBool(false);
          }
        try
        {
            String s = obj.toString();
            String onlyNumbers = "";

            // An empty string counts as valid, so a blank field passes; only a null argument gives
            // false.
            if(s.equals(""))
            {
                return new AutFunBool(true);
            }
            for(int i = 0; i < s.length(); i++)
            {
                char sign = s.charAt(i);
                // One foreign character rejects the whole value at once. Hyphens are skipped, so
                // "123-456-32-18" collects the ten digits 1234563218.
                if (sign != '-' & (sign > '9' | sign < '0'))
                {
                    return new AutFunBool(false);
                }
                if(sign >= '0' & sign <= '9')
                {
                    onlyNumbers += sign;
                }
            }

            // Nine weighted digits plus one check digit make exactly ten.
            if(onlyNumbers.length() != 10)
            {
                return new AutFunBool(false);
            }
            if(chechValid(onlyNumbers))
            {
                 return new AutFunBool(true);
            }
            else
            {
                 return new AutFunBool(false);
            }
       } 
      catch(Throwable t)
       {
           // Any failure during the check is reported as an invalid value.
           return new AutFunBool(false);
       }
    }
    
    // Weighted sum of the first nine digits modulo 11 must equal the last digit
    private boolean chechValid(String onlyNumbers)
    {
        // The tenth digit is the expected check value.
        char c = onlyNumbers.charAt(onlyNumbers.length()-1);
        int cyfraKontrolna = Character.getNumericValue(c);
        int suma = 0;

        Array mnozniki = new Array();
        mnozniki.add(6);
        mnozniki.add(5);
        mnozniki.add(7);
        mnozniki.add(2);
        mnozniki.add(3);
        mnozniki.add(4);
        mnozniki.add(5);
        mnozniki.add(6);
        mnozniki.add(7);
        // Covers indexes 0 to 8, one per weight. For 1234563218 the sum is
        // 6+10+21+8+15+24+15+12+7=118, and 118 % 11 = 8 matches the last digit.
        for (int i = 0; i < onlyNumbers.length() - 1; i++)
        {
            int cyfra = Character.getNumericValue(onlyNumbers.charAt(i));
            suma = suma + cyfra * mnozniki.getInt(i);
        }
        // A remainder of 10 can never equal a single digit, so such values always fail.
        int x = suma % 11;
        if (x == cyfraKontrolna)
        {
            return true;	
        }				
        return false;
    }

    public String getId() {
        return IDENT;
    }
    
}
