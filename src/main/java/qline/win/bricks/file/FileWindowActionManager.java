/*
 * Carries out the file chooser's commands on the folder shown: creating and deleting entries,
 * moving up, switching view, opening and adding favourite folders, and validating the path to
 * return. It shares the window's ParamControl, reading the current folder and selected file name
 * from it and writing currentFolderParam and rootFolder, then asks FoldersImage to refresh.
 * Dialogs are centred on or parented to the owning window. Favourites are kept in the
 * FAVOURITE_PATH table through a transaction.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Point;

public class FileWindowActionManager {

    private Window parentWindow;
    
    private FoldersImage foldersImage;

    private ParamControl paramControl;
    
    private PropertiesFileEngine propEngine;
    
    public FileWindowActionManager(Window parentWindow,FoldersImage foldersImage,
            PropertiesFileEngine propEngine,ParamControl paramControl){

        this.parentWindow=parentWindow;
        this.foldersImage=foldersImage;
        this.paramControl=paramControl;
        this.propEngine=propEngine;
    }
    
    /**
     * The dialog receives this manager; acceptNewFolder is the method that creates a folder from a
     * name.
     */
    public void newFolder(){
        NewFolderWindow nfw=new NewFolderWindow(this);
        nfw.runCenter(parentWindow);
    }
    
    /**
     * An empty name is ignored. The path is the current folder name, a slash and the new name; if
     * mkdir fails a message is shown and the list is not refreshed.
     */
    public void acceptNewFolder(String newFolderName){
        if (newFolderName.equals("")) return; //$NON-NLS-1$
        
        boolean create=FileManager.mkdir(paramControl.getCurrentFolderName()+'/'+newFolderName);
        
        if (!create){
            MessageWindow mw=new MessageWindow(
                    Application.app.translate("QLINE","Uwaga"), //$NON-NLS-1$
                    Application.app.translate("QLINE","Nie mogę utworzyć katalogu o nazwie :")+newFolderName, //$NON-NLS-1$ //$NON-NLS-2$
                    MessageWindow.STYLE_OK);
            mw.runCenter(parentWindow);
            return;
        }
        
        foldersImage.refreshFileList();
    }
    
    public void deleteFolder(){
 
        // Uses the selected name, or an empty string when none is set, and stops on an empty name
        // or a missing current folder.
        String fileName=paramControl.fileParam.getString(""); //$NON-NLS-1$
        
        if (fileName.equals("")) return; //$NON-NLS-1$
        
        String currentFolder=paramControl.getCurrentFolderName();
        if (currentFolder==null) return;
        
        // Joined with no separator added, so the current folder name is used as it stands, e.g.
        // "/data/" and "old" give "/data/old".
        String file=currentFolder+fileName;
        
        File f=new File(file);
        
        String s1=Application.app.translate("QLINE","katalog "); //$NON-NLS-1$ //$NON-NLS-2$
        String s2=Application.app.translate("QLINE","plik "); //$NON-NLS-1$ //$NON-NLS-2$
        
        // First confirmation; isDirectory picks whether the message names a directory or a file.
        MessageWindow mw=new MessageWindow(
                Application.app.translate("QLINE","Uwaga"), //$NON-NLS-1$ //$NON-NLS-2$
                Application.app.translate("QLINE","Czy usunąć ")+(f.isDirectory()?s1:s2)+ //$NON-NLS-1$ //$NON-NLS-2$
                Application.app.translate("QLINE"," o nazwie :")+f.getName()+" ?", //$NON-NLS-1$ //$NON-NLS-2$
                MessageWindow.STYLE_YES_NO,MessageWindow.NO);

        mw.runCenter(parentWindow);
        // A result of MessageWindow.NO cancels the deletion.
        if (mw.getResult()==MessageWindow.NO) return;
        
        // A non-empty directory needs a second confirmation before the deletion goes ahead.
        if (f.isDirectory() && f.getList().getSize()>0){
            MessageWindow mw1=new MessageWindow(
                    Application.app.translate("QLINE","Uwaga"), //$NON-NLS-1$ //$NON-NLS-2$
                    Application.app.translate("QLINE","Katalog zawiera podkatalogi lub pliki. Czy kontynuować operacje usuwania ?"), //$NON-NLS-1$ //$NON-NLS-2$
                    MessageWindow.STYLE_YES_NO);
            mw1.runCenter(parentWindow);
            if (mw1.getResult()==MessageWindow.NO) return;
        }
        
        // The wait notice covers only the FileManager.delete call and is hidden before the list
        // refreshes.
        ModalInfoWindow mi=Application.app.showModalInfo(parentWindow,Application.app.translate("QLINE","Proszę czekać"), //$NON-NLS-1$ //$NON-NLS-2$
                Application.app.translate("QLINE","Trwa usuwanie")); //$NON-NLS-1$ //$NON-NLS-2$

        FileManager.delete(f);
        
        Application.app.hideModalInfo(mi);
        
        foldersImage.refreshFileList();
    }
    
    /**
     * Toggles between view 1 and view 0; any value other than 1 becomes 1.
     */
    public void changeView(){
        if (foldersImage.getViewType()==1)
            foldersImage.setViewType(0);
        else
            foldersImage.setViewType(1);
    }
    
    public void showFavourites(){
        
        BrowserTabDefBlock btdf=
            new BrowserTabDefBlock(Application.app.getTabDefinitionBlock("FAVOURITE_PATH_BROW")); //$NON-NLS-1$

        BrowserWindow bw=new BrowserWindow(btdf,null);
        bw.runAtPoint(parentWindow,new Point(100,20));
    }
    
    public void folderUp(){
        
        File f=(File)paramControl.currentFolderParam.get();
        
        // At a folder without a parent nothing changes, but the list still reloads.
        if (f.hasParent()) paramControl.currentFolderParam.set(f.getParent());
        
        foldersImage.refreshFileList();
    }
    
    public void addFavourite(){
        if (paramControl.currentFolderParam.get()==null)
            return;
        
        String currentPath=((File)paramControl.currentFolderParam.get()).getCanonicalPath();
        
        // A trailing slash is added so the stored path has one form for the duplicate search
        // whether or not the canonical path already ended in one.
        if (!currentPath.endsWith("/")){
            currentPath+='/';
        }
        
        boolean acceptTransaction=true;
        
        Transaction trans=null;
        
        Table t=null;
        
        try {
            
            trans=Application.app.getBaseTabDefBlock("FAVOURITE_PATH").getBaseNode().createTransaction();
            t=trans.openTable("FAVOURITE_PATH",Array.createArray("PATH","ID")); //$NON-NLS-1$
            
            Record record=new Record();
            
            record.put("DESC",""); //$NON-NLS-1$ //$NON-NLS-2$
            record.put("PATH",currentPath); //$NON-NLS-1$
            
            // A found record means the folder is already a favourite, so only a notice is shown.
            // Otherwise the edit window starts in insert mode with the prefilled record, and a row
            // is added only if it returns a record.
            if (t.search(record,1)){
                Application.app.messageBox(Window.getModalParentFromWindow(parentWindow),
                        Application.app.translate("QLINE","Uwaga"), //$NON-NLS-1$ //$NON-NLS-2$
                        Application.app.translate("QLINE","Ten katalog jest już w ulubionych katalogach."), //$NON-NLS-1$ //$NON-NLS-2$
                        MessageWindow.STYLE_OK);
                
            }
            else{
                
                TabDefinitionBlock tabDef=Application.app.getTabDefinitionBlock("FAVOURITE_PATH_EDIT"); //$NON-NLS-1$

                RecordEditWindow recEd=new RecordEditWindow(new RecordEditTabDefBlock(tabDef),false,RecordEditWindow.EDIT_STATUS_INSERT);
                recEd.setRecord(record);
                recEd.runCenter(parentWindow);
                
                if (recEd.getResult()!=null){
                    t.add(t.newRecord(recEd.getResult()));
                }
            }
            
            
        }
        catch(Exception e){
            // Any exception, including from creating the transaction or the edit window, marks the
            // transaction for refusal and shows the exception text.
            acceptTransaction=false;
            Application.app.messageBox(Window.getModalParentFromWindow(parentWindow),
                    Application.app.translate("QLINE","Błąd"), //$NON-NLS-1$ //$NON-NLS-2$
                    e.toString(),
                    MessageWindow.STYLE_OK);
        }
        finally{
            // The table is disposed first, then the transaction is accepted or refused and
            // disposed. acceptTransaction is false only after an exception, so a duplicate or a
            // cancelled edit still accepts and still calls saveTable.
            if (t!=null) t.dispose();
            if (trans!=null){
                if (acceptTransaction)
                    trans.acceptTransaction();
                else
                    trans.refuseTransaction();
                
                trans.dispose();
            }
            if (acceptTransaction){
                propEngine.saveTable();
            }
        }
    }
    
    /**
     * Returns the chosen path, or null after showing an error. File windows require a
     * non-directory, existing unless the window saves. Directory windows return the folder
     * unchecked.
     */
    public String openCurrentFile(){
        
        // Follows the engine's absolute-result setting; for a directory window this value is
        // returned as it is.
        String resultFolder=paramControl.getResultFolder(propEngine.isAbsoluteResult());
        
        if (!propEngine.isDirectoryWindow()){
             
            // The file name is appended to the result folder as it is, and save windows skip the
            // existence test so a new name can be returned.
            String s=resultFolder+paramControl.fileParam.getString(""); //$NON-NLS-1$
            File f=new File(s);
            
            if ( !f.exists() && !propEngine.isSaveWindow() ){
                 
                Application.app.messageBox(Window.getModalParentFromWindow(parentWindow),
                        Application.app.translate("QLINE","Błąd"), //$NON-NLS-1$ //$NON-NLS-2$
                        Application.app.translate("QLINE","Podana ścieżka\n%s\nnie istnieje",s), //$NON-NLS-1$ //$NON-NLS-2$
                        MessageWindow.STYLE_OK);
                return null;
            }
            else if ( f.isDirectory() ){
 
                String mess=Application.app.translate("QLINE",
                    "Podana ścieżka\n%s\nwskazuje katalog",s); //$NON-NLS-1$

                // The directory check applies to save windows too.
                Application.app.messageBox( Window.getModalParentFromWindow(parentWindow),
                        Application.app.translate("QLINE","Błąd"), //$NON-NLS-1$ //$NON-NLS-2$
                        mess,
                        MessageWindow.STYLE_OK);
                return null;
            }
            
            return s;
        }
        else{
            return resultFolder;
        }
    }
 
    /**
     * An unset index is ignored; otherwise the disk string at the index, read with getInt(0),
     * becomes the root folder.
     */
    public void changeRootFolder(){
        if (paramControl.indexRootFolder.get()==null) return;
        paramControl.rootFolder.set(new File(propEngine.getDiskList().getString(paramControl.indexRootFolder.getInt(0))));
    }
}
