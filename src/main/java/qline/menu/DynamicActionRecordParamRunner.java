package qline.menu;

import qline.basics.FinalRecord;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldACTION;
import qline.config.SyntaxErrorException;
import qline.config.Tokenizer;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 Uruchamia akcję menu, której definicja zawiera parametry %identyfikator%,
 zastępowane wartościami pól rekordu.
 <p>Definicja akcji jest przetwarzana przy każdym wywołaniu.
 */
public class DynamicActionRecordParamRunner implements RecordParamRunner {
    /**
     Definicja akcji (z parametrami do zastąpienia).
     */
    private String actionDefinitionString;
    /**
     rekord parametrów
     */
    private FinalRecord rec;
    /**
     modalny rodzic okien
     */
    private ModalParent mp = null;
    /**
     rodzic tworzonych okien
     */
    private Window parentWindow = null;
    /**
     @param actionDefinitionString definicja akcji z parametrami
     */
    public DynamicActionRecordParamRunner(String actionDefinitionString) {
        this.actionDefinitionString = actionDefinitionString;
    }
    /**
     * Must be called before run(); paramInserter reads rec.
     */
    public void setParamRecord(FinalRecord rec,ModalParent mp,Window parentWindow) {
        this.rec = rec;
        this.mp = mp;
        this.parentWindow = parentWindow;
    }
    /**
     Przetwarza konfigurację menu, wstawiając w miejsce %<identyfikator>%
     wartości odpowiednich pól z rekordu <b>rec</b>.
     @return przetworzona konfiguracja (parametry zastąpione wartościami)
     */
    private String paramInserter() {
        // For example, "open %ID% now" with ID=7 gives "open 7 now". A missing field inserts the
        // text "null", and an unclosed % throws SyntaxErrorException. Inserted values are not
        // scanned again for %, because scanning resumes after the closing %.
        String remaining = actionDefinitionString;
        String ret="";
        boolean more=true;
        do {
            int percentIndex = remaining.indexOf('%');
            if (percentIndex > -1) {
                String prefix= remaining.substring(0, percentIndex);
                ret = ret+prefix;
                String afterPercent=remaining.substring(percentIndex + 1);
                int endIndex = afterPercent.indexOf('%');
                if (endIndex < 0)
                    throw new SyntaxErrorException("Brak zamykaj\u0105cego znaku % ");
                String ident = afterPercent.substring(0, endIndex);
                String val=rec.get(ident,"null").toString();
                ret=ret+val;
                remaining = afterPercent.substring(endIndex + 1);
            }
            else {
                ret=ret+remaining;
                more=false;
            }
        } while(more);
        return ret;
    }
    /**
     Przetwarza konfigurację i uruchamia akcję
     */
    public void run() {
        // Substitution is repeated on every call, so the current field values of rec are used.
        String definition= paramInserter();
        Tokenizer leks=new BasicTokenizer(definition);
        ConfigTableFieldACTION action=new ConfigTableFieldACTION();
        // The substituted text is parsed as an ACTION definition, so inserted values become part
        // of the parsed syntax.
        action.readDefinition(leks);
        MenuAction ma=new MenuAction(action,mp,parentWindow);
        ma.run();
    }
}
