package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.config.Config;
import qline.print.PrintJob;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.scm.Point;

/**
 * Draws barcodes for the five standards named below and adds their check digits. Patterns and
 * parameters come from barcode.txt and are kept in static fields, so each standard's section is
 * read only once for the life of the class.
 */
public class BarCode {

    public static final String BARCODE_CONFIG_FILE_NAME = "barcode.txt";
    public static final String STANDARD_I25 = "Inter2of5";
    public static final String STANDARD_EAN8 = "EAN8";
    public static final String STANDARD_EAN13 = "EAN13";
    public static final String STANDARD_CODE128 = "Code128";
    public static final String STANDARD_EAN128 = "EAN128 uniwersalny";
    private FinalRecord params;

    private String standard;
    private int pixelfactor;

    /**
     * Pusty konstruktor; nie ustawia standardu ani parametrów.
     * @param standard Nieużywany
     */
    public BarCode(AutFunString standard) {
    }

    /* prywatne zmienne dla wydajnego przechowywania alfabetów, bez potrzeby ciagłego sczytywania. */
    static HashTable alphabetI25 = null;    // raz przechowywany alfabet I2o5
    static HashTable alphabet8 = null;      // raz przechowywany alfabet EAN8 (prawostronny)
    static HashTable alphabet13 = null;     // raz przechowywany alfabet 13 tr. prawostronnego
    static HashTable alphabetA8 = null;     // alfabet EAN8 (lewostronny A)
    static HashTable alphabetB8 = null;     // alfabet EAN8 (lewostronny B)
    static HashTable alphabetA13 = null;    // alfabet EAN13 lewostronny A
    static HashTable alphabetB13 = null;    // alfabet EAN13 lewostronny B
    static HashTable EncodeTable13 = null;  // lista typów kodowania lewej połowy EAN13 w zależności od 1. cyfry.
    static Alphabet alphA = null;           // alfabet code128 A
    static Alphabet alphB = null;           // alfabet code128 B
    static Alphabet alphC = null;           // alfabet code128 C

    static FinalRecord paramsI25 = null;     // parametry dla i25 (wysokość kreski itp.)
    static FinalRecord params8 = null;       // parametry dla ean8
    static FinalRecord params13 = null;      // parametry dla ean13
    static FinalRecord params128 = null;     // parametry dla code128.

    /**
     * Klasa przechowuje pojedynczy alfabet, tj. zestaw symboli, liczb kodowych itd.
     */
    protected class Alphabet {
        HashTable codeByChar;   // uzyskiwanie wzoru dla danego znaku
        HashTable numberByChar; // uzyskiwanie liczby kodowej dla danego znaku
        HashTable charByNumber; // uzyskiwanie znaku dla danej liczby kodowej

        /** Nadanie klasie wartości.
         * @param codeByChar Wzory dla liter
         * @param numberByChar Liczby dla liter
         * @param charByNumber liter dla liczb
         */
        public Alphabet(HashTable codeByChar, HashTable numberByChar, HashTable charByNumber) {
            this.codeByChar = codeByChar;
            this.numberByChar = numberByChar;
            this.charByNumber = charByNumber;
        }
        /**
         * @param character Znak
         * @return Wzory dla znaku
         */
        public ReadOnlyArray getCodeArrayByChar(String character) {
            return (ReadOnlyArray) codeByChar.get(character);
        }
        /**
         * @param character Znak
         * @return  liczbę kodową dla znaku
         */
        public int getNumberByChar(String character) {
            return numberByChar.getInt(character);
        }
        /**
         * @param number Liczba
         * @return Znak dla liczby
         */
        public String getCharByNumber(int number) {
            // The key is the decimal text of the number, matching how loadAlphabet fills
            // charByNumber.
            return (String) charByNumber.get("" + number);
        }
        /**
         * @return Alfabet w postaci zbioru znaków i ich wzorów
         */
        public HashTable getHashTableAlphabet() {
            return codeByChar;
        }
    }

    /**
     * Scales magnification into whole pixels per width unit; for example 3.0 gives (int) 2.1 = 2.
     */
    private static final double DEF_FACTOR = 0.7d;

