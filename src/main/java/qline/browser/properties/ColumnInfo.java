package qline.browser.properties;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldATTRIB;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.win.Win;

/**
 * Layout settings of one browser column. They are read from the tab definition line, or from a
 * saved record when one is given. The font and its metrics are built once, in the constructor.
 */
public class ColumnInfo
{
  public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;
  
  /** ID kolumny (ID pola w tab defie) */
  public static final String FIELD_ID = "Id";
  /** Domyślna nazwa kolumny z opisu definicji */
  public static final String FIELD_DEFAULT_NAME = "DefaultName";
  /** Nazwa kolumny z opisu definicji */
  public static final String FIELD_NAME = "Name";
  /** Kolor tła komórek tekstowych */
  public static final String FIELD_BGCOLOR  = "BgColor";
  /** Parametr długości widoku */
  public static final String FIELD_LEN = "Len";
  /** Parametr widoczności */
  public static final String FIELD_VISIBLE = "Vis";
  /** Parametr nazwy czcionki */
  public static final String FIELD_FONT_NAME = "FontName";
  /** Parametr stylu czcionki */
  public static final String FIELD_FONT_STYLE = "FontStyle";
  
  /** Dostępne instancje czcionek */
  public static final String[] FONT_NAMES_ARRAY = {
    "SansSerif",
    "Arial",
    "Courier",
    "Times New Roman",
    "Tahoma"
  };
  public static final String[] FONT_STYLES_ARRAY = {
    "System",
    "Bold",
    "Italic",
    "Plain"
  };
  
  /** Długość widocznego pola dla kolumny */
  private int visibleLength;
  /** ID pola, które zarządza danymi kolumny */
  private String id;
  /** Nazwa kolumny (niekoniecznie z opisu definicji) */
  private String name;
  /** Kolumna widoczna */
  private boolean visible;
  /** Kolor tła komórek */
  private Color backgroundColor;
  /** Nazwa czcionki */
  private String fontName;
  /** Styl czcionki */
  private int fontStyle;
  /** Slot na aktualny obiekt instancji czcionki */
  private Font font = null;
  /** Slot na aktualny obiekt potrzebny do liczenia metryk czcionki */
  private FontMetrics fontMetrics = null;
  /** Ascent aktualnej czcionki */
  private int fontAscent = 0;
  
  /** Wyrównanie do prawej (dla wartości liczbowych) */
  private boolean rightAlign;
  
  /** Instancja ConfigTableFieldMASK znalezionego w definicji tabdefa */
  private ConfigTableFieldMASK mask_cto;
  
  /** Konstruktor
   * @param line linia definicji kolumny
   * @param rowHeight wysokość wiersza (rozmiar czcionki)
   */
  public ColumnInfo(ConfigTableLine line, int rowHeight)
  {
    this(line, rowHeight, null);
  }
  
