/*
 * Turns a thtml template file into an output file. generatePos first decodes the source with
 * srcStandard and parses it into a tree. It then opens the destination encoded with dstStandard
 * and wraps that writer according to printParams. Finally it fills a THTMLContext with variables
 * and evaluates the tree into the writer. The setters for encodings, margin, frame and printer
 * change fields that generatePos reads, so they must be called before it to affect that run.
 */
package qline.thtml;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.Config;
import qline.config.StringRepresentationMaker;
import qline.config.StringRepresentationTrigger;
import qline.config.StringRepresentationTriggerResult;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.io.EmptyLineWriter;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.FrameWriter;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.LeftMarginWriter;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

/**
 * Generuje plik wynikowy z szablonu thtml, z uwzględnieniem
 * kodowania oraz parametrów wydruku (lewy margines, ramka).
 */
public class THTMLPrinter {
    /**
     * Both converters stay at DEFAULT until the setters replace them. dstStandard also goes into
     * the evaluation context.
     */
    private CharToByteConverter dstStandard=CharToByteConverter.DEFAULT; /*Standard docelowy domyślne*/
    private ByteToCharConverter srcStandard=ByteToCharConverter.DEFAULT; /*Standard źródłowy domyślne*/

    /** tablca parametrów, które są do wydruku */
    private Record printParams=new Record();
    
    /** Nazwa zmiennej, w której jest bieżący rekord listy */
    public static final String CURREC_VARIABLE="CURREC";
    
    /** zbuforowany strumień wyjściowy dla drukarki */
    private Writer wri;
    /**
     * Zwraca konwerter bayty'znaki
     */

public static ByteToCharConverter getByteToCharConverter(String code){
    // Matching is exact and case-sensitive, so null, "cp1250" or any unknown name all give
    // DEFAULT.
    if (code==null) return ByteToCharConverter.DEFAULT;
    if (code.equals("CP1250")) return ByteToCharConverter.CP1250; 
    if (code.equals("ISO_8859_2"))return ByteToCharConverter.ISO_8859_2;
    if (code.equals("LATIN2")) return ByteToCharConverter.LATIN2;
    if (code.equals("MAZOVIA")) return ByteToCharConverter.MAZOVIA;
    return ByteToCharConverter.DEFAULT;
}

/**
 * Same lookup as the decoder side, with one extra name, BEZ_POLSKICH, which exists only for
 * output.
 */
public static CharToByteConverter getCharToByteConverter(String code){
    if (code==null) return CharToByteConverter.DEFAULT;
    if (code.equals("CP1250")) return CharToByteConverter.CP1250; 
    if (code.equals("ISO_8859_2"))return CharToByteConverter.ISO_8859_2;
    if (code.equals("LATIN2")) return CharToByteConverter.LATIN2;
    if (code.equals("MAZOVIA")) return CharToByteConverter.MAZOVIA;
    if (code.equals("BEZ_POLSKICH")) return CharToByteConverter.BEZ_POLSKICH;
    return CharToByteConverter.DEFAULT;
}
    /**
     * Konktruktor
     */
    public THTMLPrinter(){
    }
    
