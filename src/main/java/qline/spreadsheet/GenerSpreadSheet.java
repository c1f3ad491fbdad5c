/*
 * Runs as a menu action that builds an .xls file from a script. It reads the script named by the
 * SRC argument, asks where to save, and compiles the script. It fills the parameter "ss" and any
 * others described by PARAMS, then runs the script against a new ExcelSpreadSheet through
 * EO_SpreadSheet. Only a run result of zero saves the workbook. Afterwards errors are shown, or
 * else the file is opened in the configured viewer or a success message appears, depending on the
 * RUN argument.
 */
package qline.spreadsheet;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.EmptyProfiler;
import qline.basics.ProcessCommunicator;
import qline.basics.Record;
import qline.io.BufferedInputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStreamReader;
import qline.io.Reader;
import qline.menu.DefaultMenuActionFunction;
import qline.qvl.QVLLauncher;
import qline.qvl.QVLParamsProvider;
import qline.qwindows.WinProcessCommunicator;
import qline.tools.EmptyLog;
import qline.win.bricks.file.FileWindow;

public class GenerSpreadSheet extends DefaultMenuActionFunction {
    private File askForOutputFile(ProcessCommunicator pcomm) {
        // A save window: the name of a new file is taken too.
        Record mode= Record.createOneElementRecord("SAVE", "TRUE");
        mode.put("MASK", "Spreadsheet files (*.xls)");
        FileWindow fw= new FileWindow(".", Array.createOneElementArray(mode), 1);
        fw.runCenter(mp, parentWindow);
        // A null or empty result means no file was chosen, and a name without the extension gets
        // it, so "report" becomes "report.xls".
        if (fw.getResult()!= null&& !fw.getResult().equals("")) {
            String res= fw.getResult();
            if (!res.endsWith(".xls"))
                res+= ".xls";
            File f= new File(res);
            if (f.exists()) {
                // Replacing an existing file needs a yes answer, and the question defaults to no;
                // a no returns null, which makes run stop.
                if (!pcomm.askYesNoQuestion(Application.app.translate("QLINE", "Ten plik ju\u017c istnieje! Czy chcesz go zast\u0105pi\u0107?"), false))
                    return null;
            }
            return f;
        }
        return null;
    }

    private String readCode(ProcessCommunicator pcomm) {
        File f= new File(args.getString("SRC"));
        if (!f.exists()) {
            pcomm.showMessage(Application.app.translate("QLINE", "Nie znaleziono pliku z eksportem: %s", f.toString()));
            return null;
        }
        Reader r= new InputStreamReader(new BufferedInputStream(new FileInputStream(f)));
        boolean finished= false;
        String result= "";
        // Each line gets a newline appended, so the collected text ends with one even when the
        // file did not.
        while (!finished) {
            String s= r.readLine();
            if (s== null)
                finished= true;
            else
                result+= s+ '\n';
        }
        r.dispose();
        return result;
    }

    public void run(){
        ProcessCommunicator pcomm= new WinProcessCommunicator(mp);
        String code= readCode(pcomm);
        if (code== null)
            return;
        File outputFile= askForOutputFile(pcomm);
        if (outputFile== null|| outputFile.equals(""))
            return;
        // mp, args and parentWindow are fields inherited from the menu action base class.
        ExcelSpreadSheet ess= new ExcelSpreadSheet();
        EO_SpreadSheet eoss= new EO_SpreadSheet();
        eoss.init(ess);
        QVLLauncher qvlLauncher= new QVLLauncher(new EmptyProfiler(), new EmptyLog());
        qvlLauncher.compile(code, pcomm);
        if (pcomm.hasErrors()) {
            pcomm.showErrors();
            return;
        }
        Record params= Record.createOneElementRecord("ss", eoss);
        if (!QVLParamsProvider.fillParams(params, args.getString("PARAMS"), parentWindow, mp))
            return;
        if (qvlLauncher.run(params.makeFinal(), pcomm)== 0) {
            try{
                ess.saveToFile(outputFile);
            } catch (Throwable t) {
                // A failed save becomes an error in pcomm, so the check below shows it instead of
                // opening the file.
                pcomm.addError(Application.app.translate("QLINE", "Nie mo\u017cna zapisa\u0107 do pliku "+ outputFile));
            }
        }
        if (pcomm.hasErrors())
            pcomm.showErrors();
        else
            if (shouldExecute())
                execute(outputFile);
            else
                pcomm.showMessage(Application.app.translate("QLINE", "Operacja zako\u0144czona sukcesem"));
    }

    private boolean shouldExecute(){
        // A missing RUN argument counts as YES.
        return args.getString("RUN", "YES").equals("YES");
    }

    private void execute(File f){
        // The station's ExcelPath setting takes precedence over the application's, and an empty
        // string is used when neither is set.
        String viewer= Application.app.getStationConfig().getString("ExcelPath", Application.app.getAppParams().getString("ExcelPath", ""));
        String[] command= { viewer, f.getAbsolutePath() };
        Application.app.runModalProcess(mp, command);
    }
}
