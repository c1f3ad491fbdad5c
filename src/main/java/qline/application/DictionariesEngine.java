/*
 * Translates strings through dictionaries kept as subdirectories of "dictionaries/", with one file
 * per context. Each dictionary has a HashTable that caches, per cut context name, an Array of
 * [key, translation] pairs, which getContextArray loads on first use. translate and appTranslate
 * read these pairs, and putTranslation replaces a pair and rewrites the whole context file.
 * dictNames index 0 is a placeholder for no dictionary, so a selected index i uses tables entry
 * i-1.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.config.Config;
import qline.io.BinaryFile;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStreamWriter;
import qline.qwindows.engine.HelpWindow;

public class DictionariesEngine{
    private Array tables;
    private int dictCount;
    private Array dictNames = new Array();
    private int selectedDict=0;
    private Array applicationBlocks;
    public DictionariesEngine(){
      tables=new Array();
      applicationBlocks=new Array();
      dictNames.add("brak");
      File f=new File("dictionaries/");
      if (f.exists()){
          for(int i=0;i<f.getList().getSize();i++){
              File sub=new File("dictionaries/"+f.getList().getString(i));
              if (sub.isDirectory()){
                  // tables stays aligned with dictNames shifted by one, because dictNames starts
                  // with the placeholder entry.
                  dictCount++;
                  dictNames.add(f.getList().getString(i));
                  tables.add(new HashTable());
              }
          }
      }else dictCount=0;
      int nr=dictNames.find("polskie");
      if (nr!=-1)setDictionary(nr);
    }
    public void setDictionary(int i){
       selectedDict=i;
    }
    public String appTranslate(String blockname,String pierwotny){
        if (applicationBlocks.find(blockname)==-1)applicationBlocks.add(blockname);
        String a=translate(blockname,pierwotny);
        // Returns the text after the first "$", or the whole string when there is none:
        // "menu$Open" gives "Open".
        return a.substring(a.indexOf("$")+1);
    }
    public Array getApplicationBlocks(){
        return applicationBlocks;
    }
    public String translate(String context,String pierwotny){
        String r=pierwotny;
        HelpWindow.cutContext(context,1);
        if (selectedDict>0){
        Array a=getContextArray(context);
           for (int i=0;i<a.getSize();i++){
              Array ar=(Array)a.get(i);
              if (ar.getString(0).equals(pierwotny)){r=ar.getString(1);}
           }
           // This is an identity test: r still holds the argument only when no pair matched, so
           // the unseen key is recorded in memory with a null translation.
           if (r==pierwotny){
                Array n=new Array();
                n.add(pierwotny);
                n.add(null);
                a.add(n);
            }        
           // A stub or a null translation falls back to the original text.
           if (r==null)return pierwotny;
           else return r;
        }else return r;
    }
    public int getDictNumber(){
    return selectedDict;
    }
    public Array getContextArray(String s){
      HashTable h=(HashTable)tables.get(selectedDict-1);
      String cont=HelpWindow.cutContext(s,1);
      Array a=(Array)h.get(cont);
      if (a==null){
        File f=new File("dictionaries/"+dictNames.get(selectedDict)+"/"+cont);
        a=new Array();
        if (f.exists()){
        // Loaded rows are copied into fresh pairs so they can be changed later; a missing file
        // leaves an empty array, and that array is cached too.
        ReadOnlyArray loaded=(ReadOnlyArray)Config.read("dictionaries/"+dictNames.get(selectedDict)+"/"+cont);
          for(int i=0;i<loaded.getSize();i++){
            String key = loaded.getArray(i).getString(0);
            String desc = loaded.getArray(i).getString(1);
            Array b=new Array();
            b.add(key);
            b.add(desc);
            a.add(b);
          }
        }
        h.put(cont,a);
      }
    return a;
    }
    public void putTranslation(String context,String key,String trans){
      // Expects the context to be loaded already by getContextArray or translate, otherwise h.get
      // yields null here.
      HashTable h=(HashTable)tables.get(selectedDict-1);
      String cont=HelpWindow.cutContext(context,1);
      Array a=(Array)h.get(cont);
      for(int i=0;i<a.getSize();i++){
         Array ar=(Array)a.get(i);
         // The i-- rechecks the index that the removal shifted into, so every duplicate of the key
         // is dropped.
         if (ar.getString(0).equals(key)){a.remove(i);i--;}
      }
      Array b=new Array();
      b.add(key);
      b.add(trans);
      a.add(b);
      // The whole pair array is written back, overwriting the context file.
      OutputStreamWriter out=new OutputStreamWriter(new FileOutputStream(new BinaryFile("dictionaries/"+dictNames.get(selectedDict)+"/"+cont,2),0L));
      Config.writeObject(out,a);
    }

  public Array getDictNames(){
    return dictNames;
  }

}
