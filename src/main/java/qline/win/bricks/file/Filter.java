/*
 * Decides which folder entries a chooser lists for one mask text such as "Text (*.txt;*.log)". The
 * constructor takes the patterns between the first "(" and the first ")", split at ";" and
 * trimmed. getFilterList keeps folders first, then the files that accept matches against any
 * pattern.
 */
package qline.win.bricks.file;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class Filter{ 
   
   private Array skipy;  
   private boolean dirWindow;
   private String mask;
   
   public Filter(String maska,boolean dWindow){
       dirWindow=dWindow;
       mask=new String(maska);
       String pom;
       skipy=new Array();
       int b=maska.indexOf("("); //$NON-NLS-1$
       // Without parentheses skipy stays empty, so accept rejects every name and only the default
       // mask text lets files through.
       if (b<0) return;
       int l=maska.indexOf(")"); //$NON-NLS-1$
       if (l<0) return;
       maska=maska.substring(b+1,l);
       
       // An empty piece, as in "(;*.txt)", is stored as an empty pattern, and accept treats it as
       // matching every name.
       while(!maska.equals("")){ //$NON-NLS-1$
           int i=maska.indexOf(";"); //$NON-NLS-1$
           if (i<0){
               pom=maska;
               maska=""; //$NON-NLS-1$
           }
           else{
               pom=maska.substring(0,i);
               maska=maska.substring(i+1);
           }
           pom=pom.trim();
           skipy.add(pom);
       }
   }
 
   private boolean accept(String plik){
       
       boolean wynik=false,b=false;
       int k;
       String pom,sub,maska;
       boolean g=false;
       
       // Only the part after the last slash is matched. A name without a dot gets one appended, so
       // "*.*" also matches it: "readme" becomes "readme.".
       while(plik.indexOf("/")>=0){plik=plik.substring(plik.indexOf("/")+1);} //$NON-NLS-1$ //$NON-NLS-2$
       
       if (plik.indexOf(".")<0){ //$NON-NLS-1$
           plik=plik.concat("."); //$NON-NLS-1$
       }
       
       for(int i=0;i<skipy.getSize();i++){
           pom=plik;
           // wynik gathers the results of earlier patterns, and b holds this pattern's result,
           // cleared as soon as a piece fails.
           wynik=wynik | b;
           b=true;
           maska=(String)skipy.get(i);
           
           while(maska.length()>0){
               g=false;
               while(maska.startsWith("*")){maska=maska.substring(1);g=true;} //$NON-NLS-1$
               k=maska.indexOf('*');
               if (k<0)
                   sub=maska;
               else
                   sub=maska.substring(0,k);
               
               // After a star a piece may occur anywhere in the rest of the name; otherwise it
               // must start it. For "*.txt" and "a.txt", ".txt" is found at 1 and both strings end
               // up empty, which is a match.
               if (g){
                   k=pom.indexOf(sub);
               }
               else{
                   if (!pom.startsWith(sub))
                       k=-1;
                   else
                       k=0;
               }    
               
               if (k<0){
                   maska="";  //$NON-NLS-1$
                   b=false;
               }    
               else{
                   pom=pom.substring(k+sub.length());
                   maska=maska.substring(sub.length());
               }
               
           } 
           
           
       }
       
       return wynik | b;
   }
  
   public ReadOnlyArray getFilterList(ReadOnlyArray list){
       Array result=new Array(),folders=new Array();
       Element fileObj;
       
       for(int i=0;i<list.getSize();i++){
           fileObj=(Element)list.get(i);
           
           if (fileObj.isFolder())
               folders.add(fileObj);
           else
               if ((!dirWindow) &&
                     (accept(fileObj.getName()) ||
                      (mask.equals(FileWindow.DEFAULT_MASK_STRING)) ) ){
                 result.add(fileObj);
           }
       }
      
      if (dirWindow) return folders;
      
      // Inserting folders at 0 from the last one down keeps their original order ahead of the
      // files.
      for(int i=folders.getSize()-1;i>=0;i--){
          result.insert(0,folders.get(i));
      }
      
      return result;
   }
}