    /**
     * @param standard Kod kreskowy
     */
    public BarCode(String standard) {
        // A standard's section is loaded only while its marker alphabet is still null; later
        // instances reuse the cached record. A standard not matched here leaves params null, so
        // getHeight and the drawing methods cannot be used with it.
        this.standard = standard;
        if (standard.equals(STANDARD_I25)) {
            if (alphabetI25 == null) {
                // jeśli alfabet i25 nie przechowywany w pamięci to go sczytaj.
                params = (FinalRecord) Config.read(BARCODE_CONFIG_FILE_NAME);
                params = params.getFinalRecord(standard);
                alphabetI25 = prepareAlphabet(params.getFinalArray("alphabet"));
                paramsI25 = params;
            }
            params = paramsI25;
        }

        if (standard.equals(STANDARD_EAN8)) {
            if (alphabetA8 == null) {
                // jeśli alfabet ean8 nie przechowywany w pamięci to go sczytaj.
                params = (FinalRecord) Config.read(BARCODE_CONFIG_FILE_NAME);
                params = params.getFinalRecord(standard);
                alphabetA8 = prepareAlphabet(params.getFinalArray("leftAalphabet"));
                alphabetB8 = prepareAlphabet(params.getFinalArray("leftBalphabet"));
                alphabet8 = prepareAlphabet(params.getFinalArray("rightalphabet"));
                params8 = params;
            }
            params = params8;
        }

        if (standard.equals(STANDARD_EAN13)) {
            if (alphabetA13 == null) {
                // jeśli alfabet ean13 nie przechowywany w pamięci to go sczytaj.
                params = (FinalRecord) Config.read(BARCODE_CONFIG_FILE_NAME);
                params = params.getFinalRecord(standard);
                alphabetA13 = prepareAlphabet(params.getFinalArray("leftAalphabet"));
                alphabetB13 = prepareAlphabet(params.getFinalArray("leftBalphabet"));
                alphabet13 = prepareAlphabet(params.getFinalArray("rightalphabet"));
                EncodeTable13 =prepareAlphabet(params.getFinalArray("encodetype"));
                params13 = params;
            }
            params = params13;
        }
        if (standard.equals(STANDARD_CODE128) || standard.equals(STANDARD_EAN128)) {
            if (alphA == null) {
                // jeśli alfabety code128 nie przechowywane w pamięci to je sczytaj.
                params = (FinalRecord) Config.read(BARCODE_CONFIG_FILE_NAME);
                // Code128 and EAN128 both read the "Code128" section and share the same alphabets
                // and params128.
                params = params.getFinalRecord(STANDARD_CODE128);
                alphA = loadAlphabet(params.getFinalArray("alphabetA"));
                alphB = loadAlphabet(params.getFinalArray("alphabetB"));
                alphC = loadAlphabet(params.getFinalArray("alphabetC"));
                params128 = params;
            }
            params = params128;
        }
        // Until setMagnification is called, pixelfactor stays 0, so every bar width and the height
        // come out as 0 pixels.
        this.pixelfactor = 0;
    }

    /**
     * @return Nazwa standardu kodu kreskowego z którym pracuje obiekt
     */
    public String getStandardName() {
        return standard;
    }

    /**
     * @return Tablica wszystkich standardów kodów kreskowych
     */
    public static Array getStandards() {
        Array standards = new Array();

        standards.add(STANDARD_I25);
        standards.add(STANDARD_EAN8);
        standards.add(STANDARD_EAN13);
        standards.add(STANDARD_CODE128);
        standards.add(STANDARD_EAN128);

        return standards;
    }

    /**
     * @param magnification Współczynnik powiększenia
     */
    public void setMagnification(double magnification) {
        // Magnifications below about 1.43 truncate to 0 and are raised to 1, so bars never get
        // zero width: 1.0 and 2.0 give 1, 3.0 gives 2.
        pixelfactor = (int) (magnification * BarCode.DEF_FACTOR);
        if (pixelfactor == 0) {
            pixelfactor = 1;
        }
    }

    /**
     * Wykorzysta pobraną tablicę do stworzenia zbioru znaków w postaci hashtable.
     * @param arr Tablica z pliku konfiguracyjnego
     * @return Alfabet w postaci zbioru znaków i ich wzorów
     */
    private HashTable prepareAlphabet(FinalArray arr) {
        // Each record contributes its "character" string as key and its "code" array of width
        // indices as value.
        HashTable alph = new HashTable();
        for (int i = 0; i < arr.getSize(); i++) {
            FinalRecord rec = arr.getFinalRecord(i);
            alph.put(rec.getString("character"), rec.getFinalArray("code"));
        }
        return alph; //zwróc utworzony alfabet
    }

    /**
     * Funkcja odzyskująca z pliku konfiguracyjnego informacje nt. pojedynczego alfabetu, a następnie umieszczająca je w obiekcie klasy Alphabet.
     * @param arr Tablica z pliku konfiguracyjnego
     * @return Alfabet code128
     */
    private Alphabet loadAlphabet(FinalArray arr) {
        // codeByChar and numberByChar are keyed by the character string; charByNumber is keyed by
        // the decimal text of the number, as getCharByNumber builds it.
        HashTable codeByChar = new HashTable();
        HashTable numberByChar = new HashTable();
        HashTable charByNumber = new HashTable();

        for (int i = 0; i < arr.getSize(); i++) {
            FinalRecord rec = arr.getFinalRecord(i);
            codeByChar.put(rec.getString("character"), rec.getFinalArray("code"));
            numberByChar.put(rec.getString("character"), rec.getInt("number"));
            charByNumber.put("" + rec.getInt("number"), rec.getString("character"));
        }

        return new Alphabet(codeByChar, numberByChar, charByNumber);
    }