    public void generatePos(
            String src
            ,String dst
            ,ReadOnlyRecord vars
            ,Transaction tr
            ,BrowserWindow bw) {

        // utworzenie katalogu na plik docelowy
        dst=dst.replace('/','/');
        // When the path has a parent, the missing directories are created so that the output
        // stream can create the file. For example, "out/rep/a.html" creates out/rep.
        File f = new File(dst);
        if (f.hasParent()) { 
            f=f.getParent();
            f.mkdirs();
        }
        File srcf =new File(src);
        InputStream in = new FileInputStream(src);
        in = new BufferedInputStream(in);
        //Builder analyser
        THTMLInitPrinterTriggerResult res=THTMLInitPrinterTrigger.trigger. createTHTMLExecutors(src,dst,vars,tr);
        THTMLBuilder builder;
        THTMLEvaluator eval;
        if (res==null) {
            builder= new THTMLBuilder();
            eval=new THTMLEvaluator(null);
        } else {
            builder=res.builder;
            eval=res.evaluator;
        }
        // The analyser reads through srcStandard and is also given the directory of the source
        // file's absolute path.
        THTMLAnalyser anal=new THTMLAnalyser(new InputStreamReader(in,srcStandard),new File(srcf.getAbsolutePath()).getParent().getPath());
        THTMLTree tree=null;
        // A parse failure is printed and handed to anal.error. The finally block disposes the
        // analyser whether parsing succeeded or not.
        try {    
            tree=THTMLTree.buildTreeLine(anal,builder);
        } catch (Throwable e) {
            e.printStackTrace();
            anal.error(e+"");
        } finally {
            anal.dispose();
        }
        // The destination is opened with append false, so each run overwrites it. wri is then
        // reassigned to each wrapper in turn: LeftMarginWriter only when a LeftMargin key exists,
        // then EmptyLineWriter always, then FrameWriter outermost when Frame is non-zero.
        wri=new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(dst,false)),dstStandard);
        try {
        // Jeżeli jest ustawiony LeftMargin
        if (printParams.get("LeftMargin")!=null) wri=new LeftMarginWriter(wri,printParams.getInt("LeftMargin"));
        // skrob pustych linie
        wri=new EmptyLineWriter(wri);
        // Jezeli ustawiona ramka to ustawic zawijaca
        
        if (printParams.get("Frame")!=null && printParams.getInt("Frame")!=0)
            wri=new FrameWriter(wri,printParams.getInt("Frame"));

        // dobra to zróbmy standardowy kontext
        THTMLContext context = new THTMLContext(new Record(),tr,builder.getProcedureTable(),eval );
        // The context starts with an empty variable record plus the transaction, the builder's
        // procedure table and the evaluator.
        context.setDstStandard(dstStandard);
        // The string representation maker is based on the USERS table definition. The trigger may
        // supply its own maker; otherwise a default one is built from that definition.
        TabDefinitionBlock anytabdef=Application.app.getBaseTabDefBlock("USERS").getTabDefinitionBlock();
        StringRepresentationTriggerResult srres= StringRepresentationTrigger.trigger.getStringRepresentationMaker(anytabdef);
        StringRepresentationMaker maker;
        if (srres!=null) maker= srres.maker;
        else maker=new StringRepresentationMaker(anytabdef);
        
        context.setStringRepresentationMaker(maker);
        context.setPrintParams(printParams.makeFinal());
        // The order matters. Browser variables are defined first, then the caller's variables, and
        // only then does setCurrentRecord read CURREC. That way CURREC can come from either
        // source.
        setStdVars(context,bw);
        setVars(context,vars);
        setCurrentRecord(context);
        // Output passes through the whole wrapper chain built above.
        tree.evalTree(wri,context);
        
        } finally {
        // The writer is closed here once the tree has been written, or when writing it fails.
        closeWriter();
        }

    }
    
    /**
     * Closes whatever wri points to, which after generatePos is the outermost wrapper. It needs
     * generatePos to have assigned wri first.
     */
    public void closeWriter() {
        wri.close();
    }

    /**
     * Without a browser nothing is defined here. CURREC is defined only when the browser's table
     * has a current record, as a pair of that table's definition and the record.
     */
    private void setStdVars(THTMLContext context,BrowserWindow bw) {
        if (bw==null) return;
        context.defineVar("CURORDER",bw.getTable().getOrder());
        context.defineVar("CURTABNAME",bw.getBaseTableName());
        context.defineVar("ENTRYBROWSER",bw);
        if (!bw.getTable().isCurrent()) return;
        FinalRecord rr = bw.getTable().get();
        TabDefinitionBlock dtdb = Application.app.getBaseTabDefBlock(bw.getBaseTableName()).getTabDefinitionBlock();
        context.defineVar(CURREC_VARIABLE,new Pair(dtdb,rr));
    }
    
    
        /**
     * Jeżeli w kontekście jest zmienna CURREC (para definicja tabeli, rekord),
     * to ustawia ją w kontekście jako bieżącą definicję tabeli i bieżący rekord.
     */
    private void setCurrentRecord(THTMLContext context) {
        // The variable is expected to be a Pair with the table definition on the left and the
        // record on the right. The casts depend on that shape.
        if (context.hasVar(CURREC_VARIABLE)) {
            Pair pair=(Pair)context.getVar(CURREC_VARIABLE);
            TabDefinitionBlock tabdef=(TabDefinitionBlock)pair.getLeft();
            ReadOnlyRecord rrec=(ReadOnlyRecord)pair.getRight();
            context.setCurrentTabDef(tabdef);
            context.setRecord(rrec);
        }
    }
    
    /**
     * Definiuje w kontekście zmienne z pól rekordu
     */
    private void setVars(THTMLContext context,ReadOnlyRecord rec ){
        // A null record adds nothing. Otherwise every field name becomes a context variable
        // holding that field's value.
        if (rec==null) return;
        ReadOnlyArray vars=rec.getFields();
        for(int i =0 ; i< vars.getSize() ; i++) {
            context.defineVar(vars.getString(i),rec.get(vars.getString(i)));
        }
    }
        
    /**
     * Takes effect on the next generatePos, when the source reader is created.
     */
    public void setSrcStandard(ByteToCharConverter srcStandard){
        this.srcStandard=srcStandard;
    }
    
    /**
     * Takes effect on the next generatePos, for both the output writer and the context.
     */
    public void setDstStandard(CharToByteConverter dstStandard){
        this.dstStandard=dstStandard;
    }
    
    /**
     * Do ustawiania parametów drukowania :)
     */
    public void setPrintParams(FinalRecord printParams) {
        // Null gives an empty record. In both cases later calls to setLeftMargin, setFrame and
        // setPrintCodesAndPrinter put their keys into this record.
        if (printParams == null)
            this.printParams = new Record();
        else
            this.printParams = new Record(printParams);
    }
    
    /**
     * Ustawia za żednym razem parametry i codes :)
     */
    public void setPrintCodesAndPrinter(String printer){
        // A null printer leaves the parameters unchanged. Otherwise drivers.cfg is read on every
        // call, and the printer name and its sub-record from that file are stored.
        if (printer==null) return;
        FinalRecord params  =(FinalRecord)Config.read("standard/printers/drivers.cfg");
        printParams.put("CurrentPrinter",printer);
        printParams.put("Printers",params.getFinalRecord(printer));
    }
    
    /**
     * Ustawia LeftMargin
     */
    public void setLeftMargin(int margin){
        // The mere presence of this key makes generatePos add a LeftMarginWriter.
        printParams.put("LeftMargin",margin);
    }
    
    /**
     * frameStyle
     */
    public void setFrame(int frameStyle){
        // A value of 0 means no frame, since generatePos adds a FrameWriter only for non-zero
        // values.
        printParams.put("Frame",frameStyle);
    }
}
