package qline.http;

import qline.http.protocol.StatusLine;

/**
* wynik zapytania o dokument
*/
public class Document
{
    /**
     * Codes below 100 mark a document that was never fetched and index failDesc directly; 0 gives
     * the generic text.
     */
    public static final int BAD_URL=1;
    public static final int NO_CONNECTION=2;
    public static final int TIMEOUT=3;

    /* opisy bledow odpowiadajace stalym BAD_URL.. TIMEOUT
    */
    private static final String failDesc[] =  {"Nieznany blad",
                                               "Niepoprawny URL",
                                               "Nie można uzyskać połączenia z serwerem",
                                               "Upłynął czas oczekiwania na odpowiedź serwera"};

    // status 200=ok, liczby ponizej 100 dla dokumentu niepobranego
    private int status;

    // zawartość dokumentu
    private StringBuffer content;

    /**
    * konstruktor
    * @param status kod statusu http, ponizej 100 dla dokumentu niepobranego
    * @param buff bufor z zawartoscia dokumentu
    */
    public Document(StringBuffer buff, int status)
    {
        this.status=status;
        // The buffer is kept as given, so later changes to it show through getContent.
        this.content=buff;
    }

    /**
    * konstruktor bez contentu (brak polaczenia, niepoprawny URL)
    */
    public Document(int status)
    {
        this.content=null;
        this.status=status;
    }

    /**
     * czy pobrano prawidlowy dokument
     */
    public boolean isOk()
    {
        // Only exactly 200 counts; other 2xx codes and the failure codes below 100 all give false.
        if(status==200)
            return true;
        else
            return false;
    }

    /**
    * zwraca kod statusu
    */
    public int getStatus()
    {
        return status;
    }

    /**
    * zwraca informacje o statusie
    */
    public String getInfo()
    {
        return Document.getReasonPhrase(status);
    }

    /**
    * zwraca opis statusu
    */
    public static String getReasonPhrase(int status)
    {
          // For example, 2 gives the connection text from failDesc; 404 is looked up in
          // StatusLine.
          return status<100 ? Document.failDesc[status] : StatusLine.getReasonPhrase(status);
    }


    /**
     * Null when built with the status-only constructor.
     */
    public StringBuffer getContent()
    {
        return this.content;
    }
}