  /** Konstruktor */
  public ColumnInfo(ConfigTableLine line, int rowHeight, ReadOnlyRecord saveRec)
  {
    id = line.getId();
    
    // Without a MASK column, mask stays -1 and rightAlign stays false.
    mask_cto = (ConfigTableFieldMASK)line.getColumnOrDefault("MASK");
    rightAlign = false;
    int mask = -1;
    if (mask_cto != null)
    {
      mask = mask_cto.getMask();
      rightAlign = mask_cto.getRightAlign();
    }
    
    // Without a saved record, everything comes from the definition line; otherwise from the saved
    // record. The id and the mask always come from the line.
    if (saveRec == null)
    {
      ConfigTableFieldNAME name_cto = (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
      name = name_cto.getName(); //COL_NAME
      // parametr ustawienia widoczności
      ConfigTableFieldVIS vis_cto = (ConfigTableFieldVIS)line.getColumnOrDefault("VIS");
      visible = vis_cto.isVisible(); //COL_VISIBLE
      
      // wyliczenie visibleLength:
      ConfigTableFieldEDILEN edilen_cto = (ConfigTableFieldEDILEN)line.getColumnOrDefault("EDILEN");
      // Length precedence: EDILEN first, then mask MASK_DATE or MASK_MONEY, then LEN.
      if (edilen_cto != null)
      {
        visibleLength = (int)edilen_cto.getValue();
      }
      else if (mask == ConfigTableFieldMASK.MASK_DATE)
      {
        String format = ((ReadOnlyRecord)mask_cto.getAdditionalParam()).getString("FORMAT");
        // visibleLength is still 0 here, so this is the FORMAT length; a 10-character format gives
        // 10.
        visibleLength = Math.max(visibleLength, format.length());
      }
      else if (mask == ConfigTableFieldMASK.MASK_MONEY)
      {
        // Mask MASK_MONEY always gets a fixed length of 20.
        visibleLength = 20;
      }
      else
      {
        ConfigTableFieldLEN len_cto = (ConfigTableFieldLEN)line.getColumnOrDefault("LEN");
        visibleLength = (int)len_cto.getValue(); //COL_VISIBLE_LENGTH
      }
      
      // parametr ustawień atrybutów
      ConfigTableFieldATTRIB col_cto = (ConfigTableFieldATTRIB)line.getColumn("ATTRIB");
      // ustawienia parametrów layoutu, na podstawie ustawień z opisu pola w tab definition lub wartości domyślnych
      if (col_cto != null)
      {
        if (col_cto.getBgColor() != null) //COL_BACKGROUND_COLOR
        {
          backgroundColor = col_cto.getBgColor();
        }
        else
        {
          backgroundColor = DEFAULT_BACKGROUND_COLOR;
        }
        // When ATTRIB is present, the font always comes from it, and only the colour has a
        // fallback.
        Font f = col_cto.getFont();
        fontName = f.getName(); //COL_FONT_NAME
        fontStyle = f.getStyle(); //COL_FONT_STYLE
      }
      else  // jeśli nie ma definiowania, to ustawienia domyślne
      {
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        fontName = Application.app.getFontEngine().getStdFont().getName();
        fontStyle = Application.app.getFontEngine().getStdFont().getStyle();
      }
    }
    else  // jeśli wartości ustawione z rekordu
    {
      name = saveRec.getString("Name");
      // A Vis of -1 leaves visible at its field default, false.
      int visibleFlag = saveRec.getInt("Vis");
      if (visibleFlag != -1)
      {
        visible = visibleFlag==1;
      }
      // A missing Len gives -1.
      visibleLength = saveRec.getInt("Len", -1);
      Object backgroundObj = saveRec.get("BgColor");
      if (backgroundObj != null)
      {
        // Here the colour is an int RGB value, as written by the engine through getRGB, not the
        // hex string kept in the helper table.
        backgroundColor = new Color(((Number)backgroundObj).intValue());
      }
      else
      {
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
      }
      // A missing font name or style falls back to the application's standard font.
      fontName = saveRec.getString("FontName",
          Application.app.getFontEngine().getStdFont().getName());
      fontStyle = saveRec.getInt("FontStyle",
          Application.app.getFontEngine().getStdFont().getStyle());
    }
    
    // Runs last, so the font uses the final name and style. Later setters do not rebuild it.
    recountFont(rowHeight);
  }
  
  /** Getter
   * @return ID pola, które zarządza danymi kolumny
   */
  public String getId()
  {
    return id;
  }
  
  /** Getter
   * @return Nazwa wyświetlana w widoku
   */
  public String getName()
  {
    return name;
  }
  
  /** Getter
   * @return Widoczny rozmiar liczbowy kolumny
   */
  public int getVisibleLength()
  {
    return visibleLength;
  }
  
  /** Getter
   * @return Obiekt ConfigTableFieldMASK (obiekt z definicji tab.defa) lub null (nie ma) */
  public ConfigTableFieldMASK getMaskObj()
  {
    return mask_cto;
  }
  /** Getter
   * @return wyrównanie do prawej (dla wartości liczbowych) */
  public boolean isRightAlign()
  {
    return rightAlign;
  }
  
  /** Getter
   * @return Kolor tła
   */
  public Color getBackgroundColor()
  {
    return backgroundColor;
  }
  
  /** Getter
   * @return true, jeśli kolumna widoczna
   */
  public boolean isVisible()
  {
    return visible;
  }
  
  /** Getter
   * @return Nazwa czcionki
   */
  public String getFontName()
  {
    return fontName;
  }
  
  /** Getter
   * @return Instancja czcionki
   * @see #recountFont(int)
   */
  public Font getFont()
  {
    return font;
  }
  
  /** Getter
   * @return Metryki aktualnej czcionki
   * @see #recountFont(int)
   */
  public FontMetrics getFontMetrics()
  {
    return fontMetrics;
  }
  
  /** Getter
   * @return Styl czcionki
   */
  public int getFontStyle()
  {
    return fontStyle;
  }
  
  /**
   * The row height is used as the font size. The metrics and the ascent are taken from that font.
   */
  private void recountFont(int rowHeight)
  {
    font = new Font(fontName, fontStyle, rowHeight);
    fontMetrics = Win.getScreenFontMetrics(getFont());
    fontAscent = fontMetrics.getAscent();
  }
  
  /** Getter */
  public int getFontAscent()
  {
    return fontAscent;
  }
  
  /** Znajduje indeks font aby wstawić do recorda okna edycyjnego
   * @return mniejszy od zera, jeśli nie znaleziono
   */
  public int findFontIndex()
  {
    // Names must match exactly, case included. The result is used as a form index.
    for (int i = 0; i < FONT_NAMES_ARRAY.length; i++)
    {
      if (fontName.equals(FONT_NAMES_ARRAY[i]))
      {
        return i;
      }
    }
    return -1;
  }
  
  /** Setter */
  public void setVisibleLength(int len)
  {
    visibleLength = len;
  }
  
}
