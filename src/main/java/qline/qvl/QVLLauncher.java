/*
 * Drives a QVL program from source text to execution and reports problems to a ProcessCommunicator
 * instead of throwing. compile builds a fresh QVLProgramBuilder, registers the external object
 * classes, runs the builder's declaration, binding, check and generation passes, and keeps the
 * resulting binary program. run then executes that program through a QVLBinaryProgramRunner and
 * maps the outcome to one of the RESULT constants. Entry arguments are converted by the builder
 * left from the last compile, so compile must come before getEntryArgArray and before the run that
 * takes a record.
 */
package qline.qvl;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.Profiler;
import qline.config.BasicTokenizer;
import qline.config.DefineTokenizer;
import qline.config.ForwardTokenizer;
import qline.tools.Log;

public class QVLLauncher {

    private QVLProgramBuilder builder;

    private Profiler profiler;

    private Log     	log;

    private QVLBinaryProgram compiledProgram;

    /**
     * Created by the first run call and kept for all later ones.
     */
    private QVLBinaryProgramRunner runner;

    /**
     * Holds the value returned by the last runner.run call that completed without an exception.
     */
    private boolean     finished = false;

    public static final int RESULT_OK	      = 0;
    public static final int RESULT_CANCELED   = 1;
    public static final int RESULT_ERROR      = 2;

    public QVLLauncher(Profiler profiler, Log log) {
        this.profiler = profiler;
        this.log = log;
    }

    /**
     * Maps each external object class name to the name QVL source uses for it. It must run after
     * the builder is created and before declarations are read.
     */
    private void registerExternalObjects() {
        builder.registerExternalObject("qline.qvl.eo.EO_Buffer", "Buffer");
        builder.registerExternalObject("qline.qvl.eo.EO_Transaction", "Transaction");
        builder.registerExternalObject("qline.qvl.eo.EO_Table", "Table");
        builder.registerExternalObject("qline.qvl.eo.EO_Record", "Record");
        builder.registerExternalObject("qline.qvl.eo.EO_Array", "Array");
        builder.registerExternalObject("qline.qvl.eo.EO_TableValidator", "TableValidator");
        builder.registerExternalObject("qline.qvl.eo.EO_ParamsEngine", "ParamsEngine");
        builder.registerExternalObject("qline.qvl.eo.EO_Date", "Date");
        builder.registerExternalObject("qline.qvl.eo.EO_Time", "Time");
        builder.registerExternalObject("qline.qvl.eo.EO_System", "System");
        builder.registerExternalObject("qline.qvl.eo.EO_LookupKeyField", "LookupKeyField");
        builder.registerExternalObject("qline.qvl.eo.EO_LookupKeyConst", "LookupKeyConst");
        builder.registerExternalObject("qline.qvl.eo.EO_Utils", "Utils");
        builder.registerExternalObject("qline.qvl.eo.EO_Compare", "Compare");
        builder.registerExternalObject("qline.qvl.eo.EO_SqlEngine", "SqlEngine");
        builder.registerExternalObject("qline.spreadsheet.EO_SpreadSheet", "SpreadSheet");
    }

    /*
     * Kompilacja programu. Bledy kompilacji trafiaja do pcomm.
     * @return skompilowany program albo null, jesli kompilacja padla
     */
    public QVLBinaryProgram compile(String source, ProcessCommunicator pcomm) {

        profiler.startAction("QVLLauncher:compile");
        log.println("Kompilacja.......");
        QVLBinaryProgram bprogram = null;

        try {
            // The tokenizers are chained so that ForwardTokenizer reads from DefineTokenizer,
            // which reads from BasicTokenizer over the source text.
            ForwardTokenizer fwdtok = new ForwardTokenizer(new DefineTokenizer(new BasicTokenizer(source)));
            builder = new QVLProgramBuilder();
            registerExternalObjects();

            // The passes run in this order. An exception in any of them skips the rest, and the
            // binary program is not constructed.
            builder.readDeclarations(fwdtok);
            builder.runBindings();
            builder.runCheck();
            builder.generateProgram();
            fwdtok.dispose();
            // The binary program is constructed from lang.qvl under the application's local path,
            // not taken from the builder.
            bprogram = new QVLBinaryProgram(Application.app.getLocalPath() + "lang.qvl");
        } catch (QVLCompilerException e) {
            profiler.stopAction("QVLLauncher:compile");
            e.printStackTrace();
            pcomm.addError(new StringBuilder().append(e.getQVLStackTrace()).toString());
            return null;
          } catch (Throwable e) {
            profiler.stopAction("QVLLauncher:compile");
            e.printStackTrace();
            String s = e.getMessage();
            // An exception without a message gets a fixed internal-error text that points to
            // out.txt.
            if (s == null) {
              e.printStackTrace();
              pcomm.addError("B\u0142\u0105d wewn\u0119trzny Qtenberga.\nStos wyst\u0105pienia w out.txt");
              return null;
            }
            // Text from InputStreamReader onward is cut off, so a message like "bad token
            // InputStreamReader@1f" is reported as "bad token ".
            int is = s.indexOf("InputStreamReader");
            if (is != -1)
              s = s.substring(0, is);
            pcomm.addError(s);
            return null;
          }

        log.println("Compiled ok");
        profiler.stopAction("QVLLauncher:compile");
        compiledProgram = bprogram;
        return bprogram;
    }

    public FinalArray getEntryArgArray(FinalRecord args, ProcessCommunicator pcomm) {
        // FinalArray.ZERO is returned whenever conversion fails, after the error is added to
        // pcomm.
        FinalArray result = FinalArray.ZERO;
        try {
            result = builder.getEntryArgArray(args);
        } catch (Throwable t) {
            t.printStackTrace();
            pcomm.addError(t.getMessage());
        }
        return result;
    }

    public int run(FinalRecord rec, ProcessCommunicator pcomm) {
        return run(compiledProgram, getEntryArgArray(rec, pcomm), pcomm);
    }

    /** Tu nastepuje faktyczne wykonanie programu.
     *  @return error status (RESULT_OK, RESULT_CANCELED, RESULT_ERROR)
     */
    public int run(QVLBinaryProgram program, FinalArray args, ProcessCommunicator pcomm) {
        // The runner is built only once, so later calls run the first runner and the program and
        // args given here do not reach it.
        if (runner == null) {
            runner = new QVLBinaryProgramRunner(program, args);
        }
        profiler.startAction("QVLLauncher:real program running");
        log.println("run started");

        try {
            finished = runner.run();
        } catch (QVMRunTimeException ex) {
            // A cancellation wrapped in the runtime exception returns RESULT_CANCELED without
            // adding an error.
            if (ex.getRealException() instanceof QVMCancelPrintException) {
                profiler.stopAction("QVLLauncher:real program running");
                return RESULT_CANCELED;
            }
            ex.getRealException().printStackTrace();
            profiler.stopAction("QVLLauncher:real program running");
            // Other runtime failures report the underlying message followed by the QVL trace.
            pcomm.addError(ex.getRealException().getMessage() + "\r\n" + ex.getQVlTrace());
            return RESULT_ERROR;
        } catch (Throwable ex) {
            log.println("Exception finishing run: " + ex);
            ex.printStackTrace();
            profiler.stopAction("QVLLauncher:real program running");
            pcomm.addError(ex.getMessage());
            return RESULT_ERROR;
        }
        profiler.stopAction("QVLLauncher:real program running");
        log.println("run finished");
        return RESULT_OK;
    }

    public boolean isFinished() {
        return finished;
    }

}
