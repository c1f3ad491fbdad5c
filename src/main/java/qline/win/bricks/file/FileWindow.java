/*
 * Builds a window for choosing a file or a directory and keeps the chosen path for the caller. The
 * constructor creates one ParamControl and shares it with PropertiesFileEngine, FoldersImage,
 * FileWindowActionManager and BarManager, so folder and root changes made through one are seen by
 * the others. Double click and F10 run open, which asks the action manager for a valid path,
 * stores it and closes; Escape closes with the result left null. While attached to a root the
 * window registers a favourites browser trigger; on removal it unregisters it and saves the
 * current folder under LastPath.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.triggers.CreateBrowserTriggerSelector;
import qline.io.File;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.win.Win;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class FileWindow extends ClosableWindow{
    
    /**
     * Filter compares the whole mask text against this constant to let every file through, so
     * changing the text changes which masks show all files.
     */
    public static final String DEFAULT_MASK_STRING="All files (*.*)"; //$NON-NLS-1$
    
 
    private static final int VERT_SCROLLBAR_VALUE=Win.DEFAULT_UNIT.getH();
    private static final int HORIZ_SCROLLBAR_VALUE=Win.DEFAULT_UNIT.getW();

 
    
    /**
     * Handle from TriggerManager.register in _doRootSet, kept so _doRootRemove can unregister the
     * same plugin.
     */
    private TriggerPluginHandle bmHand;
    
    protected ParamControl paramControl;
    
    private FileWindowActionManager actionManager;
    private FoldersImage folderImage;
    private PropertiesFileEngine engine;
    
    private MethodProc  openProc=new MethodProc(this,"open"),
                        refuseProc=new MethodProc(this,"_runClose");
    
    /**
     * Stays null until open accepts a path, so a window closed with Escape reports no choice.
     */
    private String result=null;
    
    public FileWindow(String path,ReadOnlyArray maskaArray,int sortModeType,Window parent){
        super("FileWindow",parent);
        
        paramControl=new ParamControl();
        engine=new PropertiesFileEngine(getContext(),maskaArray,path,sortModeType);
        // Must run before resetRootAndCurrentFolder, which reads the current folder from
        // paramControl and the disk list from the engine.
        engine.initParams(paramControl);
        
        resetRootAndCurrentFolder(); 

        folderImage=new FoldersImage(paramControl,engine.getFilterList());
        
        actionManager=new FileWindowActionManager(this,folderImage,engine,paramControl);
        
        folderImage.setDoubleMouseClickProc(openProc);        
       
        folderImage.setFolderUpProcProc(
                new MethodProc(actionManager,"folderUp"));
        
        folderImage.setWindowDirType(engine.isDirectoryWindow());
        
        final SerialPanel sp=new SerialPanel(SerialPanel.HORIZ); 
  
        BarManager bar=new BarManager(this,paramControl,actionManager,engine);
        
        sp.add(bar.getTopBar());
        
        sp.add(bar.getFolderBar());
       
        ScrollPanel scp=new ScrollPanel(folderImage,3);
      
        scp.setHorizScrollBarValue(HORIZ_SCROLLBAR_VALUE);
        
        scp.setVertScrollBarValue(VERT_SCROLLBAR_VALUE);
 
        folderImage.setValueY(scp.getValueY());
        
        final PrefSizePanel psp=new PrefSizePanel(scp,420,140);
        
        sp.add(new Panel3d(psp,Graph3d.LOWERED_TOOLBAR,2));
 
        sp.add(bar.getBottomBar(engine.getFilterList(),engine.isDirectoryWindow()));

        frame.setChild(sp);
       
        // Registered after resetRootAndCurrentFolder has set the index, so only later root
        // selections go through changeRootFolder.
        paramControl.indexRootFolder.addChangeProc(new MethodProc(actionManager,"changeRootFolder")); //$NON-NLS-1$

        folderImage.refreshFileList();
       
        if (engine.isDirectoryWindow())
            setTitle(Application.app.translate("QLINE", "Wybierz katalog")); //$NON-NLS-1$
        else
            setTitle(Application.app.translate("QLINE", "Wybierz plik")); //$NON-NLS-1$
        
        // F10 accepts like a double click; Escape closes through _runClose without setting a
        // result.
        frame.addKeyShortcut(new KeyShortcut(0,Input.VK_F10),openProc);
        frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),refuseProc);
            
        frame.setEntryFocus(folderImage.getKeyClient());
 
        addRootSetProc(new MethodProc(this,"_doRootSet")); //$NON-NLS-1$
        
        addRootRemoveProc(new MethodProc(this,"_doRootRemove")); //$NON-NLS-1$
    }
     
    
    public FileWindow(String path,ReadOnlyArray maskaArray,int sortModeType){
        this(path,maskaArray,sortModeType,(Window)null);
    }
    
    public FileWindow(String path,ReadOnlyArray maskaArray){
        this(path,maskaArray,0);
    }
   
    public String getResult(){
        return result;
    }
    
    /**
     * When openCurrentFile rejects the path it has already shown an error, and the window stays
     * open.
     */
    public void open(){
        String fileName=actionManager.openCurrentFile();
        if (fileName!=null)
        {
            result=fileName;
            _runClose();
        }
    }
    
    private ReadOnlyArray getDefaultMask(){
        return Array.createOneElementArray(DEFAULT_MASK_STRING);
    }
    
    
    /**
     * Selects the disk whose root holds the current folder; if that root is not in the disk list,
     * the index keeps its previous value.
     */
    private void resetRootAndCurrentFolder(){
        String currentRoot=FileManager.getRootFolder(paramControl.getCurrentFolder());
        int index=engine.getDiskList().find(currentRoot);
        if (index>=0 && index<engine.getDiskList().getSize())
            paramControl.indexRootFolder.set(index);
    }
    
    /**
     * Resyncs the root index first, then sets rootFolder from the canonical path of f and reloads
     * the image from the root.
     */
    public void setFolder(File f){
        paramControl.currentFolderParam.set(f);
        resetRootAndCurrentFolder();
        paramControl.rootFolder.set(new File(f.getCanonicalPath()));
        folderImage.refreshRoot();
    }          
    
    public void _doRootSet(){
        bmHand=TriggerManager.register(
                new CreateBrowserTriggerSelector("FAVOURITE_PATH_BROW"),  //$NON-NLS-1$
                new CreateFavouriteBrowserTriggerPlugin(this)
                ,false);
    }
    
    /**
     * Undoes _doRootSet and, when a current folder name exists, saves it through the engine as a
     * one-field LastPath record.
     */
    public void _doRootRemove(){
        TriggerManager.unregister(bmHand);
        String folderName=paramControl.getCurrentFolderName();
        if (folderName!=null){
            Record r=Record.createOneElementRecord("LastPath",folderName); //$NON-NLS-1$
            engine.save(r); 
        }
    }
}
