package qline.misc;

import qline.basics.Param;
import qline.win.bricks.ControlEdit;

/**
* Kontrolka do edycji parametrów znaków kodu kreskowego.
*/
public class BarCodeEdit extends ControlEdit {
/**
 * Supplies the character filter and the validity and check-digit rules for the edited text.
 */
private BarCode fBarCode;

/**
* Konstruktor wybierającemu znaki by zbudować kod do edycji swej wartości <I>aParam</I> o szerokości <I>aPrefWidth</I> i
* jako parametry przyjmującemu jakiś standard kodu <I>aBarCode</I>.
*/
  public BarCodeEdit(Param aParam,int aPrefWidth,BarCode aBarCode) {
    super(aParam);
    setPrefWidth(aPrefWidth);
    fBarCode=aBarCode;
  }
//------------------------------------------------------------------------------
    /**
     * BarCodeEdit: Otrzymanie parametru
     */
  @Override
  protected String getParamString() {
    return param.getString("");
  }
//------------------------------------------------------------------------------
    /**
     * BarCodeEdit: Ustaw parametr na value
     */
  @Override
  protected void updateParam() {
    param.set(value.toString());
  }
//------------------------------------------------------------------------------
    /**
      BarCodeEdit: Czy znak przechodzi ograniczenia co do typu standardu kodu kreskowego?
     */
  @Override
  protected boolean isValid(char ch) {
    return fBarCode.isValidChar(ch);
  }
//------------------------------------------------------------------------------
    /**
      BarCodeEdit: wstaw napis na daną pozycję
     */
  @Override
  protected void putChar(char ch) {
    value.insert(curPos, ch);
    curNext();
    // A check digit is tried only when the caret is at the end of an EAN8 or EAN13 text, and it is
    // kept only if the lengthened text then passes. Typing the seventh EAN8 digit of "2012345"
    // turns the text into "20123451".
    if ((fBarCode.getStandardName().equals(BarCode.STANDARD_EAN8) || fBarCode.getStandardName().equals(BarCode.STANDARD_EAN13))
            && curPos == value.getLength()) { //jesli to ean8 lub ean13 to dorzuc kod kontrolny
      String s = value.toString();
      if (!fBarCode.correctString(s)) {
        s = fBarCode.addCheckCharacter(s);
        if (fBarCode.correctString(s)) {
          selStart = s.length();
          value.set(s);
        }
      }
    }
  }
//------------------------------------------------------------------------------

/**
* BarCodeEdit: Usuń znak na pozycji.
*/
@Override
protected void delChar(){
  // At the end there is nothing to the right of the caret to delete.
  if (curPos==value.getLength()){
    return;               // nie kasować na końcu tekstu
  }
  value.delete(curPos,1);
}

//------------------------------------------------------------------------------
    /**
      BarCodeEdit: W momencie opuszczenia kursora należy sprawdzić czy odnaleziono odpowiedni kod
     */
  @Override
  protected void doKeyFocusChange(){
    super.doKeyFocusChange();
    // An empty text is not validated.
    if (value.getLength()==0){              //dywagacji na temat pustego nie ma.
      return;
    }
    // Only the parameter is cleared; the text held in value is not touched here.
    if (!fBarCode.correctString(value.toString())){
      param.set("");
    }
  }
};