    /**
     * Tworzy zbiór znaków i ich liczb kodowych.
     * @param arr Tablica z pliku konfiguracyjnego
     * @return Liczby kodowe dla znaków
     */
    private HashTable prepareEncoding(FinalArray arr) {
        HashTable alph = new HashTable();
        for (int i = 0; i < arr.getSize(); i++) {
            FinalRecord rec = arr.getFinalRecord(i);
            alph.put(rec.getString("character"), rec.getInt("number"));
        }
        return alph;
    }

    /**
     * Compares by reference, so any colour other than Color.BLACK, not just WHITE, becomes BLACK.
     */
    private Color swapColor(Color c) {
        if (c == Color.BLACK) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * @param ch Znak
     * @param alph Alfabet (zbiór znaków i ich wzorów).
     * @return Array, na podstawie którego literka zostanie zakodowana.
     */
    private FinalArray getArrayForChar(char ch, HashTable alph) {
        return (FinalArray) alph.get("" + ch);
    }

    /**
     * Rysuje to jeden kawałek tj. np. kreskę albo odstępstwo od niej.
     * @param g Kanwa
     * @param p Punkt na kanwie, gdzie kreska ma być wrysowana.
     * @param width_no Numer szerokości kreski, z tablicy params, jaki znaleźć należy
     * @param height Wysokość kreski w pikselach
     * @return Punkt ma którym skończyło się rysowanie kreski (X i kolor)
     */
    private ColorPoint drawBar(Graphics g, ColorPoint p, int width_no, int height) {
        //dobierz szerokość z tablicy szerokości
        int w =(int) params.getFinalArray("widebars").getDouble(width_no) * pixelfactor;

        // The width read above is cast to int before being multiplied, so a table width of 2.5
        // with pixelfactor 2 gives 4 pixels. With g null nothing is painted but the point still
        // advances, which is how getWidth measures a code.
        if (g != null) {
            g.setColor(p.getColor());
            g.fillRect(p.getX(), p.getY(), w, height);
        }

        //zwroc punkt, który odpowiada koncowi rysowanego prostokata.
        //(tj. miejsce wydrukowania kolejnego prostokata).
        return p.translate(w,0);
    }

    /**
      Rysuje podaną kolejność kresek, zaczynając od koloru punktu p
      i po każdej kresce zmieniając go na przeciwny.

      Jeśli Graphics=null - zwraca tylko punkt, w którym skończyłoby się
      rysowanie.
*/
    private ColorPoint draw2ColorSequence(ColorPoint p, Graphics g, ReadOnlyArray sequence, int height) {
        // Each entry is an index into "widebars", not a width. Colours alternate after every
        // entry, so an odd-length sequence ends on the colour opposite to the one it started on.
        for (int i = 0; i < sequence.getSize(); i++) {
            p = drawBar(g, p, sequence.getInt(i), height);
            p = new ColorPoint(p.getPoint(), swapColor(p.getColor()));
        }
        return p;
    }

    private ColorPoint draw2ColorSequence(ColorPoint p, Graphics g, ReadOnlyArray sequence) {
        return draw2ColorSequence(p, g, sequence, getHeight());
    }

    /**
     * Rysuje kolejne znaki ciągu s według podanego alfabetu.
     * @param p Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @param alph Alfabet
     * @param height Żądana wysokość
     * @return Punkt (x,color) w którym skończono rysować.
     */
    private ColorPoint drawStringinAlphabet(ColorPoint p, Graphics g, String s, HashTable alph, int height) {
        // Every character of s must be a key of alph; a missing one yields no pattern array to
        // draw.
        for (int i = 0;
                i < s.length(); i++) {
            //użyj alfabetu do zakodowania znaków w postaci tablicy reprezentującej ciąg.
            ReadOnlyArray arr = getArrayForChar(s.charAt(i), alph);
            p = draw2ColorSequence(p, g, arr, height);
        }
        return p;
    }

    private ColorPoint drawStringinAlphabet(ColorPoint p, Graphics g, String s, HashTable alph) {
        for (int i = 0;
                i < s.length(); i++) {
            //użyj alfabetu do zakodowania znaków w postaci tablicy reprezentującej ciąg.
            ReadOnlyArray arr = getArrayForChar(s.charAt(i), alph);
            p = draw2ColorSequence(p, g, arr, getHeight());
        }
        return p;
    }

    /**
     * Rysuj symbol w postaci kresek, posiłkując się alfabetem.
     * @param p Punkt
     * @param g Konwa
     * @param s Ciąg znaków
     * @param alph Alfabet
     * @param height Żądana wysokość
     * @return Punkt w którym zakończono rysowania symbolu.
     */
    private ColorPoint drawSymbolinAlphabet(ColorPoint p, Graphics g, String s, HashTable alph, int height) {
        // s is a whole key such as "START B", "FNC 1" or "STOP", not text drawn character by
        // character.
        ReadOnlyArray arr = (ReadOnlyArray) alph.get(s);
        p = draw2ColorSequence(p, g, arr, height);
        return p;
    }

    private ColorPoint drawStart(ColorPoint p, Graphics g) {
        return draw2ColorSequence(p, g, params.getFinalArray("start"));
    }

    private ColorPoint drawStop(ColorPoint p, Graphics g) {
        return draw2ColorSequence(p, g, params.getFinalArray("stop"));
    }

    private ColorPoint drawMiddle(ColorPoint p, Graphics g) {
        return draw2ColorSequence(p, g, params.getFinalArray("middle"));
    }

    /**
     * Dodanie sumy kontrolnej opartej na sumie ważonej wagą 3
     * @param s Napis
     * @return Napis z dodaną sumą kontrolną na końcu.
     */
    private String addRE3CheckCharacter(String s) {
        // Each character becomes its digit value by subtracting '0', so the input is expected to
        // hold digits only.
        Array arr = new Array();
        for (int i = 0; i < s.length(); i++) {
            arr.add(s.charAt(i) - '0');
        }

        long even = 0, odd = 0;
        // Weights run from the rightmost digit: it and every second digit leftwards get weight 3,
        // the others weight 1. For "2012345": even = 5+3+1+2 = 11, odd = 4+2+0 = 6, sum = 39,
        // check = 10 - 9 = 1, giving "20123451".
        for (int i = arr.getSize() - 1; i >= 0; i -= 2) {
            even += arr.getInt(i);
            if (i - 1 >= 0) {
                odd += arr.getInt(i - 1);
            }
        }
        long sum = even * 3 + odd;
        long res = 10 - sum % 10;

        // A sum ending in 0 would give 10, so the check digit becomes 0. An empty string therefore
        // yields "0".
        if (res == 10) {
            res = 0;
        }
        s += res;
        return s;
    }

    /**
     * Sprawdź czy wszystkie znaki zawarte w 's' zawarte są w 'alphabet'. Zwróć false jeśli nie.
     * @param alphabet Alfabet
     * @param s Ciąg znaków
     * @return Czy zawarte?
     */
    private boolean isInAlphabet(HashTable alphabet, String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!alphabet.containsKey("" + s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rysuj pojedyncze przeplecenie dwóch znaków.
     * @param p Punkt
     * @param g Kanwa
     * @param first Pierwszy znak
     * @param second Drugi znak
     * @return Punkt w którym zakończono obsługiwanie przeplecenia.
     */
    private ColorPoint drawInterLeavedPair(ColorPoint p, Graphics g, char first, char second) {
        // Both digits' patterns must have the same length. The first digit's widths land on even
        // positions and the second's on odd ones, so with colours alternating the two digits are
        // encoded in opposite colours.
        ReadOnlyArray firstCodes = getArrayForChar(first, alphabetI25);
        ReadOnlyArray secondCodes = getArrayForChar(second, alphabetI25);

        Array arr = new Array();
        for (int i = 0; i < firstCodes.getSize(); i++) {
            arr.add(firstCodes.getInt(i));
            arr.add(secondCodes.getInt(i));
        }
        return draw2ColorSequence(p, g, arr);
    }

    /**
     * Rysuje podany ciąg cyfr w standardzie i2o5 pracując na parze dwóch cyfr jednocześnie.
     * @param p Punkt
     * @param g Kanwa
     * @param s Ciąg cyfr o parzystej długości
     * @return Punkt w którym zakończono rysować.
     */
    private ColorPoint drawInterLeavedString(ColorPoint p, Graphics g, String s) {
        // Digits are consumed in pairs and charAt(i + 1) is read, so s must have even length.
        if (s.length() % 2 != 0) {
            Basic.error("In interLeaved mode code cannot be odd!");
        }
        for (int i = 0; i < s.length(); i += 2) {
            p = drawInterLeavedPair(p, g, s.charAt(i), s.charAt(i + 1));
        }
        return p;
    }

    /**
     * Rysuj cały kod z ciągu cyfr.
     * @param pp Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @return Punkt w którym zakończono rysować.
     */
    public ColorPoint drawI25Code(Point pp, Graphics g, String s) {
        // The start pattern begins on black, and colours keep alternating from there through the
        // stop pattern.
        ColorPoint p = new ColorPoint(pp, Color.BLACK);

        p = drawStart(p, g);
        p = drawInterLeavedString(p, g, s);
        p = drawStop(p, g);

        return p;
    }

    /**
     * Dodaj sumę kontrolną i2o5, zapewniając parzystą długość.
     * @param s Ciąg cyfr
     * @return Ciąg cyfr z dodaną sumą kontrolną, poprzedzony zerem jeśli to potrzebne.
     */
    private String addI25CheckCharacter(String s) {
        // The check digit is computed before padding. A leading 0 adds nothing to either weighted
        // sum, so the check stays valid: "12" gives "123", padded to "0123".
        s = addRE3CheckCharacter(s);
        if (s.length() % 2 != 0) {
            s = 0 + s;
        }
        return s;
    }

    /**
     * @param s Ciąg znaków
     * @return Czy poprawnym ciągiem jak na ten kod kreskowy znaków?
     */
    private boolean correctI25String(String s) {
        // The check digit is not verified here, only null, length, alphabet and emptiness.
        // isInAlphabet accepts an empty string, so the length test below is what rejects it.
        if (s == null) {
            return false;
        }
        if (s.length() % 2 != 0) { //czy nieparzysty?
            return false; //no to bląd.
        }
        if (!isInAlphabet(alphabetI25, s)) {
            return false;
        }
        if (s.length() == 0) {
            return false;
        }
        return true;
    }

    /*
    =======================================================================================
     * ===========================to juz standard EAN8 ======================================
     * =======================================================================================
     * ************************************************************************************
     */
    private ColorPoint drawEAN8Code(Point pp, Graphics g, String s) {
        // s must be exactly 8 digits. The colour is reset before each block, so left-half digits
        // always start on white and right-half digits on black, whatever the parity of the
        // previous block.
        ColorPoint p = new ColorPoint(pp, Color.BLACK);

        p = drawStart(p, g);

        p = new ColorPoint(p.getPoint(), Color.WHITE);
        p = drawStringinAlphabet(p, g, s.substring(0, 2), alphabetA8);               // rysujemy 2 litery lewego kodu; kod A

        p = new ColorPoint(p.getPoint(), Color.WHITE);
        p = drawStringinAlphabet(p, g, s.substring(2, 4), alphabetA8);                // rysujemy 2 litery lewego kodu; kod A

        p = new ColorPoint(p.getPoint(), Color.WHITE);
        p = drawMiddle(p, g);

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStringinAlphabet(p, g, s.substring(4, 7), alphabet8);                 // rysujemy 3 litery wg kodu prawego

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStringinAlphabet(p, g, s.substring(7, 8), alphabet8);                 // rysujemy 1 litere (sume kontrolną) wg kodu prawego

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStop(p, g);

        return p;
    }

    /**
     * Dodaj sumę kontrolną po całym ciągu znaków przy tym formacie ean8 (oparty na sumie ważonej wagą 3)
     * @param s Ciąg znaków
     * @return Ciąg znaków z sumą kontrolną dodaną.
     */
    private String addEAN8CheckCharacter(String s) {
        return addRE3CheckCharacter(s);
    }

    /**
     * The last digit must equal the check digit recomputed from the first seven, and only the
     * right-hand alphabet decides which characters are allowed. addCheckCharacter dispatches on
     * standard, which is EAN8 whenever correctString routes here.
     */
    private boolean correctEAN8String(String s) {
        if (s == null) {
            return false;
        }
        if (s.length() != 8) { //bądz długi
            return false;
        }
        if (!isInAlphabet(alphabet8, s)) { //jest z alfabetu
            return false;
        }
        String shorts = s.substring(0, 7);
        shorts = addCheckCharacter(shorts);
        return shorts.equals(s);
    }

    /*
    =======================================================================================
     * ===========================to juz standard EAN13======================================
     * =======================================================================================
     * ************************************************************************************
     */
    private ColorPoint drawEAN13Code(Point pp, Graphics g, String s) {
        // The first digit is never drawn as bars; through EncodeTable13 it only selects which left
        // alphabet digits 3 to 7 use. It must be a key of that table, and its entry must have at
        // least 5 items.
        String fflag = new String(s.substring(0, 1)); // bierzemy 1.literę
        FinalArray encodearray = (FinalArray) EncodeTable13.get(fflag); // i ustlamy jak będa kodowane poszczególne litery (A lub B)

        // s must be exactly 13 digits: index 0 is the selector, 1 to 6 the left half, 7 to 11 the
        // right half and 12 the check digit.
        ColorPoint p = new ColorPoint(pp, Color.BLACK);

        p = drawStart(p, g);

        p = new ColorPoint(p.getPoint(), Color.WHITE);
        p = drawStringinAlphabet(p, g, s.substring(1, 2), alphabetA13);               // rysujemy drugą literę, zawsze kodowaną kodem A

        for (int i = 0; i < 5; i++) {                                        //   rysujemy 5 liter zgodnie z regułą dla nich ;
            p = new ColorPoint(p.getPoint(), Color.WHITE);
            // Only an entry equal to "A" selects alphabetA13; any other value selects alphabetB13.
            if (((String) encodearray.get(i)).equals("A")) {
                p = drawStringinAlphabet(p, g, s.substring(2 + i, 2 + i + 1), alphabetA13);
            } else {
                p = drawStringinAlphabet(p, g, s.substring(2 + i, 2 + i + 1), alphabetB13);
            }
        }

        p = new ColorPoint(p.getPoint(), Color.WHITE);
        p = drawMiddle(p, g);                                                   //rysujemy środkowy kod

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStringinAlphabet(p, g, s.substring(7, 12), alphabet13);                 // rysujemy 5 liter wg kodu prawego

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStringinAlphabet(p, g, s.substring(12, 13), alphabet13);                 // rysujemy 1 litere (sume kontrolną) wg kodu prawego

        p = new ColorPoint(p.getPoint(), Color.BLACK);
        p = drawStop(p, g);

        return p;
    }

    /**
     * Dodaj sumę kontrolną po całym ciągu znaków przy tym formacie ean13 (oparty na sumie ważonej wagą 3)
     * @param s Ciąg znaków
     * @return Ciąg znaków z sumą kontrolną dodaną
     */
    private String addEAN13CheckCharacter(String s) {
        return addRE3CheckCharacter(s);
    }

    private boolean correctEAN13String(String s) {
        if (s == null) {
            return false;
        }
        if (s.length() != 13) { //bądz długi
            return false;
        }
        if (!isInAlphabet(alphabet13, s)) { //jest z alfabetu
            return false;
        }
        // The first 12 digits plus the recomputed check must reproduce s exactly; "2001234567893"
        // passes with check digit 3.
        String shorts = s.substring(0, 12);
        shorts = addCheckCharacter(shorts);
        return shorts.equals(s);
    }

    /**
     * Rysuj znaki code-128
     * @param pp Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @param height Żądana wysokość kodu
     * @return Punkt w którym zakończono rysować kod
     */
    private ColorPoint drawCode128Code(Point pp, Graphics g, String s, int height) {
        // Checksum: the start symbol has weight 1 and every following symbol, CODE switches
        // included, its output position (1, 2, 3, ...); the total is taken modulo 103. For a start
        // value S followed by symbols of value a and b, sum = S + a*1 + b*2.
        ColorPoint p = new ColorPoint(pp, Color.BLACK);
        int outputpos = 0;
        int inputpos = 0;       // pozycje w ciagu wejściowym i wyjsciowym
        int sum = 0;            // wartość rosnaca sumy kontrolnej
        Alphabet curAlphabet = null;
        String symbol;

        if (s == null) {
            s = "";
        }
        // curAlphabet == null forces one pass even for an empty s; " " is then used only to pick
        // the start symbol, and the code is start, check and stop alone.
        while (curAlphabet == null || inputpos < s.length()) {
            String symbolToCode = " ";
            if (s != null && inputpos < s.length()) {
                symbolToCode = "" + s.charAt(inputpos); //pobierz nowy symbol
            }
            symbol = getSymbolOrChangeAlphabet(curAlphabet, symbolToCode);

            if (curAlphabet == null) { //to znaczy że ten pierwszy krok to wystartuj.
                if (symbol.equalsIgnoreCase("START A")) {
                    curAlphabet = alphA;
                }
                if (symbol.equalsIgnoreCase("START B")) {
                    curAlphabet = alphB;
                }
            }

            p = drawSymbolinAlphabet(p, g, symbol, curAlphabet.getHashTableAlphabet(), height);
            int mnoznik = outputpos;
            if (mnoznik == 0) {
                mnoznik = 1;
            }
            sum += curAlphabet.getNumberByChar(symbol) * mnoznik;

            // Input does not advance on a start or CODE switch, so the same character is taken
            // again in the newly selected alphabet.
            if (symbol.equalsIgnoreCase("CODE A")) {
                curAlphabet = alphA;
            } else if (symbol.equalsIgnoreCase("CODE B")) {
                curAlphabet = alphB;
            } else if (symbol.equalsIgnoreCase("START A") || symbol.equalsIgnoreCase("START B")) {
            } else {
                inputpos++;
            }
            outputpos++;
        }
        // The check symbol and STOP are looked up in whichever alphabet is current at the end, so
        // both must exist in A and in B.
        p = drawSymbolinAlphabet(p, g, curAlphabet.getCharByNumber(sum % 103), curAlphabet.getHashTableAlphabet(), height);
        p = drawSymbolinAlphabet(p, g, "STOP", curAlphabet.getHashTableAlphabet(), height); // rysujemy koniec
        return p;
    }

    /**
     * Zwracanie symuboli lub alfabetów przy zmianie alfabetu.
     * @param alphabet Alfabet
     * @param symbolToCode Symbol do kodowania
     * @return Symbol
     */
    private String getSymbolOrChangeAlphabet(Alphabet alphabet, String symbolToCode) {
        // With no current alphabet only a start symbol is returned, B preferred over A. Otherwise
        // the current alphabet is kept while it has the character, and a switch goes to B before
        // A; the caller must then re-read the same character.
        if (alphabet == null) {
            if (alphB.getCodeArrayByChar(symbolToCode) != null) {
                return "START B";
            } else if (alphA.getCodeArrayByChar(symbolToCode) != null) {
                return "START A";
            } else {
                Basic.error("Symbol '" + symbolToCode + "' cannot be encoded using code128.");
            }
        } // this happens only in first step

        if (alphabet.getCodeArrayByChar(symbolToCode) != null) {
            return symbolToCode;
        } else if (alphB.getCodeArrayByChar(symbolToCode) != null) {
            return "CODE B";
        } else if (alphA.getCodeArrayByChar(symbolToCode) != null) {
            return "CODE A";
        }
        Basic.error("Symbol '" + symbolToCode + "' cannot be encoded using code128.");
        return null;
    }

    /**
     * Each character must exist in alphabet A or B; alphabet C is not consulted. An empty string
     * passes.
     */
    public boolean correct128String(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            String symbol = "" + s.charAt(i);
            if (alphA.getCodeArrayByChar(symbol) == null && alphB.getCodeArrayByChar(symbol) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rysuje kod EAN128.
     * @param pp Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @param height Wysokość kodu kreskowego
     * @return Punkt w którym zakończono rysować kod.
     */
    private ColorPoint drawCodeEAN128(Point pp, Graphics g, String s, int height) {
        // Same as drawCode128Code, but FNC 1 is emitted right after the start symbol. s must not
        // be null here.
        ColorPoint p = new ColorPoint(pp, Color.BLACK);
        int outputpos = 0;
        int inputpos = 0;       // pozycje w ciagu wejściowym i wyjsciowym
        int sum = 0;            // wartość rosnaca sumy kontrolnej
        boolean eanstarter = false; //a czy wysłano start ean?
        Alphabet curAlphabet = null;
        String symbol;


        while (curAlphabet == null || inputpos < s.length()) {
            String symbolToCode = " ";
            if (inputpos < s.length()) {
                symbolToCode = "" + s.charAt(inputpos); //pobierz nowy symbol
            }
            symbol = getSymbolOrChangeAlphabet(curAlphabet, symbolToCode);

            // This runs before the start branch, so on the first pass the start symbol is kept. On
            // the second pass the symbol chosen for the first character is replaced by FNC 1 and
            // recomputed on the next pass. With an empty s the loop ends after the start, so no
            // FNC 1 is drawn.
            if (inputpos == 0 && curAlphabet != null && !eanstarter) { //zaraz po znaku startu trzeba wysłać FNC 1, o ile jeszcze sie nie wysłało
                symbol = "FNC 1"; //to bezwględnie wysłij to.
                eanstarter = true; // oraz powiedz że wysłane
            }

            if (curAlphabet == null) { //to znaczy że ten pierwszy krok to wystartuj.
                if (symbol.equalsIgnoreCase("START A")) {
                    curAlphabet = alphA;
                }
                if (symbol.equalsIgnoreCase("START B")) {
                    curAlphabet = alphB;
                }
            }

            p = drawSymbolinAlphabet(p, g, symbol, curAlphabet.getHashTableAlphabet(), height);
            int mnoznik = outputpos;
            if (mnoznik == 0) {
                mnoznik = 1;
            }
            sum += curAlphabet.getNumberByChar(symbol) * mnoznik;

            if (symbol.equalsIgnoreCase("CODE A")) {
                curAlphabet = alphA;
            } else if (symbol.equalsIgnoreCase("CODE B")) {
                curAlphabet = alphB;
            } else if (symbol.equalsIgnoreCase("FNC 1") || symbol.equalsIgnoreCase("START A") || symbol.equalsIgnoreCase("START B")) {
            } else {
                inputpos++;
            }
            outputpos++;
        }
        p = drawSymbolinAlphabet(p, g, curAlphabet.getCharByNumber(sum % 103), curAlphabet.getHashTableAlphabet(), height);
        p = drawSymbolinAlphabet(p, g, "STOP", curAlphabet.getHashTableAlphabet(), height); // rysujemy koniec
        return p;
    }

    /**
     * Rysuj ciąg znaków.
     * @param p Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @return Punkt w którym kod został zokończony
     */
    public ColorPoint drawCode(Point p, Graphics g, String s) {
        return drawCode(p, g, s, getHeight());
    }

    /**
     * Rysuj ciąg znaków.
     * @param p Punkt
     * @param g Kanwa
     * @param s Ciąg znaków
     * @param requiredHeight Żądana wysokość kodu kreskowego
     * @return Punkt w którym kod został zokończony
     */
    public ColorPoint drawCode(Point p, Graphics g, String s, int requiredHeight) {
        // EAN8, EAN13 and I25 ignore requiredHeight and always use getHeight. An unknown standard
        // draws nothing and returns the starting point, giving width 0.
        if (standard.equals(STANDARD_EAN8)) {
            return drawEAN8Code(p, g, s);
        }
        if (standard.equals(STANDARD_EAN13)) {
            return drawEAN13Code(p, g, s);
        }
        if (standard.equals(STANDARD_I25)) {
            return drawI25Code(p, g, s);
        }
        if (standard.equals(STANDARD_CODE128)) {
            return drawCode128Code(p, g, s, requiredHeight);
        }
        if (standard.equals(STANDARD_EAN128)) {
            return drawCodeEAN128(p, g, s, requiredHeight);
        }
        return new ColorPoint(p, Color.BLACK);
    }

    /**
     * @param s Napis
     * @return Napis doklejony sumę kontrolną.
     */
    public String addCheckCharacter(String s) {
        // The Code128 and EAN128 checksum is computed while drawing, so their text is returned
        // unchanged.
        if (standard.equals(STANDARD_EAN8)) {
            return addEAN8CheckCharacter(s);
        }
        if (standard.equals(STANDARD_EAN13)) {
            return addEAN13CheckCharacter(s);
        }
        if (standard.equals(STANDARD_I25)) {
            return addI25CheckCharacter(s);
        }
        return s; //nic nie dodaje dla pozostałych standardów
    }

    /**
     * @return Przykład kodu kreskowego danego standardu.
     */
    public String getSample() {
        // The EAN samples already carry valid check digits ("2012345" + 1, "200123456789" + 3);
        // the I25 sample has even length.
        if (standard.equals(STANDARD_EAN8)) {
            return "20123451";
        }
        if (standard.equals(STANDARD_EAN13)) {
            return "2001234567893";
        }
        if (standard.equals(STANDARD_I25)) {
            return "12345678901234567890";
        }
        if (standard.equals(STANDARD_CODE128)) {
            return "Code 128-1234567890a";
        }
        if (standard.equals(STANDARD_EAN128)) {
            return "EAN 128-1234567890a";
        }

        return "";
    }

    /**
     * Zwraca czy na danym kodzie kreskowym ciąg production będzie poprawnym kodem.
     * @param production Ciąg znaków
     * @return Czy kod poprawny.
     */
    public boolean correctString(String production) {
        if (standard.equals(STANDARD_EAN8)) {
            return correctEAN8String(production);
        }
        if (standard.equals(STANDARD_EAN13)) {
            return correctEAN13String(production);
        }
        if (standard.equals(STANDARD_I25)) {
            return correctI25String(production);
        }
        if (standard.equals(STANDARD_CODE128)) {
            return correct128String(production);
        }
        if (standard.equals(STANDARD_EAN128)) {
            return correct128String(production);
        }
        return false;
    }

    /**
      Funkcja stosowana do określenia czy dany znak jest ok dla aktualnego kodu i jego alfabetu.

      @param ch znak.
      @return czy dany znak może być wstawiony.
     */
    public boolean isValidChar(char ch) {
        // Character.isDigit also accepts digits of other scripts; correctString rejects those
        // later because they are not keys of the digit alphabets.
        if (standard.equals(STANDARD_CODE128) || standard.equals(STANDARD_EAN128)) {
            return correct128String("" + ch);
        }
        return Character.isDigit(ch);
    }

    /**
     * Szerokość kodu kreskowego w pikselach
     * @param s Ciąg znaków
     * @return Szerokość kodu kreskowego w pikselach.
     */
    public int getWidth(String s) {
        // Drawing with a null Graphics from Point.ZERO paints nothing, so the final x is the total
        // width. s must be drawable for the current standard, for example exactly 8 digits for
        // EAN8.
        ColorPoint cp = drawCode(Point.ZERO, null, s);
        return cp.getX();
    }

    /**
     * Wysokość kodu kreskowego w pikselach
     * @return Wysokość kreski w pikselach
     */
    public int getHeight() {
        // The configured height is truncated before scaling: 12.7 with pixelfactor 2 gives 24.
        return (int) params.getDouble("height") * pixelfactor;
    }

    /**
     * To rysuje przykładowy kod by sprawdzić, czy działa.
     */
    public void test() {
        // Nothing is printed when no print job is created. "2012345" becomes "20123451", which is
        // a full EAN8 code only when standard is EAN8.
        PrintJob pj = Application.app.createPrintJob((ModalParent) null);
        if (pj == null) {
            return;
        }
        Graphics g = pj.newPage();
        String s = "2012345";
        s = addCheckCharacter(s);
        drawCode(Point.ZERO, g, s);
        pj.end();
    }
}
